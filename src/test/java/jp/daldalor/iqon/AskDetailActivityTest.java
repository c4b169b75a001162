/*
 * Tests open AskDetailActivity for an ask id, either a fresh ask that hanakosNewAsk uploads as
 * hanako or a fixed one the stub server holds, and act as another signed-in user or as a guest.
 * The answer list is read from the comment fragment's ListView, whose AskComment rows are the
 * answers; card scrolls a row into view to reach its views. Actions go through click or confirm,
 * which idle the main looper after clicking, and server-side results are checked with
 * AskTasks.fetchAsk, whose callback is awaited with MainLooper.runUntil. Picker screens are
 * answered with receiveResult, as the app would after an editor or grid closes.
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
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.api.AskImageUpdateApi;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.EditorActivity;
import jp.daldalor.iqon.editor.enums.EditorStartType;
import jp.daldalor.iqon.fragments.GuestUserDialogFragment;
import jp.daldalor.iqon.fragments.PhotoViewFragment;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.AskComment;
import jp.daldalor.iqon.tasks.AskTasks;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * An ask opened from its card: a viewer zooms its photo, likes it and answers it in text, with a
 * set made in the editor or with a liked item, and deletes an answer; the asker of a closed ask
 * likes an answer, chooses it as the best answer and deletes the ask.
 */
