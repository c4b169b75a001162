/*
 * A list row that shows one ad unit either as a CPC card (small image, title, description) or as a
 * CPM full banner, chosen by the unit's bid type. The caller sets the unit and optionally the
 * where tag, then calls build after inflation has bound the views in onFinishInflate. A tap logs a
 * native ad tap tagged with where, then opens the landing page in the in-app web view or hands the
 * click to the unit.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

public class AdListCardView extends FrameLayout implements View.OnClickListener {
    private Unit adUnit;
    /**
     * Screen density captured at construction; it turns the 360 dp banner cap into pixels.
     */
    private float density;
    /**
     * Placement tag sent with tap events.
     */
    private String where = "home";

    @BindView(R.id.cpc_ad_card) CardView cpcAdCard;
    @BindView(R.id.cpc_ad_image) AppCompatImageView cpcAdImage;
    @BindView(R.id.cpc_ad_title) AppCompatTextView cpcAdTitle;
    @BindView(R.id.cpc_ad_description) AppCompatTextView cpcAdDescription;

    @BindView(R.id.cpm_ad_layout) RelativeLayout cpmAdLayout;
    @BindView(R.id.cpm_ad_image_wrap_layout) FrameLayout cpmAdImageWrapLayout;
    @BindView(R.id.cpm_ad_image) AppCompatImageView cpmAdImage;


    public AdListCardView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ) {
        super(context, attrs, defStyleAttr);
        density = context.getResources().getDisplayMetrics().density;
    }

    public AdListCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setAdUnit(Unit adUnit) {
        this.adUnit = adUnit;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void build() {
        if (adUnit != null) {
            // Both layouts are hidden first so a recycled row never keeps the layout of an earlier
            // unit.
            cpcAdCard.setVisibility(View.GONE);
            cpmAdLayout.setVisibility(View.GONE);
            // Only an exact "cpc" selects the card; every other bid type is drawn as a banner.
            if (adUnit.getBidType().equals("cpc")) {
                cpcAdCard.setVisibility(View.VISIBLE);
                // The small image is loaded without explicit size or layout params, unlike the
                // banner.
                ImageViewUpdater.updateImageView(getContext(), cpcAdImage, adUnit.getUrlImageSmall());
                cpcAdTitle.setText(adUnit.getTitle());
                cpcAdDescription.setText(adUnit.getDescription());
                // In the CPC layout only the card is clickable.
                cpcAdCard.setOnClickListener(this);
            } else {
                cpmAdLayout.setVisibility(View.VISIBLE);
                cpmAdImageWrapLayout.setOnClickListener(this);
                // The banner is the display width capped at 360 dp, with height at a 25:7 ratio.
                // For example, density 3.0 and a 1440 px display give min(1080, 1440) = 1080 px
                // wide and 1080 * 7 / 25 = 302 px high after integer division.
                int displayWidth = Util.getDisplayMetrics(getContext()).widthPixels;
                int maxWidth = (int) (density * 360);
                int bannerWidth = Math.min(maxWidth, displayWidth);
                int bannerHeight = bannerWidth * 7 / 25;
                FrameLayout.LayoutParams bannerLp = new FrameLayout.LayoutParams(bannerWidth, bannerHeight);
                // Centers the banner when the display is wider than the cap.
                bannerLp.gravity = Gravity.CENTER_HORIZONTAL;
                cpmAdImage.setLayoutParams(bannerLp);
                ImageViewUpdater.updateImageView(getContext(), cpmAdImage, adUnit.getUrlImageFullBanner());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // A null unit makes taps a no-op. Failures while logging the tap are printed and
        // swallowed, so navigation still happens.
        if (adUnit != null) {
            try {
                LogEventPublishController controller;
                controller = new LogEventPublishController(getContext());
                controller.publishNativeAdTapEvent(where, adUnit.getType(), null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (adUnit.isInAppWebView()) {
                Util.intentToWebViewActivity(getContext(), adUnit.getUrlLp());
            } else {
                adUnit.onClick(getContext());
            }
        }
    }
}
