// Stand-in for Google Play services ads (com.google.android.gms.ads): an ad service that can't run here.
package com.google.android.gms.ads;

/**
 * Hears about an ad load; override what is needed.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(final int errorCode) {
    }
}