@RunWith(RobolectricTestRunner.class)
public class AskDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** A new ask of hanako's, with a photo. */
    private String hanakosNewAsk() throws Exception {
        // A temporary file of four bytes is uploaded with the question by AskImageUpdateApi under
        // hanako's session; upload returns the new ask's id, which the tests open.
        final File photo = File.createTempFile("user_photo", ".jpg");
        Files.write(photo.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        return new AskImageUpdateApi("https://www.app.example/api/v2/ask/", Users.signIn(this.context, "1", "hanako")).upload(photo, "この服に合う小物は？");
    }

    private AskDetailActivity open(final String askId) throws Exception {
        final AskDetailActivity activity = Robolectric.buildActivity(AskDetailActivity.class,
                new Intent(this.context, AskDetailActivity.class).putExtra("ASK_ID", askId)).setup().get();
        // The fragment and its list load asynchronously; a list with two rows or fewer and no
        // answers is treated as not yet loaded.
        MainLooper.runUntil(() -> list(activity) != null && (list(activity).getCount() > 2 || !answers(activity).isEmpty()));
        return activity;
    }

    private static ListView list(final AskDetailActivity activity) {
        // The fragment container may not exist yet; null is returned then, so the wait in open
        // keeps polling rather than throwing.
        final View fragment = activity.findViewById(R.id.ask_comment_fragment_container);
        return fragment == null ? null : (ListView) fragment.findViewById(R.id.listview);
    }

    /** The answers the list holds. */
    private static List<AskComment> answers(final AskDetailActivity activity) {
        final List<AskComment> answers = new ArrayList<>();
        // Only rows that are AskComment are counted as answers; other rows of the list are
        // skipped.
        for (int i = 0; i < list(activity).getCount(); i++) {
            if (list(activity).getItemAtPosition(i) instanceof AskComment) {
                answers.add((AskComment) list(activity).getItemAtPosition(i));
            }
        }
        return answers;
    }

    /** The card the list shows for the answer with this body, or null. */
    private static View card(final AskDetailActivity activity, final String body) {
        final ListView list = list(activity);
        for (int i = 0; i < list.getCount(); i++) {
            final Object row = list.getItemAtPosition(i);
            if (row instanceof AskComment && body.equals(((AskComment) row).getBody())) {
                // setSelection scrolls row i into view and the idle lays it out; a ListView keeps
                // views only for visible rows, so row i is child i minus the first visible
                // position: row 7 with row 5 first visible is child 2.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        return null;
    }

    private static Ask fetch(final UserSession session, final String askId) throws Exception {
        // The callback stores the response in a single-element array, which the wait then polls.
        final AskTasks.AskResponse[] response = new AskTasks.AskResponse[1];
        AskTasks.fetchAsk(session, askId, answer -> response[0] = answer);
        MainLooper.runUntil(() -> response[0] != null);
        return response[0].getAsk();
    }

    private static void click(final View view) {
        view.performClick();
        // Idles the main looper, so that what the click posted, such as a dialog or a request, has
        // run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm() {
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** Picks the answer type in the dialog the answer button opens. */
    private static void answerWith(final AskDetailActivity activity, final int type) {
        click(activity.findViewById(R.id.ask_detail_bottom_button));
        final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("show_select_answer_type");
        // type is the id of the option in the answer-type dialog: ask_answer_text, ask_answer_set
        // or ask_answer_like_item.
        click(dialog.getDialog().findViewById(type));
    }

    private static void send(final AskDetailActivity activity, final String body) throws Exception {
        ((EditText) activity.findViewById(R.id.ask_detail_answer_form)).setText(body);
        click(activity.findViewById(R.id.ask_detail_answer_form_send_button));
        // The send is done once a card with this body appears in the list; card returns null until
        // then.
        MainLooper.runUntil(() -> card(activity, body) != null);
    }

    @Test
    public void aViewerZoomsThePhotoLikesTheAskAndAnswersInText() throws Exception {
        final String askId = hanakosNewAsk();
        // taro signs in after hanako's ask is made, so the screen is viewed by someone other than
        // its asker.
        final UserSession taro = Users.signIn(this.context, "2", "taro");
        final AskDetailActivity activity = open(askId);

        click(activity.findViewById(R.id.ask_item_image));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof PhotoViewFragment);
        // Back removes the photo fragment, leaving the container empty, as the assertion that
        // follows checks.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container));

        click(activity.findViewById(R.id.ask_detail_like_button));
        answerWith(activity, R.id.ask_answer_text);
        send(activity, "ベージュのバッグはいかがですか");

        // Fetched as taro, the ask should show his like and one answer, the text one just sent.
        final Ask ask = fetch(taro, askId);
        assertTrue(ask.isLike());
        assertEquals(1, ask.getAnswerCount());
    }

    @Test
    public void anAnswerCarriesASetFromTheEditorOrALikedItemAndCanBeDeleted() throws Exception {
        final String askId = hanakosNewAsk();
        final UserSession taro = Users.signIn(this.context, "2", "taro");
        final AskDetailActivity activity = open(askId);

        answerWith(activity, R.id.ask_answer_set);
        final ShadowActivity.IntentForResult editor = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(EditorStartType.ASK, editor.intent.getSerializableExtra("TYPE"));
        // The editor's result carries set id "101", which the answer sent next is expected to
        // carry, as checked below.
        shadowOf(activity).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("SET_ID", "101"));
        send(activity, "このコーデはどうですか");

        answerWith(activity, R.id.ask_answer_like_item);
        final ShadowActivity.IntentForResult likedItems = shadowOf(activity).getNextStartedActivityForResult();
        final AskLikeItemGridActivity grid = Robolectric.buildActivity(AskLikeItemGridActivity.class, likedItems.intent).setup().get();
        MainLooper.runUntil(() -> ((android.support.v7.widget.RecyclerView) grid.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0) != null);
        ((android.support.v7.widget.RecyclerView) grid.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(activity).receiveResult(likedItems.intent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        send(activity, "このアイテムがおすすめです");

        AskComment withSet = null;
        AskComment withItem = null;
        // Each pass keeps the latest answer that has set info and the latest that has item info.
        for (final AskComment answer : answers(activity)) {
            withSet = answer.getSetInfo() != null ? answer : withSet;
            withItem = answer.getItemInfo() != null ? answer : withItem;
        }
        assertEquals("101", withSet.getSetInfo().getSetId());
        assertEquals("このアイテムがおすすめです", withItem.getBody());

        // Deletes the set answer; of the two answers, one should then remain on the server.
        click(card(activity, "このコーデはどうですか").findViewById(R.id.ask_comment_delete_layout));
        confirm();
        MainLooper.runUntil(() -> fetchCount(taro, askId) == 1);
    }

    /**
     * Turns fetch's checked exception into an AssertionError, so that a failed fetch fails the
     * test.
     */
    private static int fetchCount(final UserSession session, final String askId) {
        try {
            return fetch(session, askId).getAnswerCount();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void theAskerOfAClosedAskLikesAnAnswerChoosesItAsBestAndDeletesTheAsk() throws Exception {
        final UserSession taro = Users.signIn(this.context, "2", "taro");
        // Ask "10" is a fixed closed ask whose asker is taro; the notice asking him to choose a
        // best answer is visible.
        final AskDetailActivity activity = open("10");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.put_star_notification).getVisibility());
        final View answer = card(activity, "フェルトのハットが合わせやすいです");

        // The answer is liked, then starred, and the star is confirmed; the wait then expects the
        // best-answer card, with its one answer both liked and best.
        click(answer.findViewById(R.id.ask_comment_vote_favorite));
        click(answer.findViewById(R.id.ask_comment_star_button));
        confirm();
        MainLooper.runUntil(() -> activity.findViewById(R.id.ask_star_comment_card).getVisibility() == View.VISIBLE
                && answers(activity).size() == 1 && answers(activity).get(0).isLike() && answers(activity).get(0).isBestAnswer());
        final Ask solved = fetch(taro, "10");
        assertEquals(Ask.AskStatus.SOLVED, solved.getStatus());
        // On the server the ask is now SOLVED, with answer "5" as its best answer.
        assertEquals("5", solved.getBestAnswer().getAnswerId());

        // The edit icon's action, once confirmed, deletes the ask; other intents may be queued
        // first, so each is taken in turn until HomeActivity's appears.
        shadowOf(activity).clickMenuItem(R.id.ask_detail_edit_icon);
        confirm();
        MainLooper.runUntil(() -> {
            final Intent next = shadowOf(activity).getNextStartedActivity();
            return next != null && HomeActivity.class.getName().equals(next.getComponent().getClassName());
        });
        final AskTasks.AskResponse[] gone = new AskTasks.AskResponse[1];
        AskTasks.fetchAsk(taro, "10", response -> gone[0] = response);
        MainLooper.runUntil(() -> gone[0] != null);
        // Fetching the deleted ask is expected to report no success.
        assertFalse(gone[0].isSuccess());
    }

    @Test
    public void aGuestIsOfferedToSignUpAndAnAskThatFailsToLoadSendsThemToRegister() throws Exception {
        // No user signs in within this test, so the answer button opens the guest sign-up dialog
        // instead of the answer-type dialog.
        final AskDetailActivity activity = open("1");
        click(activity.findViewById(R.id.ask_detail_bottom_button));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("dialog_guest_user") instanceof GuestUserDialogFragment);

        // Ask "999999" is not on the server: the screen is expected to finish and start
        // RegisterActivity.
        final AskDetailActivity missing = Robolectric.buildActivity(AskDetailActivity.class,
                new Intent(this.context, AskDetailActivity.class).putExtra("ASK_ID", "999999")).setup().get();
        MainLooper.runUntil(missing::isFinishing);
        assertEquals(RegisterActivity.class.getName(), shadowOf(missing).getNextStartedActivity().getComponent().getClassName());
    }
}
