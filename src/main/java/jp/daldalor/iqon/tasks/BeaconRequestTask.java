/*
 * Sends a GET to a beacon image URL with the user's session cookie and ignores the response;
 * nothing is returned or reported.
 */
package jp.daldalor.iqon.tasks;

import android.os.AsyncTask;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;

public class BeaconRequestTask extends AsyncTask<Void,Void,Void> {

    private UserSession userSession;
    private String beaconImageUrl;

    public BeaconRequestTask(UserSession userSession, String beaconImageUrl){
        this.userSession = userSession;
        this.beaconImageUrl = beaconImageUrl;
    }

    @Override
    protected void onPreExecute() {
        // Cancelling here keeps doInBackground from running, so neither null value reaches the
        // request.
        if(beaconImageUrl == null || userSession == null){
            cancel(true);
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Any failure is only printed; the task returns null either way.
        try{
            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setCookie(userSession.getSessionCookie());
            apiRequest.executeGet(beaconImageUrl);
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
