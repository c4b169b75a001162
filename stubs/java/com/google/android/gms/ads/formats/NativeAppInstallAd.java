// Stand-in for Google Play services ads (com.google.android.gms.ads): an ad service that can't run here.
package com.google.android.gms.ads.formats;

/**
 * A native ad for an app; the stand-in serves none.
 */
public abstract class NativeAppInstallAd extends NativeAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    public abstract NativeAd.Image getIcon();

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();
}
