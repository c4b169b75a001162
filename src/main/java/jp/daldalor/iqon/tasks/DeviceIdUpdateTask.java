/*
 * Registers a push device id for the user stored on this device, doing the session lookup and the
 * POST off the main thread.
 */
package jp.daldalor.iqon.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;

public class DeviceIdUpdateTask extends AsyncTask<Void,Void,Void> {
    private Context context;
    private String deviceId;

    public DeviceIdUpdateTask(Context context, String deviceId){
        this.context = context;
        this.deviceId = deviceId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The session is loaded here from the context, so callers pass only a Context and the
        // device id.
        UserSession userSession = new UserSession(this.context);
        userSession.fetchUserData();
        String cookieValue = userSession.getSessionCookie();
        String userId = userSession.getUserId();

        // If no cookie or user id is stored, nothing is sent. The outcome goes only to the debug
        // log and never back to the caller.
        if(cookieValue != null && userId != null){
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setPath("/v2/user_update/" + userId);
            apiRequest.setParam("android_push_device_id",deviceId);
            apiRequest.setUserAgent(this.context);
            apiRequest.executePost();

            if(200 == apiRequest.getResponseCode()){
                Log.d("iQON_REGIST_DEVICE_ID", "success");
            }else{
                Log.d("iQON_REGIST_DEVICE_ID", "failed");
            }
        }
        return null;
    }
}
