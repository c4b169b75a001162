/*
 * Binds the four views of an AskLikeItemGridCardView layout to the card's fields with ButterKnife,
 * and clears them on unbind.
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

public class AskLikeItemGridCardView_ViewBinding implements Unbinder {
  private AskLikeItemGridCardView target;

  @UiThread
  public AskLikeItemGridCardView_ViewBinding(AskLikeItemGridCardView target) {
    this(target, target);
  }

  /**
   * All four ids are required under the source view, and each found view must match the declared
   * type or binding throws.
   */
  @UiThread
  public AskLikeItemGridCardView_ViewBinding(AskLikeItemGridCardView target, View source) {
    this.target = target;

    target.itemImage = Utils.findRequiredViewAsType(source, R.id.item_image, "field 'itemImage'", ImageView.class);
    target.brandName = Utils.findRequiredViewAsType(source, R.id.brand_name, "field 'brandName'", AppCompatTextView.class);
    target.priceText = Utils.findRequiredViewAsType(source, R.id.price_text, "field 'priceText'", AppCompatTextView.class);
    target.discountRate = Utils.findRequiredViewAsType(source, R.id.discount_rate, "field 'discountRate'", AppCompatTextView.class);
  }

  /**
   * May run only once; a second call throws because the target was already set to null.
   */
  @Override
  @CallSuper
  public void unbind() {
    AskLikeItemGridCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemImage = null;
    target.brandName = null;
    target.priceText = null;
    target.discountRate = null;
  }
}
