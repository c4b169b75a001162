// Stand-in for Google Play services ads (com.google.android.gms.ads): an ad service that can't run here.
package com.google.android.gms.ads;

/**
 * A request for an ad.
 */
public final class AdRequest {

    /**
     * The error code when there is no ad to serve.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
