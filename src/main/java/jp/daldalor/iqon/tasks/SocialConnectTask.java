/*
 * Links or unlinks a social account for the logged-in user. It reuses SocialLoginTask's request
 * setup, setters and background POST, and replaces only the request building and the result
 * handling. Callers set mode, socialId and, for Twitter, the screen name before execute.
 * onPreExecute builds the request from those values and doInBackground posts it. onPostExecute
 * reports any error, drops the Twitter session where needed, clears the user cache and closes the
 * activity.
 */
package jp.daldalor.iqon.tasks;

import android.app.Activity;
import android.widget.Toast;

import com.twitter.sdk.android.Twitter;

import jp.daldalor.iqon.logs.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialConnectTask extends SocialLoginTask {

    /**
     * True calls the connect endpoint and false calls disconnect. On success it also decides
     * whether a finish event is logged (connect) or the Twitter session is cleared (disconnect).
     */
    private boolean connect;

    public SocialConnectTask(Activity activity, boolean connect){
        super(activity);
        this.connect = connect;
    }

    private String getConnectString(){
        return connect ? "connect" : "disconnect";
    }

    @Override
    protected void onPreExecute(){
        // Uses the same mode checks as the parent, but the path carries the user id and the
        // connect or disconnect word, and no register_device_flag is sent. For example, connect
        // with mode "line" for user 42 posts to /api/v2/user/42/social/connect/line/.
        if (mode != null) {
            apiRequest.setPath("/api/v2/user/" + userSession.getUserId() + "/social/" + getConnectString() + "/" + mode + "/");
            apiRequest.setParam("id_hash", getHash());
            if (mode.equals("twitter")) {
                apiRequest.setParam("tw_id", socialId);
                apiRequest.setParam("tw_screen_name", twScreenName);
            } else if (mode.equals("facebook")) {
                apiRequest.setParam("fb_id", socialId);
            } else if (mode.equals("line")) {
                apiRequest.setParam("line_id", socialId);
            } else if (mode.equals("google")) {
                apiRequest.setParam("google_id", socialId);
            } else {
                // A null or unknown mode cancels the task, so AsyncTask calls onCancelled instead
                // of onPostExecute and this class never finishes the activity.
                cancel(true);
            }
        } else {
            cancel(true);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        // Any code other than 200 is an error: the body's "message" is shown as a toast and a
        // Twitter login is dropped. If the body is not JSON or lacks "message", the exception is
        // printed and no toast appears.
        if (apiRequest.getResponseCode() != 200) {
            try {
                JSONObject jsonObject = apiRequest.getJSONResponse();
                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                clearTwitterSession();
            } catch (JSONException el) {
                el.printStackTrace();
            }
        } else {
            if (connect) {
                Logger.publishEvent("/social/connect/finish/" + mode + "/", userSession.getUserId());
            } else {
                clearTwitterSession();
            }
        }
        // Runs after both branches, so cached user data is cleared and the activity closes whether
        // the call succeeded or failed.
        userSession.cacheClear();
        activity.finish();
    }

    private void clearTwitterSession() {
        if (mode.equals("twitter")) {
            Twitter.getSessionManager().clearActiveSession();
        }
    }
}
