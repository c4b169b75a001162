/*
 * Logs a user in with a social network account. The caller builds the task with an Activity, sets
 * mode, social id and, for Twitter, the screen name, then executes it. onPreExecute builds a POST
 * with a hashed id and a per-network id parameter, and cancels when mode is null or unknown.
 * doInBackground sends the request off the main thread. onPostExecute stores the returned user in
 * UserSession, registers for push, opens HomeActivity and finishes. The protected fields are
 * shared with SocialConnectTask, which overrides the pre and post steps and inherits the rest.
 */
package jp.daldalor.iqon.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.twitter.sdk.android.Twitter;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONObject;

public class SocialLoginTask extends AsyncTask<Void, Void, Void> {
    /**
     * Accepts "twitter", "facebook", "line" or "google"; null or any other value cancels the task
     * in onPreExecute.
     */
    protected String mode;
    protected String socialId;
    /**
     * Sent only when mode is "twitter".
     */
    protected String twScreenName;

    protected Activity activity;
    protected UserSession userSession;
    protected ApiRequest apiRequest;

    public SocialLoginTask(Activity activity){
        this.activity = activity;
        this.userSession = new UserSession(activity);
        this.apiRequest = new ApiRequest("www.app.example");
        // Only transport settings are set here; the path and parameters are added from mode in
        // onPreExecute.
        apiRequest.setSchema("https");
        apiRequest.setUserAgent(activity.getApplicationContext());
    }

    public void setMode(String mode){
        this.mode = mode;
    }

    public void setSocialId(String socialId){
        this.socialId = socialId;
    }

    public void setTwScreenName(String twScreenName){
        this.twScreenName = twScreenName;
    }

    protected String getHash(){
        // Passes the "SOCIAL_HASH_SALT" argument and socialId to Util.getHashCode; the result is
        // sent as id_hash next to the raw id.
        return Util.getHashCode("SOCIAL_HASH_SALT", socialId);
    }

    @Override
    protected void onPreExecute(){
        // This check comes before the switch because switching on a null String throws
        // NullPointerException.
        if (mode != null) {
            apiRequest.setPath("api/v2/login/social/" + mode + "/");
            apiRequest.setParam("id_hash", getHash());
            apiRequest.setParam("register_device_flag", "3");
            switch (mode) {
                case "twitter":
                    apiRequest.setParam("tw_id", socialId);
                    apiRequest.setParam("tw_screen_name", twScreenName);
                    break;
                case "facebook":
                    apiRequest.setParam("fb_id", socialId);
                    break;
                case "line":
                    apiRequest.setParam("line_id", socialId);
                    break;
                case "google":
                    apiRequest.setParam("google_id", socialId);
                    break;
                default:
                    cancel(true);
                    break;
            }
        } else {
            cancel(true);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Runs off the main thread; the response stays inside apiRequest and is read in
        // onPostExecute.
        apiRequest.executePost();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            JSONObject responseJsonObject = apiRequest.getJSONResponse();
            // Throws if the response has no "user" object, which sends control to the catch block
            // instead of logging in.
            userSession.setUserDataWithApiResponse(responseJsonObject.getJSONObject("user"));
            Util.registerPushDeviceId(activity);
            Intent intent = new Intent(activity, HomeActivity.class);
            // CLEAR_TOP together with NEW_TASK removes any activities stacked above an existing
            // HomeActivity instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            // The caller's onActivityResult receives result code 3 when this activity finishes.
            activity.setResult(3);
            activity.finish();
        } catch (Exception e) {
            // mode is non-null here, because a null mode cancels the task and onPostExecute then
            // does not run. A failed Twitter login also drops the Twitter SDK session.
            if (mode.equals("twitter")) {
                Twitter.getSessionManager().clearActiveSession();
            }
            e.printStackTrace();
            activity.finish();
        }
    }
}
