/*
 * When the push token is refreshed, re-registers the device for push through Util, but only if a
 * user ID is set; otherwise the refresh is ignored.
 */
package jp.daldalor.iqon;

import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.Util;

public class IQonFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        final UserSession session = new UserSession(getApplicationContext());
        if(session.getUserId() != null) {
            Util.registerPushDeviceId(this.getApplicationContext());
        }
    }
}
