/*
 * ButterKnife binding for ItemCellView. The constructor looks up each of the seven required child
 * views by id, casts it to its field type, and stores it in the target. unbind nulls those fields
 * and the target reference, so a second call throws IllegalStateException. Binding with the cell
 * itself as source means the views must sit inside the cell's own inflated layout.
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

public class ItemCellView_ViewBinding implements Unbinder {
  private ItemCellView target;

  @UiThread
  public ItemCellView_ViewBinding(ItemCellView target) {
    // Searches the cell's own view tree for the bound children.
    this(target, target);
  }

  @UiThread
  public ItemCellView_ViewBinding(ItemCellView target, View source) {
    this.target = target;

    // The description string names the field in the error raised when a required view is missing
    // or has the wrong type.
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
    ItemCellView target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
