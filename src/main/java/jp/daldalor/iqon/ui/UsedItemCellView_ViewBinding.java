/*
 * ButterKnife binding for UsedItemCellView. The constructor looks up each required child view by
 * id and assigns it to the matching field, and unbind clears those fields.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class UsedItemCellView_ViewBinding implements Unbinder {
  private UsedItemCellView target;

  @UiThread
  public UsedItemCellView_ViewBinding(UsedItemCellView target) {
    // The single-argument form searches the target's own view tree.
    this(target, target);
  }

  @UiThread
  public UsedItemCellView_ViewBinding(UsedItemCellView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view has a different type; the quoted field
    // name is used in that error.
    target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", AppCompatImageView.class);
    target.brandText = Utils.findRequiredViewAsType(source, R.id.brand_text, "field 'brandText'", AppCompatTextView.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title_text, "field 'titleText'", AppCompatTextView.class);
    target.likeCountText = Utils.findRequiredViewAsType(source, R.id.like_count_text, "field 'likeCountText'", AppCompatTextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceText'", AppCompatTextView.class);
    target.discountRateText = Utils.findRequiredViewAsType(source, R.id.discount_rate_text, "field 'discountRateText'", AppCompatTextView.class);
    target.borderBottom = Utils.findRequiredView(source, R.id.border_bottom, "field 'borderBottom'");
  }

  @Override
  @CallSuper
  public void unbind() {
    UsedItemCellView target = this.target;
    // unbind can run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first is what makes a later unbind call throw.
    this.target = null;

    target.itemImage = null;
    target.brandText = null;
    target.titleText = null;
    target.likeCountText = null;
    target.priceText = null;
    target.discountRateText = null;
    target.borderBottom = null;
  }
}
