/*
 * Exercises CollectionEditActivity and CollectionDeleteItemActivity as launched from a
 * CollectionDetailActivity, and checks both the detail screen and StubServer's state afterwards.
 * openNewCollection must run first in each test. It signs up a fresh user, creates a collection
 * holding three items through CollectionService, and stores the service and the collection ID in
 * fields that onServer reads later. menu and back work as a pair: menu peeks at the
 * started-for-result intent to build the child screen, and back takes that same intent off the
 * queue to return the child's result.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Editing one's collection from its detail: renaming it with a new cover, removing items and
 * deleting it reach the stand-in server and show in the detail; a blank title gets the server's
 * message.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionEditActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Service authenticated as the user signed up in openNewCollection; null until that method
     * runs.
     */
    private CollectionService mine;
    /**
     * ID parsed from the create response; every onServer call queries this collection.
     */
    private String collectionId;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** A new user's collection holding three items, opened in its detail. */
    private CollectionDetailActivity openNewCollection() throws Exception {
        // Each test signs up its own user, so the collection it edits starts empty and no test
        // sees another test's changes.
        this.mine = new RetrofitApiClient.Builder().schema("https").sessionKey(Users.signUp(this.context).getSessionKey())
                .build().createService(CollectionService.class);
        // The new collection's ID is read from the first element of the "results" array in the
        // JSON body.
        this.collectionId = this.mine.create("旅の服").execute().body().getJSONArray("results").getJSONObject(0).getString("collection_id");
        for (final String itemId : new String[] {"1001", "1002", "1003"}) {
            // Each add must succeed or the test stops. Three items means removing one later leaves
            // a count of exactly 2.
            assertTrue(this.mine.addItem(this.collectionId, itemId).execute().isSuccessful());
        }
        final FragmentActivity cell = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        CollectionDetailActivity.start(cell, this.collectionId, "collection_list");
        final CollectionDetailActivity detail = Robolectric.buildActivity(CollectionDetailActivity.class,
                shadowOf(cell).getNextStartedActivity()).setup().get();
        // The poll waits until the options menu exists and has two entries, because menu() picks
        // entries by index 0 and 1.
        MainLooper.runUntil(() -> shadowOf(detail).getOptionsMenu() != null && shadowOf(detail).getOptionsMenu().size() == 2);
        return detail;
    }

    /** Picks an entry of the detail's menu and opens the screen it starts for result. */
    private static <T extends Activity> T menu(final CollectionDetailActivity detail, final int index, final Class<T> type) {
        // peekNextStartedActivityForResult leaves the intent queued. If this step used the
        // consuming get, back would later find nothing to answer.
        shadowOf(detail).clickMenuItem(shadowOf(detail).getOptionsMenu().getItem(index).getItemId());
        return Robolectric.buildActivity(type, shadowOf(detail).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** Hands a screen's result back to the detail. */
    private static void back(final CollectionDetailActivity detail, final Activity screen) {
        // Takes the intent that menu's click queued, so each menu call must be matched by exactly
        // one back call, in the same order.
        final ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
        shadowOf(detail).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void click(final View view) {
        view.performClick();
        // Idling runs whatever the click posted to the main looper, so the next step sees its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        // Requires the most recent dialog to be an AlertDialog; otherwise the cast fails.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static View firstCell(final Activity activity) throws Exception {
        final RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Waits until row 0 is laid out and bound; before that there is no view to click.
        MainLooper.runUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        return grid.findViewHolderForAdapterPosition(0).itemView;
    }

    private JSONObject onServer() throws Exception {
        // Sends a new request on every call, so each assertion reads the server's current state
        // rather than a cached copy.
        return this.mine.collectionDetail(this.collectionId).execute().body().getJSONArray("results").getJSONObject(0);
    }

    @Test
    public void aNewTitleAndCoverReachTheServerAndTheDetail() throws Exception {
        final CollectionDetailActivity detail = openNewCollection();
        final CollectionEditActivity edit = menu(detail, 0, CollectionEditActivity.class);
        final EditText title = edit.findViewById(R.id.edit_collection_edit_text);
        MainLooper.runUntil(() -> "旅の服".equals(title.getText().toString()));
        // The new text is set only after the loaded title appears, so the form holds the new text
        // rather than the loaded one when it is saved.
        title.setText("旅行に着る服");

        click(edit.findViewById(R.id.edit_collection_cover_image));
        final ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // The cover picker is built from the edit screen's intent. Clicking its first cell sets
        // its result, and receiveResult hands that result back by hand.
        final CollectionSelectCoverImageActivity covers = Robolectric.buildActivity(CollectionSelectCoverImageActivity.class, pick.intent).setup().get();
        click(firstCell(covers));
        shadowOf(edit).receiveResult(pick.intent, shadowOf(covers).getResultCode(), shadowOf(covers).getResultIntent());

        // Menu item ID 1 is the entry this test expects to submit the form and finish the screen.
        shadowOf(edit).clickMenuItem(1);
        MainLooper.runUntil(edit::isFinishing);
        back(detail, edit);
        assertEquals("旅行に着る服", detail.getSupportActionBar().getTitle().toString());
        // Each onServer call is a separate request, so the title and the cover are checked on the
        // stored collection.
        assertEquals("旅行に着る服", onServer().getString("title"));
        assertTrue(onServer().has("cover_content_id"));
    }

    @Test
    public void removedItemsLeaveTheDetailAndADeletedCollectionClosesIt() throws Exception {
        final CollectionDetailActivity detail = openNewCollection();
        final CollectionDeleteItemActivity remove = menu(detail, 1, CollectionDeleteItemActivity.class);
        click(firstCell(remove));
        // Menu.FIRST equals 1; the removal is confirmed in the dialog that opens next.
        shadowOf(remove).clickMenuItem(Menu.FIRST);
        confirm();
        MainLooper.runUntil(remove::isFinishing);
        back(detail, remove);
        // The count drops from 3 to 2 after one removal. optString returns an empty string while
        // the field is missing, which keeps the wait going.
        MainLooper.runUntil(() -> "2".equals(onServerQuietly().optString("contents_count")));

        final CollectionEditActivity edit = menu(detail, 0, CollectionEditActivity.class);
        // Waits until the form layout is visible before the delete button is clicked.
        MainLooper.runUntil(() -> edit.findViewById(R.id.edit_collection_layout).getVisibility() == View.VISIBLE);
        click(edit.findViewById(R.id.collection_delete_button));
        confirm();
        MainLooper.runUntil(edit::isFinishing);
        back(detail, edit);
        assertTrue(detail.isFinishing());
        // After deletion the server answers 404 for the same ID.
        assertEquals(404, this.mine.collectionDetail(this.collectionId).execute().code());
    }

    /**
     * Turns any failure of onServer into an AssertionError, so the request can run inside the
     * polling condition.
     */
    private JSONObject onServerQuietly() {
        try {
            return onServer();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void aBlankTitleGetsTheServersMessage() throws Exception {
        final CollectionEditActivity edit = menu(openNewCollection(), 0, CollectionEditActivity.class);
        final EditText title = edit.findViewById(R.id.edit_collection_edit_text);
        MainLooper.runUntil(() -> "旅の服".equals(title.getText().toString()));
        // A title of a single space is submitted. The test expects the server's message in a
        // snackbar and the stored title left unchanged.
        title.setText(" ");
        shadowOf(edit).clickMenuItem(1);
        // snackbar_text comes from the design support library; polling until it exists waits for
        // the failed save to report.
        MainLooper.runUntil(() -> edit.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("タイトルを入力してください",
                ((TextView) edit.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        assertEquals("旅の服", onServer().getString("title"));
    }
}
