/*
 * Covers listing and opening collections in three places, all against StubServer: My page, another
 * user's profile, and the list of the signed-in user's collections that hold an item.
 * collectionTab reaches the collection fragment by opening MyProfileActivity from a bare activity,
 * switching its pager, and waiting for loading to end. position finds a collection row by title,
 * and open scrolls to a row, clicks it and builds the detail from the recorded intent. Each test
 * signs up or signs in before building any screen, since what gets listed depends on the session
 * user.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import java.time.Duration;
import java.util.List;

import jp.daldalor.iqon.adapters.RecyclerBaseAdapter;
import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.fragments.CollectionListFragment;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.collection.CollectionResponse;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Browsing collections: My page's collection tab makes one and opens it; another user's
 * collections, from their profile, open with their title; my collections holding an item are
 * listed; without premium the tab shows five and offers premium for a sixth.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionListFragmentTest {

    /**
     * Application context passed to Users so a session exists before screens are built.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * The click runs, then pending main-looper tasks, so started activities and dialogs are in
     * place when the method returns.
     */
    private static void click(final View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** My page's collection tab, once its list has loaded. */
    private static Fragment collectionTab(final Activity home) throws Exception {
        // startMyPage records its intent on home's shadow, which the next line turns into the real
        // screen.
        MyProfileActivity.startMyPage(home);
        final MyProfileActivity myPage = Robolectric.buildActivity(MyProfileActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The pager and its adapter can appear after setup, so the test waits for both before
        // selecting a page.
        MainLooper.runUntil(() -> myPage.findViewById(R.id.view_pager) != null
                && ((ViewPager) myPage.findViewById(R.id.view_pager)).getAdapter() != null);
        ((ViewPager) myPage.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        for (final Fragment tab : myPage.getSupportFragmentManager().getFragments()) {
            if (tab instanceof CollectionListFragment) {
                final View view = tab.getView();
                // Only VISIBLE counts as still loading, so either GONE or INVISIBLE ends the wait.
                MainLooper.runUntil(() -> view.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
                return tab;
            }
        }
        // Reached when no CollectionListFragment is attached to My page.
        throw new AssertionError("no collection tab");
    }

    /** The position of the collection with this title in a list, or -1. */
    private static int position(final RecyclerView list, final String title) {
        // Both the list and the grid used in these tests are read through RecyclerBaseAdapter.
        final List<Object> rows = ((RecyclerBaseAdapter) list.getAdapter()).getObjects();
        for (int i = 0; i < rows.size(); i++) {
            // Rows of other types are skipped and the first matching title wins. A result of -1
            // means the row is not listed yet, so callers keep polling.
            if (rows.get(i) instanceof CollectionResponse.Collection && title.equals(((CollectionResponse.Collection) rows.get(i)).title)) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the collection at a position of the list and returns its detail screen. */
    private static CollectionDetailActivity open(final RecyclerView list, final int position) throws Exception {
        // The scroll comes first because a view holder exists only for rows that have been laid
        // out.
        list.scrollToPosition(position);
        MainLooper.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        click(list.findViewHolderForAdapterPosition(position).itemView);
        // The started intent is read from the application's shadow, not from a particular
        // activity's.
        final Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final CollectionDetailActivity activity = Robolectric.buildActivity(CollectionDetailActivity.class, detail).setup().get();
        // Waits for a non-empty title, so callers can assert on it right away.
        MainLooper.runUntil(() -> activity.getSupportActionBar().getTitle().length() > 0);
        return activity;
    }

    @Test
    public void myPagesCollectionTabMakesACollectionAndOpensIt() throws Exception {
        Users.signUp(this.context);
        final FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Fragment tab = collectionTab(home);
        final RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        // The empty view is visible because a freshly signed-up user has no collections yet.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.empty_view).getVisibility());

        click(tab.getView().findViewById(R.id.collection_create_button));
        final DialogFragment create = (DialogFragment) tab.getFragmentManager().findFragmentByTag("my_profile_collection");
        // Advances the main looper's clock by 100 ms and runs tasks due in that span before the
        // dialog's fields are touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) create.getDialog().findViewById(R.id.edit_text)).setText("週末のコーデ用");
        click(create.getDialog().findViewById(R.id.execute_button));
        // The wait ends only when the title is at a position above 0; -1 keeps it going.
        MainLooper.runUntil(() -> position(list, "週末のコーデ用") > 0);

        final CollectionDetailActivity detail = open(list, position(list, "週末のコーデ用"));
        assertEquals("週末のコーデ用", detail.getSupportActionBar().getTitle().toString());
        // Two menu entries are expected here, where the signed-up user opens a collection they
        // made.
        assertEquals(2, shadowOf(detail).getOptionsMenu().size());
    }

    @Test
    public void aCollectionMadeAsTheDialogIsCancelledIsStillListed() throws Exception {
        Users.signUp(this.context);
        final FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final Fragment tab = collectionTab(home);
        final RecyclerView list = tab.getView().findViewById(R.id.recycler_view);

        click(tab.getView().findViewById(R.id.collection_create_button));
        final Dialog create = ((DialogFragment) tab.getFragmentManager().findFragmentByTag("my_profile_collection")).getDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ((EditText) create.findViewById(R.id.edit_text)).setText("旅行の持ち物");
        // Cancel is pressed right after execute. The test then requires the new collection to be
        // listed anyway.
        click(create.findViewById(R.id.execute_button));
        click(create.findViewById(R.id.cancel_button));
        MainLooper.runUntil(() -> position(list, "旅行の持ち物") > 0);
    }

    @Test
    public void anotherUsersCollectionsOpenWithTheirTitleAndMyCollectionsOfAnItemAreListed() throws Exception {
        Users.signIn(this.context, "1", "hanako");
        final FragmentActivity icon = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Opens user "2"'s profile while signed in as "1"; the intent is recorded on icon's
        // shadow.
        new IntentController(icon).intentToUserDetail("2", "ask_detail");
        final UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class,
                shadowOf(icon).getNextStartedActivity()).setup().get();
        // The created-collection section must be visible before its see-more link can be clicked.
        MainLooper.runUntil(() -> profile.findViewById(R.id.created_collection_layout).getVisibility() == View.VISIBLE);
        click(profile.findViewById(R.id.created_collection_layout).findViewById(R.id.see_more));
        final CollectionGridActivity taros = Robolectric.buildActivity(CollectionGridActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup().get();
        final RecyclerView grid = taros.findViewById(R.id.recycler_view);
        MainLooper.runUntil(() -> position(grid, "メンズ小物") >= 0);

        final CollectionDetailActivity detail = open(grid, position(grid, "メンズ小物"));
        assertEquals("メンズ小物", detail.getSupportActionBar().getTitle().toString());
        // No menu entries appear when user "1" opens user "2"'s collection, in contrast to the
        // owner's two.
        assertEquals(0, shadowOf(detail).getOptionsMenu().size());

        // Lists the signed-in user's collections that hold item "1009", and waits for a known
        // title among them.
        CollectionSelectedListActivity.start(icon, "1009");
        final CollectionSelectedListActivity holding = Robolectric.buildActivity(CollectionSelectedListActivity.class,
                shadowOf(icon).getNextStartedActivity()).setup().get();
        final RecyclerView mine = holding.findViewById(R.id.recycler_view);
        MainLooper.runUntil(() -> position(mine, "夏に欲しいもの") >= 0);
    }

    @Test
    public void withoutPremiumTheTabShowsFiveAndOffersPremiumForASixth() throws Exception {
        final UserSession me = Users.signUp(this.context);
        final CollectionService mine = new RetrofitApiClient.Builder().schema("https").sessionKey(me.getSessionKey())
                .build().createService(CollectionService.class);
        // Six collections are created through the service, so the tab has more than five to show.
        for (int i = 1; i <= 6; i++) {
            assertTrue(mine.create("まとめ" + i).execute().isSuccessful());
        }
        final Fragment tab = collectionTab(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        final RecyclerView list = tab.getView().findViewById(R.id.recycler_view);
        int shown = 0;
        for (int i = 1; i <= 6; i++) {
            shown += position(list, "まとめ" + i) >= 0 ? 1 : 0;
        }
        // Exactly five of the six titles must appear in the list.
        assertEquals(5, shown);

        // The test treats the row second from the end as the create card. With N adapter rows it
        // sits at N-2, so the last row is something else.
        final int createCard = list.getAdapter().getItemCount() - 2;
        list.scrollToPosition(createCard);
        MainLooper.runUntil(() -> list.findViewHolderForAdapterPosition(createCard) != null);
        click(list.findViewHolderForAdapterPosition(createCard).itemView);
        // Clicking that card must start IabSubscriptionActivity for result from the tab's
        // activity.
        assertEquals(IabSubscriptionActivity.class.getName(),
                shadowOf(tab.getActivity()).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
