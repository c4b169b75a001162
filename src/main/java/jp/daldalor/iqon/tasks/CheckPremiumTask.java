/*
 * Checks the logged-in user's premium status and reports it to AsyncTaskCallback as a boolean. The
 * background step sends the request and then runs ApiControllerChecker on it, and any exception
 * there yields null. onPostExecute skips the callback for null, for non-200 replies and for JSON
 * it cannot read.
 */
package jp.daldalor.iqon.tasks;

import android.os.AsyncTask;

import jp.daldalor.iqon.commons.ApiControllerChecker;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONObject;

public class CheckPremiumTask extends AsyncTask<Void, Void, ApiRequest> {

    private UserSession userSession;
    private AsyncTaskCallback callback;

    public interface AsyncTaskCallback {
        void onResponse(boolean premiumFlag);
    }

    public CheckPremiumTask(UserSession userSession, AsyncTaskCallback callback) {
        this.userSession = userSession;
        this.callback = callback;
    }

    @Override
    protected ApiRequest doInBackground(Void... voids) {
        ApiRequest apiRequest = null;
        try {
            apiRequest = new ApiRequest("www.shop.example");
            apiRequest.setSchema("https");
            apiRequest.setCookie(userSession.getSessionCookie());
            apiRequest.setUserAgent("IQON from Android Mobile");
            apiRequest.setPath("/api/v2/user/" + userSession.getUserId() + "/premium/check/android/");
            apiRequest.execute();

            // Validation runs after the reply has arrived; if it throws, the whole request is
            // discarded as null.
            ApiControllerChecker checker = new ApiControllerChecker(apiRequest,userSession);
            checker.setHttpMethod("GET");
            checker.executeValidation();

        } catch (Exception e) {
            e.printStackTrace();
            apiRequest = null;
        }

        return apiRequest;
    }

    @Override
    protected void onPostExecute(ApiRequest apiRequest) {
        try{
            if(apiRequest == null) return;
            if(apiRequest.getResponseCode() == 200){
                JSONObject jsonObject = apiRequest.getJSONResponse();
                JSONObject destination = jsonObject.getJSONArray("results").getJSONObject(0);
                // Only a premium_flag of 1 gives true, while 0 or 2 give false. An empty results
                // array or a missing key throws, and then the callback is not called.
                this.callback.onResponse((destination.getInt("premium_flag") == 1));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
