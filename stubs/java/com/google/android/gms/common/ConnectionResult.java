// Stand-in for Google Play services (com.google.android.gms.common): a service that can't run here.
package com.google.android.gms.common;

/**
 * Why a connection to Play services failed; the stand-in never fails to connect.
 */
public class ConnectionResult {

    private ConnectionResult() {
    }
}
