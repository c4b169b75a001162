/*
 * Assigns AdGridCardView's annotated view fields from views found by resource id inside a source
 * view, and clears them again on unbind. Each lookup uses Butter Knife's findRequiredViewAsType
 * with a description naming the field, and it fails when a view is missing or has the wrong type.
 * unbind nulls every field and can succeed only once.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class AdGridCardView_ViewBinding implements Unbinder {
    private AdGridCardView target;

    @UiThread
    public AdGridCardView_ViewBinding(AdGridCardView target) {
        // The card serves as its own source view, matching ButterKnife.bind(this) in
        // onFinishInflate.
        this(target, target);
    }

    @UiThread
    public AdGridCardView_ViewBinding(AdGridCardView target, View source) {
        this.target = target;

        target.cpcAdCard = Utils.findRequiredViewAsType(source, R.id.cpc_ad_card, "field 'cpcAdCard'", CardView.class);
        target.cpcAdImage = Utils.findRequiredViewAsType(source, R.id.cpc_ad_image, "field 'cpcAdImage'", AppCompatImageView.class);
        target.cpcAdItemButton = Utils.findRequiredViewAsType(source, R.id.cpc_ad_item_button, "field 'cpcAdItemButton'", AppCompatImageView.class);
        target.cpcAdTitle = Utils.findRequiredViewAsType(source, R.id.cpc_ad_title, "field 'cpcAdTitle'", AppCompatTextView.class);

        target.cpmAdLayout = Utils.findRequiredViewAsType(source, R.id.cpm_ad_layout, "field 'cpmAdLayout'", FrameLayout.class);
        target.cpmAdImageWrapLayout = Utils.findRequiredViewAsType(source, R.id.cpm_ad_image_wrap_layout, "field 'cpmAdImageWrapLayout'", FrameLayout.class);
        target.cpmAdImage = Utils.findRequiredViewAsType(source, R.id.cpm_ad_image, "field 'cpmAdImage'", AppCompatImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AdGridCardView target = this.target;
        // target is nulled right after this check, so a second unbind throws IllegalStateException
        // instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cpcAdCard = null;
        target.cpcAdImage = null;
        target.cpcAdItemButton = null;
        target.cpcAdTitle = null;

        target.cpmAdLayout = null;
        target.cpmAdImageWrapLayout = null;
        target.cpmAdImage = null;
    }
}
