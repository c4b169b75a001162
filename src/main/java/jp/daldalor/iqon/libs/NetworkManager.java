/*
 * Reports whether any of the mobile, Wi-Fi, WiMAX or Bluetooth networks is in the CONNECTED state,
 * as ConnectivityManager reports it at the time of the call.
 */
package jp.daldalor.iqon.libs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;

public class NetworkManager {

    private Context context;

    public NetworkManager(Context context) {
        this.context = context;
    }

    public boolean isNetworkEnable() {

        boolean flag = false;

        ConnectivityManager mManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        State mobile;
        // getNetworkInfo returns null for a type the device does not support. Each lookup is
        // therefore wrapped and falls back to DISCONNECTED instead of throwing.
        try {
            mobile = mManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
                    .getState();
        } catch (Exception e) {
            mobile = State.DISCONNECTED;
        }
        State wifi;
        try {
            wifi = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState();
        } catch (Exception e) {
            wifi = State.DISCONNECTED;
        }
        State wimax;
        try {
            wimax = mManager.getNetworkInfo(ConnectivityManager.TYPE_WIMAX)
                    .getState();
        } catch (Exception e) {
            wimax = State.DISCONNECTED;
        }
        State bluetooth;
        try {
            bluetooth = mManager
                    .getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH)
                    .getState();
        } catch (Exception e) {
            bluetooth = State.DISCONNECTED;
        }

        // CONNECTING and every other state count as unavailable. For example, Wi-Fi CONNECTING
        // with the rest DISCONNECTED returns false; any one CONNECTED type is enough for true.
        if (mobile == State.CONNECTED || wifi == State.CONNECTED
                || wimax == State.CONNECTED || bluetooth == State.CONNECTED) {
            return true;
        }
        return flag;
    }

}
