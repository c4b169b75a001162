/*
 * Assigns AdListCardView's annotated view fields from views found by resource id inside a source
 * view, and clears them on unbind. Each lookup uses Butter Knife's findRequiredViewAsType with a
 * description naming the field, and it fails when a view is missing or has the wrong type. unbind
 * nulls every field and can succeed only once.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class AdListCardView_ViewBinding implements Unbinder {
    private AdListCardView target;

    @UiThread
    public AdListCardView_ViewBinding(AdListCardView target) {
        // The card serves as its own source view, matching ButterKnife.bind(this) in
        // onFinishInflate.
        this(target, target);
    }

    @UiThread
    public AdListCardView_ViewBinding(AdListCardView target, View source) {
        this.target = target;

        target.cpcAdCard = Utils.findRequiredViewAsType(source, R.id.cpc_ad_card, "field 'cpcAdCard'", CardView.class);
        target.cpcAdImage = Utils.findRequiredViewAsType(source, R.id.cpc_ad_image, "field 'cpcAdImage'", AppCompatImageView.class);
        target.cpcAdTitle = Utils.findRequiredViewAsType(source, R.id.cpc_ad_title, "field 'cpcAdTitle'", AppCompatTextView.class);
        target.cpcAdDescription = Utils.findRequiredViewAsType(source, R.id.cpc_ad_description, "field 'cpcAdDescription'", AppCompatTextView.class);

        // Looked up as RelativeLayout to match this card's field type, whereas the grid card uses
        // FrameLayout for the same id.
        target.cpmAdLayout = Utils.findRequiredViewAsType(source, R.id.cpm_ad_layout, "field 'cpmAdLayout'", RelativeLayout.class);
        target.cpmAdImageWrapLayout = Utils.findRequiredViewAsType(source, R.id.cpm_ad_image_wrap_layout, "field 'cpmAdImageWrapLayout'", FrameLayout.class);
        target.cpmAdImage = Utils.findRequiredViewAsType(source, R.id.cpm_ad_image, "field 'cpmAdImage'", AppCompatImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        AdListCardView target = this.target;
        // target is nulled right after this check, so a second unbind throws IllegalStateException
        // instead of clearing the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cpcAdCard = null;
        target.cpcAdImage = null;
        target.cpcAdTitle = null;
        target.cpcAdDescription = null;

        target.cpmAdLayout = null;
        target.cpmAdImageWrapLayout = null;
        target.cpmAdImage = null;
    }
}
