/*
 * Tests drive the user's own profile screens under Robolectric, with the StubServer started once
 * per class and user "1" signed in before each test. Each test builds a plain FragmentActivity as
 * the caller, calls the app's start helper on it, and builds the activity the helper queued with
 * started(). It then waits on the main looper through MainLooper.runUntil until the server's
 * answer is on screen. rows() reads a loaded RecyclerView's adapter and filters its rows by
 * package name, so the counts compare only the server's items.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.adapters.RecyclerBaseAdapter;
import jp.daldalor.iqon.fragments.CollectionListFragment;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.ui.UserDetailEmptyCardView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * My page from Home's icon: the profile tab's lists from the stand-in server and the collection
 * tab; the lists of liked brands, stores and clippings it leads to.
 */
@RunWith(RobolectricTestRunner.class)
public class MyProfileActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Runs before each test so every screen reads the same signed-in user; the id "1" passed to
     * the start helpers below matches this user.
     */
    @Before
    public void signInHanako() {
        Users.signIn(this.context, "1", "hanako");
    }

    /** What a screen's list holds once loaded, less its progress, header and create rows. */
    private static List<Object> rows(final View root) throws Exception {
        final RecyclerView list = root.findViewById(R.id.recycler_view);
        // The wait is for the loading view to leave VISIBLE rather than for rows to appear, so a
        // list that loads empty still ends the wait; MainLooper fails it after its 15-second
        // deadline.
        MainLooper.runUntil(() -> root.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        final List<Object> rows = new ArrayList<>();
        for (final Object row : ((RecyclerBaseAdapter) list.getAdapter()).getObjects()) {
            // The test is keyed on the class-name prefix: rows whose class is in the app's data
            // package are dropped, and model rows from other packages, such as the collection rows
            // cast below, are kept.
            if (!row.getClass().getName().startsWith("jp.daldalor.iqon.data.")) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Builds and fully sets up the activity from an intent the given screen started;
     * getNextStartedActivity takes that intent out of the queue, so each start can be consumed
     * only once.
     */
    private static <T extends Activity> T started(final Activity from, final Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void myPageShowsTheProfileListsAndTheCollectionTab() throws Exception {
        // A bare FragmentActivity is enough as the caller, since startMyPage only needs an
        // Activity to start from.
        final Activity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        MyProfileActivity.startMyPage(home);
        final MyProfileActivity activity = started(home, MyProfileActivity.class);
        // The null check comes first because the liked-clippings layout may not exist until the
        // profile loads; the assertions below read views that are only filled once this layout
        // shows.
        MainLooper.runUntil(() -> activity.findViewById(R.id.user_detail_profile_liked_clipping_layout) != null
                && activity.findViewById(R.id.user_detail_profile_liked_clipping_layout).getVisibility() == View.VISIBLE);
        assertEquals("はなこ", ((TextView) activity.findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_detail_profile_publish_ask_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_detail_profile_favorite_brand_layout).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.user_detail_profile_like_store_layout).getVisibility());
        final ViewGroup clippings = activity.findViewById(R.id.user_detail_profile_liked_clipping_container);
        // This needs at least one child and a first child that is not the empty card, so a server
        // answer with no clippings fails here.
        assertTrue(clippings.getChildCount() > 0 && !(clippings.getChildAt(0) instanceof UserDetailEmptyCardView));

        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        // Idling lets the pager's move to the second page, and any fragment it attaches, run
        // before the fragment list is read.
        shadowOf(Looper.getMainLooper()).idle();
        View collectionTab = null;
        // Keeps the view of the last CollectionListFragment found; if none is attached,
        // collectionTab stays null and rows() fails on it.
        for (final Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            collectionTab = tab instanceof CollectionListFragment ? tab.getView() : collectionTab;
        }
        final List<String> titles = new ArrayList<>();
        for (final Object row : rows(collectionTab)) {
            // Every row left by rows() is cast to a collection, so a kept row of any other type
            // would throw ClassCastException here.
            titles.add(((CollectionResponse.Collection) row).title);
        }
        assertTrue(titles.contains("夏に欲しいもの"));
    }

    @Test
    public void theLikedBrandsStoresAndClippingsListsShowTheServersLikes() throws Exception {
        final Activity profile = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LikeBrandListActivity.start(profile, "1");
        // Each start is consumed by started() right after it is made, so each screen is built from
        // its own intent; the counts 2, 2 and 1 are what the StubServer returns for user "1".
        assertEquals(2, rows(started(profile, LikeBrandListActivity.class).getWindow().getDecorView()).size());
        ClippingListActivity.startLikeClipping(profile, "1");
        assertEquals(2, rows(started(profile, ClippingListActivity.class).getWindow().getDecorView()).size());
        // The store list is opened with a hand-built intent, so the USER_ID key here must match
        // the key the screen reads.
        profile.startActivity(new Intent(profile, LikeStoreListActivity.class).putExtra("USER_ID", "1"));
        assertEquals(1, rows(started(profile, LikeStoreListActivity.class).getWindow().getDecorView()).size());
    }
}
