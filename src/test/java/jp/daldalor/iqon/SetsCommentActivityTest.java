/*
 * Drives the comment screens end to end in Robolectric against StubServer, which is started once
 * for the class before any test. Each test signs up a fresh user. Most tests then create what they
 * need on the server through SetsOnServer, open screens through the shared Screens so closeAll can
 * end them after the test, and poll the main looper with MainLooper.runUntil until a view or the
 * server shows the expected state. A screen that one activity starts for another is taken from
 * Robolectric's record of started intents and opened by hand. Results are handed back with
 * receiveResult, because activities built separately are not linked to each other.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import jp.daldalor.iqon.api.FeedbackService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.Feedback;
import jp.daldalor.iqon.models.SetComment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A set's comments, opened from its detail: a comment posted, answered in the reply screen and
 * deleted reaches the stand-in server and shows in the list; the author's activity feed opens a
 * comment and a reply; the names to mention; the server's refusal of an
 * empty comment shown.
 */
@RunWith(RobolectricTestRunner.class)
public class SetsCommentActivityTest {

    /**
     * Application context from Robolectric, passed to sign-up and to building the feed's intents.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Holds the screens the tests open, so closeScreens can close them after each test.
     */
    private final Screens screens = new Screens();

    @BeforeClass
    public static void startServer() throws Exception {
        // @BeforeClass runs once, so every test in the class shares one server and whatever
        // earlier tests left on it.
        StubServer.start();
    }

    @After
    public void closeScreens() throws Exception {
        // Runs after each test, passing or failing, so the screens one test opened are closed
        // before the next starts.
        this.screens.closeAll();
    }

