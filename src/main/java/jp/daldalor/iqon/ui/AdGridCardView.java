/*
 * A grid cell that shows one ad unit either as a CPC card (square image, title, item button) or as
 * a CPM vertical banner, chosen by the unit's bid type. The caller sets the unit, and optionally
 * the image width and the where tag, then calls build. Views are bound in onFinishInflate, so
 * build works only on an inflated view; only XML constructors exist. A tap on either layout logs a
 * native ad tap tagged with where. It then opens the landing page in the in-app web view or hands
 * the click to the unit.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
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

public class AdGridCardView extends FrameLayout implements View.OnClickListener{
    /**
     * Pixel size of the square CPC image. It defaults to 152 dp, for example 304 px at density
     * 2.0, and setImageWidth can override it before build.
     */
    private int imageWidth;
    private Unit adUnit;
    /**
     * Placement tag sent with tap events.
     */
    private String where = "item";

    @BindView(R.id.cpc_ad_card) CardView cpcAdCard;
    @BindView(R.id.cpc_ad_image) AppCompatImageView cpcAdImage;
    @BindView(R.id.cpc_ad_item_button) AppCompatImageView cpcAdItemButton;
    @BindView(R.id.cpc_ad_title) AppCompatTextView cpcAdTitle;

    @BindView(R.id.cpm_ad_layout) FrameLayout cpmAdLayout;
    @BindView(R.id.cpm_ad_image_wrap_layout) FrameLayout cpmAdImageWrapLayout;
    @BindView(R.id.cpm_ad_image) AppCompatImageView cpmAdImage;

    public AdGridCardView(
            Context context,
            AttributeSet attrs,
            int defStyleAttr
    ){
        super(context, attrs, defStyleAttr);
        final float density = context.getResources().getDisplayMetrics().density;
        imageWidth = (int) (density * 152);
    }

    public AdGridCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the fields once the child views exist; before this the view fields are null.
        ButterKnife.bind(this);
    }

    public void setAdUnit(Unit adUnit) {
        this.adUnit = adUnit;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setWhere(String where) {
        this.where = where;
    }

    public void build(){
        // Without a unit, build does nothing and leaves the current visibility unchanged.
        if(adUnit != null){
            // Both layouts are hidden first so a recycled view never keeps the layout of an
            // earlier unit.
            cpcAdCard.setVisibility(View.GONE);
            cpmAdLayout.setVisibility(View.GONE);
            // Only an exact "cpc" selects the card; every other bid type is drawn as a CPM banner.
            if (adUnit.getBidType().equals("cpc")) {
                cpcAdCard.setVisibility(View.VISIBLE);
                // Width and height both use imageWidth, and the same size is passed to the image
                // loader.
                cpcAdImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
                ImageViewUpdater.updateImageView(getContext(), cpcAdImage, adUnit.getUrlImageBig(), imageWidth, imageWidth);
                cpcAdTitle.setText(adUnit.getTitle());
                // The button and the card share this listener, so a tap on either behaves the
                // same.
                cpcAdItemButton.setOnClickListener(this);
                cpcAdCard.setOnClickListener(this);
            } else {
                cpmAdLayout.setVisibility(View.VISIBLE);
                cpmAdImageWrapLayout.setOnClickListener(this);
                ImageViewUpdater.updateImageView(getContext(), cpmAdImage, adUnit.getUrlImageVerticalBanner());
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
