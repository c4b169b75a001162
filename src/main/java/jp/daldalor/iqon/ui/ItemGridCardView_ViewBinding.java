/*
 * Binds the child views of an ItemGridCardView card layout into that view's fields and later
 * clears them. Each lookup is required, so construction fails if any of the seven ids is missing
 * from the source view or has another type. The binding keeps its target until unbind, which may
 * be called only once.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class ItemGridCardView_ViewBinding implements Unbinder {
  private ItemGridCardView target;

  @UiThread
  public ItemGridCardView_ViewBinding(ItemGridCardView target) {
    // With no separate source, the card view itself is searched for its child views.
    this(target, target);
  }

  @UiThread
  public ItemGridCardView_ViewBinding(ItemGridCardView target, View source) {
    this.target = target;

    // Each lookup throws if the id cannot be found under source, or if it is bound to a view of
    // another class.
    target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", ImageView.class);
    target.likeButton = Utils.findRequiredViewAsType(source, R.id.like_button, "field 'likeButton'", ImageView.class);
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'likeCount'", AppCompatTextView.class);
    target.brandName = Utils.findRequiredViewAsType(source, R.id.brand_name, "field 'brandName'", AppCompatTextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceText'", AppCompatTextView.class);
    target.discountRate = Utils.findRequiredViewAsType(source, R.id.discount_rate, "field 'discountRate'", AppCompatTextView.class);
    target.rankingImage = Utils.findRequiredViewAsType(source, R.id.ranking_image, "field 'rankingImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemGridCardView target = this.target;
    // A second unbind finds target already null and throws, so bindings are cleared at most once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is cleared before the fields so that any later call is treated as a repeat.
    this.target = null;

    target.itemImage = null;
    target.likeButton = null;
    target.likeCount = null;
    target.brandName = null;
    target.priceText = null;
    target.discountRate = null;
    target.rankingImage = null;
  }
}
