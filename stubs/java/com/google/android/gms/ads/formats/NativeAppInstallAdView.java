// Stand-in for Google Play services ads (com.google.android.gms.ads): an ad service that can't run here.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the views that show a native ad's parts, and the ad they show.
 */
public class NativeAppInstallAdView extends FrameLayout {

    private View iconView;
    private View headlineView;
    private View bodyView;
    private NativeAd nativeAd;

    public NativeAppInstallAdView(final Context context) {
        super(context);
    }

    public NativeAppInstallAdView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAppInstallAdView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public View getIconView() {
        return this.iconView;
    }

    public void setIconView(final View view) {
        this.iconView = view;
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
