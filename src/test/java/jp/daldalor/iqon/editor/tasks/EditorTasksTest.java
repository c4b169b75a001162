/*
 * Robolectric test of saving an editor draft through EditorTasks against the stub server.
 * saveDraft runs the draft task synchronously and returns the response its callback received.
 * column reads one key from every entry of a set list, so the test can compare the user's drafts
 * and the new sets by set id and by title.
 */
package jp.daldalor.iqon.editor.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.api.SetsService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The editor's draft: saved, it is in the user's drafts and not among the new sets; saved again, it is the same draft. */
@RunWith(RobolectricTestRunner.class)
public class EditorTasksTest {

    /**
     * A layout with one item, keyed by its index, in the form the tasks post.
     */
    private static final String LAYOUT = "{\"1\":{\"id\":1001,\"trs\":1,\"matrix\":[1.000000, 0.000000, 0.000000, 1.000000, 10.000000, 20.000000],"
            + "\"width\":200.000000,\"height\":200.000000,\"left\":10.000000,\"top\":20.000000, \"index\":1,"
            + "\"category_id1\":\"10\",\"category_id2\":\"10101\" }}";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static EditorTasks.Response saveDraft(UserSession session, String setId, String title) {
        // Running AsyncTask work inline on the calling thread makes the request finish here;
        // idling the main looper then delivers the result to the callback.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A one-element array lets the lambda store the answer, since a lambda cannot assign a
        // local variable.
        EditorTasks.Response[] response = new EditorTasks.Response[1];
        // Only the set id, title and layout are given; a null set id saves a new draft.
        EditorTasks.postSetDraftTask(session, new EditorTasks.EditorPostData(setId, null, null, null, null, title, null, null, LAYOUT),
                answer -> response[0] = answer);
        shadowOf(Looper.getMainLooper()).idle();
        return response[0];
    }

    private static List<String> column(JSONObject body, String key) throws Exception {
        List<String> values = new ArrayList<>();
        // Missing or null results give an empty list.
        JSONArray results = body.isNull("results") ? new JSONArray() : body.getJSONArray("results");
        for (int i = 0; i < results.length(); i++) {
            values.add(results.getJSONObject(i).getString(key));
        }
        return values;
    }

    @Test
    public void aSavedDraftIsListedAsTheUsersDraftOnly() throws Exception {
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        // The session is filled in directly with the stub server's user 1 instead of a sign-up.
        session.setUserId("1");
        session.setSessionKey("session-of-hanako");
        session.setLoginToken("login-token-of-hanako");
        UserService users = new RetrofitApiClient.Builder().build().createService(UserService.class);
        SetsService sets = new RetrofitApiClient.Builder().build().createService(SetsService.class);

        EditorTasks.Response saved = saveDraft(session, null, "下書きのコーデ");
        assertTrue(saved.isSuccess());
        List<String> drafts = column(users.listDraftSet("1", 1).execute().body(), "set_id");
        assertTrue(drafts.contains(saved.getSetId()));
        // The draft does not appear among the new sets.
        assertFalse(column(sets.listNewSet("1", 1).execute().body(), "set_id").contains(saved.getSetId()));

        EditorTasks.Response again = saveDraft(session, saved.getSetId(), "下書きのコーデ2");
        // Saving again with the returned set id updates that draft: the id is the same, the number
        // of drafts is unchanged, and the new title is listed.
        assertEquals(saved.getSetId(), again.getSetId());
        JSONObject body = users.listDraftSet("1", 1).execute().body();
        assertEquals(drafts.size(), column(body, "set_id").size());
        assertTrue(column(body, "title").contains("下書きのコーデ2"));
    }
}
