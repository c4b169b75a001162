/*
 * Drives CollectionDetailActivity under Robolectric against StubServer while a user is signed in.
 * Each test launches the detail through CollectionDetailActivity.start from a bare
 * FragmentActivity, then builds the detail from the intent that start recorded. It then polls the
 * main looper with MainLooper.runUntil until the asynchronous load settles, and only then asserts.
 * itemIds reads the grid adapter's rows directly, so both tests can inspect loaded items without
 * scrolling or binding views.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.disposables.Disposable;

import jp.daldalor.iqon.adapters.CollectionItemGridAdapter;
import jp.daldalor.iqon.enums.CollectionEditEnum;
import jp.daldalor.iqon.events.CollectionDeleteEvent;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.models.CollectionItem;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A collection opened from a collection cell: its title and items come from the stand-in server,
 * its owner gets the edit menu, and a deletion made in the edit screen closes it and tells the
 * collection lists which collection went.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionDetailActivityTest {

    /**
     * Application context handed to Users.signIn, which needs it to store the signed-in session
     * before any screen is built.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test in the class, so the server is up before the first screen sends a
     * request; JUnit requires the method to be static.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Collects the IDs of CollectionItem rows only and skips any other row type the adapter holds.
     * It returns an empty list before anything has loaded. The cast fails with ClassCastException
     * if the grid uses a different adapter.
     */
    private static List<String> itemIds(final RecyclerView recyclerView) {
        final List<String> ids = new ArrayList<>();
        for (final Object row : ((CollectionItemGridAdapter) recyclerView.getAdapter()).getObjects()) {
            if (row instanceof CollectionItem) {
                ids.add(((CollectionItem) row).getItemId());
            }
        }
        return ids;
    }

    @Test
    public void theOwnerSeesItsItemsAndADeletionClosesIt() throws Exception {
        // Signs in as user "1". The assertion of two menu entries further down depends on who is
        // signed in.
        Users.signIn(this.context, "1", "hanako");

        // The bare FragmentActivity only acts as the caller. start records its intent on this
        // activity's shadow instead of launching anything, and getNextStartedActivity passes that
        // intent to buildActivity so the detail gets the same extras.
        final Activity cell = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollectionDetailActivity.start(cell, "1", "collection_list");
        final CollectionDetailActivity detail = Robolectric.buildActivity(CollectionDetailActivity.class,
                shadowOf(cell).getNextStartedActivity()).setup().get();
        final RecyclerView items = detail.findViewById(R.id.recycler_view);
        // Waits for both a known item and a non-empty title, because checking only one of them
        // could leave the other still unset when the assertions run.
        MainLooper.runUntil(() -> itemIds(items).contains("1009") && detail.getSupportActionBar().getTitle().length() > 0);
        assertEquals("夏に欲しいもの", detail.getSupportActionBar().getTitle().toString());
        assertTrue(itemIds(items).contains("1025"));

        // Index 0 of the options menu is the entry expected to start CollectionEditActivity for
        // result.
        final Menu menu = shadowOf(detail).getOptionsMenu();
        assertEquals(2, menu.size());
        shadowOf(detail).clickMenuItem(menu.getItem(0).getItemId());
        final ShadowActivity.IntentForResult edit = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(CollectionEditActivity.class.getName(), edit.intent.getComponent().getClassName());

        // The subscription is made before the result is delivered so the delete event is caught,
        // and it is disposed right after. events.get(0) requires the delete event to be the first
        // thing posted.
        final List<Object> events = new ArrayList<>();
        final Disposable bus = RxBusProvider.getInstance().toObservable().subscribe(events::add);
        final Intent deleted = new Intent().putExtra(CollectionEditActivity.COLLECTION_EDIT_TYPE, CollectionEditEnum.DELETE);
        // The result goes back with the original request intent and RESULT_OK, carrying a DELETE
        // edit type, so the detail handles it as a completed deletion.
        shadowOf(detail).receiveResult(edit.intent, Activity.RESULT_OK, deleted);
        bus.dispose();
        assertEquals("1", ((CollectionDeleteEvent) events.get(0)).getCollectionId());
        assertTrue(detail.isFinishing());
    }

    /**
     * Opens an ID the server is not expected to know. The test only requires that the loading view
     * ends up GONE and that the grid holds no items, so a failed load must still hide the spinner.
     */
    @Test
    public void aCollectionTheServerDoesNotKnowEndsItsLoading() throws Exception {
        Users.signIn(this.context, "1", "hanako");
        final Activity cell = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollectionDetailActivity.start(cell, "9999", "collection_list");
        final CollectionDetailActivity detail = Robolectric.buildActivity(CollectionDetailActivity.class,
                shadowOf(cell).getNextStartedActivity()).setup().get();
        MainLooper.runUntil(() -> detail.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertTrue(itemIds(detail.findViewById(R.id.recycler_view)).isEmpty());
    }
}
