// Stand-in for Google Play services ads (com.google.android.gms.ads): an ad service that can't run here.
package com.google.android.gms.ads.formats;

import java.util.List;

/**
 * A native ad with a headline, a body and images.
 */
public class NativeContentAd extends NativeAd {

    private final CharSequence headline;
    private final CharSequence body;
    private final List<NativeAd.Image> images;

    public NativeContentAd(final CharSequence headline, final CharSequence body, final List<NativeAd.Image> images) {
        this.headline = headline;
        this.body = body;
        this.images = images;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    public List<NativeAd.Image> getImages() {
        return this.images;
    }

    public CharSequence getHeadline() {
        return this.headline;
    }

    public CharSequence getBody() {
        return this.body;
    }
}
