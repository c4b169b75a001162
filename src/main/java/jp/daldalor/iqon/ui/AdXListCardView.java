/*
 * Shows one Google native ad inside a list card, either an app-install ad or a content ad. The
 * child views are bound by ButterKnife once inflation ends. Callers then pass an ad through one of
 * the setters and call build. build hides both ad layouts, then reveals and fills only the one
 * matching the stored ad. Each bind step registers the image, title and body views with the ad
 * view, fills them, and hands the ad over last.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;

import java.util.List;

import jp.daldalor.iqon.R;

public class AdXListCardView extends CardView {

    @BindView(R.id.native_app_install_ad_view) NativeAppInstallAdView nativeAppInstallAdView;
    @BindView(R.id.app_install_ad_image) ImageView appInstallAdImage;
    @BindView(R.id.app_install_ad_title) TextView appInstallAdTitle;
    @BindView(R.id.app_install_ad_description) TextView appInstallAdDescription;

    @BindView(R.id.native_content_ad_view) NativeContentAdView nativeContentAdView;
    @BindView(R.id.content_ad_image) ImageView contentAdImage;
    @BindView(R.id.content_ad_title) TextView contentAdTitle;
    @BindView(R.id.content_ad_description) TextView contentAdDescription;

    /**
     * At most one ad is shown. If both fields are set, build picks the app-install ad, because
     * neither setter clears the other field.
     */
    private NativeAppInstallAd nativeAppInstallAd;
    private NativeContentAd nativeContentAd;

    public AdXListCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AdXListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Fills the @BindView fields. build and both bind methods depend on this and would meet
        // null views if called before inflation finishes.
        ButterKnife.bind(this);
    }

    public void setNativeAppInstallAd(NativeAppInstallAd nativeAppInstallAd) {
        this.nativeAppInstallAd = nativeAppInstallAd;
    }

    public void setNativeContentAd(NativeContentAd nativeContentAd) {
        this.nativeContentAd = nativeContentAd;
    }

    /**
     * Both ad layouts are reset to GONE first, so a reused card never keeps showing the other kind
     * of layout. With no ad set at all, the card stays visible but both layouts remain hidden.
     */
    public void build() {
        setVisibility(VISIBLE);
        nativeAppInstallAdView.setVisibility(GONE);
        nativeContentAdView.setVisibility(GONE);

        if (nativeAppInstallAd != null) {
            bindAppInstallAd();
        } else if (nativeContentAd != null) {
            bindContentAd();
        }
    }

    private void bindAppInstallAd() {
        nativeAppInstallAdView.setVisibility(VISIBLE);
        // Registering the asset views tells the ad view which children hold the icon, headline and
        // body. The casts below read these same views back, so they always match the types bound
        // here.
        nativeAppInstallAdView.setIconView(appInstallAdImage);
        nativeAppInstallAdView.setHeadlineView(appInstallAdTitle);
        nativeAppInstallAdView.setBodyView(appInstallAdDescription);
        ((ImageView) nativeAppInstallAdView.getIconView()).setImageDrawable(nativeAppInstallAd.getIcon().getDrawable());
        ((TextView) nativeAppInstallAdView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) nativeAppInstallAdView.getBodyView()).setText(nativeAppInstallAd.getBody());
        // The ad is attached only after every asset view has been registered and filled.
        nativeAppInstallAdView.setNativeAd(nativeAppInstallAd);
    }

    private void bindContentAd() {
        nativeContentAdView.setVisibility(VISIBLE);
        nativeContentAdView.setImageView(contentAdImage);
        nativeContentAdView.setHeadlineView(contentAdTitle);
        nativeContentAdView.setBodyView(contentAdDescription);
        // Content ads take their picture from an image list rather than a single icon.
        List<NativeAd.Image> images = nativeContentAd.getImages();
        // A content ad may carry no images. The image view is then cleared. Only the first image
        // is ever shown.
        if (images.size() > 0) {
            ((ImageView) nativeContentAdView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        } else {
            ((ImageView) nativeContentAdView.getImageView()).setImageDrawable(null);
        }
        ((TextView) nativeContentAdView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) nativeContentAdView.getBodyView()).setText(nativeContentAd.getBody());
        // As on the app-install path, the ad is handed over only after its views are set and
        // filled.
        nativeContentAdView.setNativeAd(nativeContentAd);
    }
}
