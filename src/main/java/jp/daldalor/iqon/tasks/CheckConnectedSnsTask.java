/*
 * Asks the user endpoint whether a social account id is already linked, then posts a
 * CheckConnectedSnsEvent with the answer on the app's bus. The request is built on the main thread
 * in onPreExecute, sent in doInBackground, and read in onPostExecute. If it cannot be built, the
 * task is cancelled, so doInBackground never sees a null request. For TWITTER mode, the active
 * Twitter session is cleared on cancellation or on a reply that cannot be parsed.
 */
package jp.daldalor.iqon.tasks;

import android.os.AsyncTask;

import com.twitter.sdk.android.Twitter;

import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.events.CheckConnectedSnsEvent;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONObject;

public class CheckConnectedSnsTask extends AsyncTask<Void, Void, ApiRequest>{
    private ApiRequest apiRequest;
    private Mode mode;
    private String socialId;

    public static enum Mode {
        FACEBOOK,
        TWITTER,
        LINE,
        GOOGLE
    }

    public CheckConnectedSnsTask(Mode mode, String socialId) {
        this.mode = mode;
        this.socialId = socialId;
    }

    @Override
    protected void onPreExecute() {
        if(mode != null && socialId != null){
            apiRequest = new ApiRequest();
            apiRequest.setPath("/v2/user/");
            // Each mode maps to its own query parameter; for example, TWITTER with socialId "42"
            // sends tw_id=42.
            switch(mode){
                case FACEBOOK:
                    apiRequest.setParam("fb_id",socialId);
                    break;
                case TWITTER:
                    apiRequest.setParam("tw_id",socialId);
                    break;
                case LINE:
                    apiRequest.setParam("line_id",socialId);
                    break;
                case GOOGLE:
                    apiRequest.setParam("google_id",socialId);
                    break;
                default:
                    cancel(true);
            }
        }else{
            cancel(true);
        }
    }

    /**
     * No event is posted on cancellation; only the Twitter session is cleared.
     */
    @Override
    protected void onCancelled() {
        clearTwitterSession();
    }

    @Override
    protected ApiRequest doInBackground(Void... params) {
        apiRequest.execute();
        return apiRequest;
    }

    @Override
    protected void onPostExecute(ApiRequest apiRequest) {
        CheckConnectedSnsEvent event = new CheckConnectedSnsEvent();
        try{
            JSONObject jsonObject = apiRequest.getJSONResponse().getJSONObject("info");
            event.setSuccess(true);
            // optInt yields 0 when return_count is missing, so only exactly 1 counts as connected;
            // 0 or 2 both report not connected.
            if(jsonObject.optInt("return_count") == 1){
                event.setConnected(true);
            }else{
                event.setConnected(false);
            }
        }catch(Exception e){
            clearTwitterSession();
            event.setSuccess(false);
            e.printStackTrace();
        }
        // Posted on both the parsed and the failed path of onPostExecute, so listeners learn of
        // failures through the success flag.
        BusHolder.get().post(event);
    }

    private void clearTwitterSession(){
        if(this.mode == Mode.TWITTER){
            Twitter.getSessionManager().clearActiveSession();
        }
    }
}