    /** The comments of a set as its detail opens them. */
    private ActivityController<SetsCommentActivity> open(final String setId) throws Exception {
        // The detail opens first, as a user would reach the comments, and the comment screen is
        // built from the intent the detail itself starts rather than from a hand-made one.
        final SetsDetailActivity detail = this.screens.open(SetsDetailActivity.class, new Intent().putExtra("ID", setId)).get();
        // Waits until the detail has shown show_comments before clicking it.
        MainLooper.runUntil(() -> detail.findViewById(R.id.show_comments).isShown());
        detail.findViewById(R.id.show_comments).performClick();
        // Idling lets the click's posted work run, so the started intent is recorded before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        final ActivityController<SetsCommentActivity> comments = this.screens.open(SetsCommentActivity.class,
                shadowOf(detail).getNextStartedActivity());
        // 0 is View.VISIBLE, so this waits until the loading view is hidden or gone before the
        // screen is handed back.
        MainLooper.runUntil(() -> comments.get().findViewById(R.id.loading).getVisibility() != 0);
        return comments;
    }

    /**
     * Types into the comment form and taps send; the reply screen has the same two views, so this
     * serves both screens.
     */
    private static void send(final Activity activity, final String text) {
        ((AutoCompleteTextView) activity.findViewById(R.id.position_fixed_comment_form)).setText(text);
        activity.findViewById(R.id.position_fixed_comment_button).performClick();
    }

    /**
     * Position 0 holds another row: with one comment the count is 2 and that comment is item 1.
     * Only the first comment is ever read here.
     */
    private static SetComment comment(final ListView list) {
        return (SetComment) list.getAdapter().getItem(1);
    }

    @Test
    public void aCommentIsPostedAnsweredAndDeleted() throws Exception {
        // A fresh user publishes the set, so it starts with no comments and no_comment is shown.
        final UserSession session = Users.signUp(this.context);
        final ActivityController<SetsCommentActivity> controller = open(SetsOnServer.publish(session, "コメントするコーデ"));
        final SetsCommentActivity comments = controller.get();
        final ListView list = comments.findViewById(R.id.set_detail_comment_list);
        assertTrue(comments.findViewById(R.id.no_comment).isShown());

        send(comments, "はじめまして");
        // Both the adapter count and the laid-out child count must reach 2, since the next steps
        // click inside child 1.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 2 && list.getChildCount() == 2);
        assertEquals("はじめまして", comment(list).getComment());

        // The reply area of the comment row starts SetsCommentReplyActivity for a result.
        list.getChildAt(1).findViewById(R.id.set_detail_comment_replay_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult replying = shadowOf(comments).getNextStartedActivityForResult();
        // The list screen is paused before the reply screen opens, in the order Android follows
        // when one activity covers another.
        controller.pause();
        final ActivityController<SetsCommentReplyActivity> replyController =
                this.screens.open(SetsCommentReplyActivity.class, replying.intent);
        final SetsCommentReplyActivity reply = replyController.get();
        send(reply, "ようこそ");
        // The reply screen sets RESULT_OK after sending; that result's intent is what the list
        // screen receives below.
        MainLooper.runUntil(() -> shadowOf(reply).getResultCode() == Activity.RESULT_OK);
        replyController.pause();
        controller.resume();
        // Robolectric does not route the reply screen's result back by itself, so the test passes
        // the code and intent on.
        shadowOf(comments).receiveResult(replying.intent, Activity.RESULT_OK, shadowOf(reply).getResultIntent());
        // The count stays 2: the reply is nested in the parent comment's child list, not added as
        // a row of its own.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 2 && !comment(list).getChildCommentList().isEmpty());
        assertEquals("ようこそ", comment(list).getChildCommentList().get(0).getComment());

        // The refresh may rebuild the rows, so the test waits for child 1 again before clicking
        // its delete area.
        MainLooper.runUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.set_detail_comment_delete_layout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row stays after deleting (the count is still 2); the comment is marked with delete
        // flag 1 instead.
        MainLooper.runUntil(() -> list.getAdapter().getCount() == 2 && comment(list).getDeleteFlag() == 1);
    }

    @Test
    public void theAuthorOpensACommentAndAReplyFromTheActivityFeed() throws Exception {
        // The author publishes and the fan comments, then answers that comment, so the author's
        // feed holds a comment entry and a reply entry.
        final UserSession author = Users.signUp(this.context);
        final String setId = SetsOnServer.publish(author, "通知のコーデ");
        final UserSession fan = Users.signUp(this.context);
        // With no parent id this is a top-level comment; its id becomes the parent of the reply on
        // the next line.
        final String commentId = SetsOnServer.comment(fan, setId, "素敵です", null);
        SetsOnServer.comment(fan, setId, "バッグも好きです", commentId);
        author.save();
        // The feed is read straight from the API as page 1 of the author's feedback, and each
        // entry is turned into the intent its tap would start.
        final JSONArray feed = new RetrofitApiClient.Builder().build().createService(FeedbackService.class)
                .listFeedbackUser(author.getUserId(), 1).execute().body().getJSONArray("results");
        final Map<String, Intent> taps = new HashMap<>();
        for (int i = 0; i < feed.length(); i++) {
            final Intent tap = new Feedback(feed.getJSONObject(i)).getActionIntent(this.context).getFeedbackBaseIntent();
            // Keyed by target class name, so a later entry for the same screen replaces an earlier
            // one; the test needs one tap for the comment screen and one for the reply screen.
            taps.put(tap.getComponent().getClassName(), tap);
        }

        final ActivityController<SetsCommentActivity> controller = this.screens.open(SetsCommentActivity.class,
                taps.get(SetsCommentActivity.class.getName()));
        final ListView list = controller.get().findViewById(R.id.set_detail_comment_list);
        // This screen is built from the feed's intent directly, so the adapter may still be null
        // while the comments load.
        MainLooper.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("素敵です", comment(list).getComment());
        controller.pause();

        final SetsCommentReplyActivity replies = this.screens.open(SetsCommentReplyActivity.class,
                taps.get(SetsCommentReplyActivity.class.getName())).get();
        final ListView replyList = replies.findViewById(R.id.set_detail_comment_list);
        MainLooper.runUntil(() -> replyList.getAdapter() != null && replyList.getAdapter().getCount() == 2);
        // As in the comment list, the first fetched reply sits at adapter position 1.
        assertEquals("バッグも好きです", ((SetComment) replyList.getAdapter().getItem(1)).getComment());
    }

    @Test
    public void aReplyScreenLeftAtOnceLeavesNoCrashBehind() throws Exception {
        final UserSession session = Users.signUp(this.context);
        final String setId = SetsOnServer.publish(session, "すぐ戻るコーデ");
        SetsOnServer.comment(session, setId, "こんにちは", null);
        final ActivityController<SetsCommentActivity> controller = open(setId);
        final ListView list = controller.get().findViewById(R.id.set_detail_comment_list);
        MainLooper.runUntil(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.set_detail_comment_replay_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent replying = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        controller.pause();

        final ActivityController<SetsCommentReplyActivity> reply = this.screens.open(SetsCommentReplyActivity.class, replying);
        // The reply screen is paused, stopped and destroyed straight after it opens, while its
        // loading may still be running.
        reply.pause().stop().destroy();
        // Two seconds of looper time let posted and delayed work reach the destroyed screen; the
        // test passes if nothing throws on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void theCommentersAndTheAuthorAreSuggestedToMention() throws Exception {
        Users.signUp(this.context);
        // Set 101 comes with the server's own data, whose commenters and author make up the
        // candidates.
        final SetsCommentActivity comments = open("101").get();
        final AutoCompleteTextView form = comments.findViewById(R.id.position_fixed_comment_form);

        // One character is typed, and exactly one candidate must match it.
        form.setText("は");
        MainLooper.runUntil(() -> form.getAdapter().getCount() == 1);
        // The adapter items are SuggestUserData and are read by their user name.
        assertEquals("はなこ", ((SetsCommentActivity.SuggestUserData) form.getAdapter().getItem(0)).getUserName());
    }

    @Test
    public void theServersRefusalOfAnEmptyCommentIsShown() throws Exception {
        final UserSession session = Users.signUp(this.context);
        final SetsCommentActivity comments = open(SetsOnServer.publish(session, "空のコメント")).get();

        // Only spaces are sent, so the refusal comes back from the server and the screen shows it
        // by starting an alert screen.
        send(comments, "   ");
        // peek leaves the intent in place, so getNextStartedActivity below can still take it and
        // read its alert_body extra.
        MainLooper.runUntil(() -> shadowOf(comments).peekNextStartedActivity() != null);
        assertEquals("コメントを入力してください", shadowOf(comments).getNextStartedActivity().getStringExtra("alert_body"));
    }
}
