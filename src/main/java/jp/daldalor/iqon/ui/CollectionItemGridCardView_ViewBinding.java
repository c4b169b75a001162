/*
 * Connects the grid card's seven child views to its package-visible fields by resource id, and
 * clears them again on unbind. ButterKnife.bind on the card creates it with the card as the search
 * root. After unbind, the card's build methods would find those fields null.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class CollectionItemGridCardView_ViewBinding implements Unbinder {
    private CollectionItemGridCardView target;

    @UiThread
    public CollectionItemGridCardView_ViewBinding(CollectionItemGridCardView target) {
        // The card is used both as the target and as the root view searched for the ids.
        this(target, target);
    }

    @UiThread
    public CollectionItemGridCardView_ViewBinding(CollectionItemGridCardView target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an exception when the id is missing under source or
        // the view has another type; the quoted field name is used in that error message.
        target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", ImageView.class);
        target.likeButton = Utils.findRequiredViewAsType(source, R.id.like_button, "field 'likeButton'", ImageView.class);
        target.likeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'likeCount'", AppCompatTextView.class);
        target.brandName = Utils.findRequiredViewAsType(source, R.id.brand_name, "field 'brandName'", AppCompatTextView.class);
        target.priceText = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceText'", AppCompatTextView.class);
        target.discountRate = Utils.findRequiredViewAsType(source, R.id.discount_rate, "field 'discountRate'", AppCompatTextView.class);
        target.checkBox = Utils.findRequiredViewAsType(source, R.id.check_box, "field 'checkBox'", AppCompatImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Unbind works once: the target reference is cleared before the fields are, and a second
        // call throws IllegalStateException.
        CollectionItemGridCardView target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.itemImage = null;
        target.likeButton = null;
        target.likeCount = null;
        target.brandName = null;
        target.priceText = null;
        target.discountRate = null;
        target.checkBox = null;
    }
}
