// Stand-in for Google Play services ads (com.google.android.gms.ads): an ad service that can't run here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the views that show a native ad's parts, and the ad they show.
 */
public class NativeContentAdView extends FrameLayout {

    private View imageView;
    private View headlineView;
    private View bodyView;
    private NativeAd nativeAd;

    public NativeContentAdView(final Context context) {
        super(context);
    }

    public NativeContentAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeContentAdView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getImageView() {
        return this.imageView;
    }

    public void setImageView(final View view) {
        this.imageView = view;
    }

    public View getHeadlineView() {
        return this.headlineView;
    }

    public void setHeadlineView(final View view) {
        this.headlineView = view;
    }

    public View getBodyView() {
        return this.bodyView;
    }

    public void setBodyView(final View view) {
        this.bodyView = view;
    }

    public void setNativeAd(final NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
