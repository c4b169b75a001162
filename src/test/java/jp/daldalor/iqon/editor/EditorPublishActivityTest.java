/*
 * Robolectric tests of posting a set, run against the stub server that is started once for the
 * class. resume signs up a fresh user, writes a layout of one or two items to the editor's local
 * data and reopens the editor from it. post drives an EditorPostSetActivity until its loading view
 * hides and it finishes, then returns its shadow so a test can read the message and result and
 * hand that result back to the screen that started it. setIds reads the set ids from a list
 * response, so the user's drafts and the new sets can be checked on the server.
 */
package jp.daldalor.iqon.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.AlertActivity;
import jp.daldalor.iqon.MainLooper;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsShareActivity;
import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.Users;
import jp.daldalor.iqon.api.SetsService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Posting a set: "next" saves the work as a draft and opens the publish screen with the items
 * used; with a comment the set is published, listed among the new sets and shared. The draft menu
 * saves through the post screen; a post the server refuses shows its message, and fewer than two
 * items are refused on the device.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorPublishActivityTest {

    /**
     * Template of one layout item, filled by String.format with the index, item id, left edge and
     * the two category ids; every item is 150 by 150 at top 60. For example, index 1, id 1001 and
     * left 10 give an item spanning x 10 to 160.
     */
    private static final String ITEM = "{\"index\":%d,\"id\":%s,\"trs\":1,\"matrix\":[1,0,0,1,0,0],\"width\":150,\"height\":150,"
            + "\"left\":%d,\"top\":60,\"category_id1\":\"%s\",\"category_id2\":\"%s\"}";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by resume on each sign-up, so the server lists are queried for the user who made the
     * set.
     */
    private UserSession user;

    @BeforeClass
    public static void startServer() throws Exception {
        // Every test here reaches this server through the API clients and the activities.
        StubServer.start();
    }

    /** The free editor going on with a black T-shirt (and a red skirt) left on the device. */
    private EditorActivity resume(final boolean skirt) throws Exception {
        this.user = Users.signUp(this.context);
        final EditorLocalDataController local = new EditorLocalDataController(this.context);
        // The second item starts at left 170, just right of the first (10 plus width 150). With
        // skirt the layout has two items; without it there is one, which the second test uses to
        // reach the few-items refusal.
        local.layouts = "[" + String.format(ITEM, 1, "1001", 10, "10", "10101")
                + (skirt ? "," + String.format(ITEM, 2, "1010", 170, "14", "14101") : "") + "]";
        local.save();
        // use_local_data makes the editor load the layout just saved instead of starting empty.
        return EditorActivityTest.open(new Intent(this.context, EditorActivity.class).putExtra("use_local_data", true));
    }

    /** Runs the post screen to its end; returns its result. */
    private static ShadowActivity post(final Intent intent) throws Exception {
        final EditorPostSetActivity post = Robolectric.buildActivity(EditorPostSetActivity.class, intent).setup().get();
        // The post screen shows its loading view while the request runs, so waiting for it to
        // leave means the server has answered.
        MainLooper.runUntil(() -> post.findViewById(R.id.loading_layout).getVisibility() != View.VISIBLE);
        // Advances the main looper's clock by 1.5 seconds so that delayed work runs and the screen
        // has finished before the check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(post.isFinishing());
        return shadowOf(post);
    }

    private static List<String> setIds(final JSONObject body) throws Exception {
        final List<String> ids = new ArrayList<>();
        // isNull is true for a missing key as well as for a JSON null, so both give an empty list
        // rather than an exception.
        final JSONArray results = body.isNull("results") ? new JSONArray() : body.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            ids.add(results.getJSONObject(i).getString("set_id"));
        }
        return ids;
    }

    @Test
    public void nextSavesADraftAndTheCommentedSetIsPublishedListedAndShared() throws Exception {
        final EditorActivity editor = resume(true);
        EditorActivityTest.tap(editor, "次へ");
        // Waiting for the started intent also covers the draft save, because the set_id read below
        // is already in the user's drafts.
        MainLooper.runUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        final Intent next = shadowOf(editor).getNextStartedActivity();
        final String setId = next.getStringExtra("set_id");
        final UserService users = new RetrofitApiClient.Builder().build().createService(UserService.class);
        assertTrue(setIds(users.listDraftSet(this.user.getUserId(), 1).execute().body()).contains(setId));

        final EditorPublishActivity publish = Robolectric.buildActivity(EditorPublishActivity.class, next).setup().get();
        final ViewGroup used = publish.findViewById(R.id.sets_used_items_container);
        MainLooper.runUntil(() -> used.getVisibility() == View.VISIBLE);
        assertEquals("黒Tシャツ", ((TextView) used.findViewById(R.id.item_title)).getText().toString());
        final View button = publish.findViewById(R.id.publish_button);
        // The publish button stays unclickable until a comment is typed.
        assertFalse(button.isClickable());
        ((EditText) publish.findViewById(R.id.comment_edit_text)).setText("夏の黒T #夏コーデ");
        assertTrue(button.isClickable());
        button.performClick();
        // The publish screen starts the post screen for a result rather than posting by itself.
        final ShadowActivity.IntentForResult sent = shadowOf(publish).getNextStartedActivityForResult();
        final ShadowActivity posted = post(sent.intent);
        assertEquals(this.context.getString(R.string.editor_publish_finished_message_publish),
                ((TextView) posted.getContentView().findViewById(R.id.text_view)).getText().toString());
        assertEquals(Activity.RESULT_OK, posted.getResultCode());

        // Handing the post screen's OK result back makes the publish screen open the share screen
        // for the same set.
        shadowOf(publish).receiveResult(sent.intent, posted.getResultCode(), posted.getResultIntent());
        final Intent share = shadowOf(publish).getNextStartedActivity();
        assertEquals(SetsShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(setId, share.getStringExtra(SetsShareActivity.ID));
        final SetsService sets = new RetrofitApiClient.Builder().build().createService(SetsService.class);
        assertTrue(setIds(sets.listNewSet(this.user.getUserId(), 1).execute().body()).contains(setId));
        // Once published, the set has left the user's drafts.
        assertFalse(setIds(users.listDraftSet(this.user.getUserId(), 1).execute().body()).contains(setId));
    }

    @Test
    public void theDraftMenuSavesThroughThePostScreenAndFewItemsOrARefusalStopThePost() throws Exception {
        EditorActivity editor = resume(true);
        EditorActivityTest.tap(editor, this.context.getString(R.string.editor_sets_list_draft));
        final ShadowActivity.IntentForResult draft = shadowOf(editor).getNextStartedActivityForResult();
        // The draft menu starts the same post screen, marked as a draft.
        assertTrue(draft.intent.getBooleanExtra("is_draft", false));
        final ShadowActivity saved = post(draft.intent);
        assertEquals(this.context.getString(R.string.editor_publish_finished_message_draft),
                ((TextView) saved.getContentView().findViewById(R.id.text_view)).getText().toString());
        shadowOf(editor).receiveResult(draft.intent, saved.getResultCode(), saved.getResultIntent());
        // Once the saved draft's result is handed back, the editor's local data has been removed.
        assertFalse(new EditorLocalDataController(this.context).hasLocalData());

        editor = resume(false);
        EditorActivityTest.tap(editor, this.context.getString(R.string.editor_sets_list_draft));
        // With one item the editor starts the alert instead of the post screen.
        final Intent alert = shadowOf(editor).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(this.context.getString(R.string.editor_error_few_items), alert.getStringExtra("alert_body"));

        // An empty layout object is posted straight to the post screen. The server refuses it, and
        // the screen shows the server's message and ends with RESULT_CANCELED.
        final ShadowActivity refused = post(new Intent(this.context, EditorPostSetActivity.class)
                .putExtra("layout_json_string", "{}").putExtra("is_draft", false).putExtra("comment", "空のセット"));
        assertEquals("アイテムを1つ以上配置してください",
                ((TextView) refused.getContentView().findViewById(R.id.text_view)).getText().toString());
        assertEquals(Activity.RESULT_CANCELED, refused.getResultCode());
    }
}
