// Stand-in for Google Play services ads (com.google.android.gms.ads): an ad service that can't run here.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.util.Collections;
import java.util.Properties;

import stubs.StandIn;

/**
 * Loads native ads. The stand-in serves the content ad of stubs/nativead.properties (headline,
 * body, and image_color, a solid colour for its image); it calls onAdFailedToLoad with
 * ERROR_CODE_NO_FILL when the file names no headline or the loader takes no content ads.
 * Listeners hear on the main thread.
 */
public class AdLoader {

    private final NativeContentAd.OnContentAdLoadedListener contentAdListener;
    private final AdListener adListener;

    private AdLoader(final Builder builder) {
        this.contentAdListener = builder.contentAdListener;
        this.adListener = builder.adListener;
    }

    public void loadAd(final AdRequest request) {
        final Properties data = StandIn.load("nativead.properties");
        final String headline = data.getProperty("headline", "");
        StandIn.post(new Runnable() {
            @Override
            public void run() {
                if (!headline.isEmpty() && AdLoader.this.contentAdListener != null) {
                    final Drawable image = new ColorDrawable(Color.parseColor(data.getProperty("image_color", "#CCCCCC")));
                    AdLoader.this.contentAdListener.onContentAdLoaded(new NativeContentAd(headline,
                            data.getProperty("body", ""), Collections.<NativeAd.Image>singletonList(new NativeAd.Image() {
                                @Override
                                public Drawable getDrawable() {
                                    return image;
                                }
                            })));
                } else if (AdLoader.this.adListener != null) {
                    AdLoader.this.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {

        private NativeContentAd.OnContentAdLoadedListener contentAdListener;
        private AdListener adListener;

        public Builder(final Context context, final String adUnitId) {
        }

        /**
         * The stand-in serves no app install ads, so this listener never hears.
         */
        public Builder forAppInstallAd(final NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            return this;
        }

        public Builder forContentAd(final NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentAdListener = listener;
            return this;
        }

        public Builder withAdListener(final AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
