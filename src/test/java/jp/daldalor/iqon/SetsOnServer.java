package jp.daldalor.iqon;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sets of the set tests on the stand-in server: one published from the free editor as
 * EditorPostSetActivity sends it, a like and a comment, and a set read back as the set
 * detail reads it (null once gone).
 */
final class SetsOnServer {

    private static final String LAYOUT = "{\"1\":{\"id\":1001,\"matrix\":[1,0,0,1,10,20],\"width\":200,\"height\":200,"
            + "\"left\":10,\"top\":20,\"index\":1},\"2\":{\"id\":1008,\"matrix\":[1,0,0,1,220,20],\"width\":200,"
            + "\"height\":200,\"left\":220,\"top\":20,\"index\":2}}";

    private SetsOnServer() {
    }

    static String publish(final UserSession session, final String title) throws Exception {
        final ApiRequest request = request(session, "api/v2/edit/publish/");
        request.setParam("layout", LAYOUT);
        request.setParam("draft", "0");
        request.setParam("clear_template_id", "1");
        request.setParam("title", title);
        request.executePost();
        return request.getJSONResponse().getJSONArray("results").getJSONObject(0).getString("set_id");
    }

    /** Likes a set, as the set detail does. */
    static void like(final UserSession session, final String setId) {
        final ApiRequest like = request(session, "/api/v2/sets/like");
        like.setParam("set_id", setId);
        like.execute();
    }

    /** Comments on a set, or answers a comment of it, as the comment screens do; gives back the id of its first comment. */
    static String comment(final UserSession session, final String setId, final String text, final String parentId) {
        final ApiRequest post = request(session, "/api/v2/sets/" + setId + "/comment/");
        post.setParam("comment", text);
        if (parentId != null) {
            post.setParam("parent_comment_id", parentId);
        }
        post.executePost();
        return post.getJSONResponse().optJSONArray("results").optJSONObject(0).optString("comment_id");
    }

    private static ApiRequest request(final UserSession session, final String path) {
        final ApiRequest request = Users.request(session, "www.api-host.example", path);
        request.setParam("user_id", session.getUserId());
        return request;
    }

    static JSONObject find(final UserSession session, final String setId) {
        final ApiRequest request = new ApiRequest();
        request.setPath("sets/" + setId);
        request.setParam("like_user_id", session.getUserId());
        request.execute();
        try {
            return request.getResponseCode() == 200 ? request.getJSONResponse().getJSONArray("results").getJSONObject(0) : null;
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }
}
