/*
 * Opens a set's detail the way a set card does, through IntentController on a bare
 * FragmentActivity, and checks its views, menu and the intents its taps start against StubServer's
 * data. StubServer starts once per class, and the detail and delete screens go through Screens,
 * which closes them after each test. The helpers follow one pattern: click, idle the main looper
 * so posted work runs, then take the next started intent, which Robolectric consumes, so each call
 * sees a new one. Results from the delete screen are handed back with receiveResult, because
 * Robolectric does not pass them between activities it built separately.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.EditorActivity;
import jp.daldalor.iqon.libs.MemCache;
import jp.daldalor.iqon.models.Set;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A set opened from a set card: its items, author, likers, comments and other sets as the stand-in
 * server holds them; a like that reaches the server; the share menu; the author's edit and delete.
 */
@RunWith(RobolectricTestRunner.class)
public class SetsDetailActivityTest {

    /**
     * Application context used for sign-up and for the delete screen's intent.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private final Screens screens = new Screens();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void closeScreens() throws Exception {
        this.screens.closeAll();
    }

    private SetsDetailActivity open(final String setId) throws Exception {
        // another test's user may have left the set in the app's memory cache
        MemCache.removeSet(setId);
        // The bare activity only serves as the caller IntentController starts from; the intent it
        // records is what the detail opens with.
        final Activity cell = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new IntentController(cell).intentToSetDetail(setId, "set_list");
        final SetsDetailActivity detail = this.screens.open(SetsDetailActivity.class, shadowOf(cell).getNextStartedActivity()).get();
        final ViewGroup usedItems = detail.findViewById(R.id.used_item_list_container);
        // The used items are filled from the loaded set, so waiting for the first child waits for
        // the load.
        MainLooper.runUntil(() -> usedItems.getChildCount() > 0);
        return detail;
    }

    private static Menu menu(final SetsDetailActivity detail) {
        // Idling first lets the toolbar menu be built or updated before its items are read.
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Each call consumes the intent it reads, so successive taps never see each other's intents.
     */
    private static Intent tap(final Activity activity, final int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aSetShowsItsItemsAuthorAndOtherSetsAndLeadsToLikersAndComments() throws Exception {
        Users.signUp(this.context);
        // Set 101 belongs to user 2 in the server's data, not to the fresh user, so the edit icon
        // must be hidden.
        final SetsDetailActivity detail = open("101");
        final ViewGroup otherSets = detail.findViewById(R.id.other_sets_layout);
        // Waits until other_sets_layout holds more than one child before any check runs.
        MainLooper.runUntil(() -> otherSets.getChildCount() > 1);
        assertEquals("海辺のコーデ", detail.getSupportActionBar().getTitle().toString());
        assertEquals("たろう", ((TextView) detail.findViewById(R.id.nickname)).getText().toString());
        // Three used items from the server's data for 101, one view each.
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.used_item_list_container)).getChildCount());
        assertFalse(menu(detail).findItem(R.id.set_detail_edit_icon).isVisible());

        final Intent likers = tap(detail, R.id.show_like_users);
        assertEquals(UserListActivity.class.getName(), likers.getComponent().getClassName());
        assertEquals("101", likers.getStringExtra("id"));
        // The comment screen is given the whole Set as a serializable extra, not just its id.
        assertEquals("101", ((Set) tap(detail, R.id.show_comments).getSerializableExtra("set")).getSetId());
        assertEquals("2", tap(detail, R.id.nickname).getStringExtra("USER_ID"));
    }

    @Test
    public void aLikeAndAnUnlikeReachTheServer() throws Exception {
        final UserSession session = Users.signUp(this.context);
        final SetsDetailActivity detail = open("119");
        final TextView likes = detail.findViewById(R.id.like_count);
        // The start value is read from the screen, so any count the server holds for 119 works:
        // for example 5 before, "6" after the like, "5" after the unlike.
        final int before = Integer.parseInt(likes.getText().toString());

        detail.findViewById(R.id.like_button).performClick();
        // find asks with like_user_id, so is_like reflects this user's like.
        MainLooper.runUntil(() -> SetsOnServer.find(session, "119").optInt("is_like") == 1);
        assertEquals(String.valueOf(before + 1), likes.getText().toString());

        // A second tap on the same button takes the like back.
        detail.findViewById(R.id.like_button).performClick();
        MainLooper.runUntil(() -> SetsOnServer.find(session, "119").optInt("is_like") == 0);
        assertEquals(String.valueOf(before), likes.getText().toString());
    }

    @Test
    public void theShareMenuSharesTheSetsPageOrOpensInstagramsStorePage() throws Exception {
        Users.signUp(this.context);
        final SetsDetailActivity detail = open("102");

        // The share icon opens an AlertDialog list; its row 1 is the text share.
        shadowOf(detail).clickMenuItem(R.id.set_detail_share_icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 1 starts a chooser that wraps the text intent in EXTRA_INTENT, and the text ends
        // with the set's page path.
        final Intent text = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).endsWith("/sets/102/"));

        shadowOf(detail).clickMenuItem(R.id.set_detail_share_icon);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.instagram.android", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void theAuthorEditsInTheEditorAndDeletesTheSet() throws Exception {
        final UserSession session = Users.signUp(this.context);
        // The fresh user publishes this set, so the user is its author and the edit icon shows.
        final String setId = SetsOnServer.publish(session, "消すコーデ");
        final SetsDetailActivity detail = open(setId);
        assertTrue(menu(detail).findItem(R.id.set_detail_edit_icon).isVisible());

        // The edit icon opens a popup menu, whose items are run through performIdentifierAction as
        // a tap would run them.
        shadowOf(detail).clickMenuItem(R.id.set_detail_edit_icon);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.set_detail_edit, 0);
        final Intent edit = shadowOf(detail).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(setId, edit.getStringExtra("set_id"));

        shadowOf(detail).clickMenuItem(R.id.set_detail_edit_icon);
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.set_detail_delete, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult delete = shadowOf(detail).getNextStartedActivityForResult();
        final SetsDeleteActivity deleting = this.screens.open(SetsDeleteActivity.class, delete.intent).get();
        final TextView done = deleting.findViewById(R.id.text_view);
        // Waits for the delete screen to show complete_sets_delete before the server is checked.
        MainLooper.runUntil(() -> done.getText().equals(deleting.getString(R.string.complete_sets_delete)));
        // find gives null once the server no longer answers 200 for the set.
        assertNull(SetsOnServer.find(session, setId));
        // Two seconds of looper time let the delete screen's delayed work set its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The detail receives the delete screen's own result code and intent, and must finish on
        // them.
        shadowOf(detail).receiveResult(delete.intent, shadowOf(deleting).getResultCode(), shadowOf(deleting).getResultIntent());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aDeleteThatEndsWhileTheScreenIsAwayStillEndsIt() throws Exception {
        final UserSession session = Users.signUp(this.context);
        final String setId = SetsOnServer.publish(session, "あとで消すコーデ");
        // The delete screen is opened on its own, with only set_id, and paused at once so the
        // delete ends while it is away.
        final ActivityController<SetsDeleteActivity> deleting = this.screens.open(SetsDeleteActivity.class,
                new Intent(this.context, SetsDeleteActivity.class).putExtra("set_id", setId));
        deleting.pause();
        MainLooper.runUntil(() -> SetsOnServer.find(session, setId) == null);
        // Lets the background task finish and deliver its callbacks while the screen is still
        // paused.
        MainLooper.awaitAsyncTasks();
        deleting.resume();
        // After the resume, two seconds of looper time let any delayed finish run; the screen must
        // end with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(deleting.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(deleting.get()).getResultCode());
    }
}
