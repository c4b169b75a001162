// Stand-in for Google Play services ads (com.google.android.gms.ads): an ad service that can't run here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * A native ad, whose parts the app lays out itself.
 */
public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
