/*
 * Assigns the four view fields of a BrandCellView from a source view and clears them on unbind.
 * The one-argument constructor treats the cell as its own source, and a second unbind throws.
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

public class BrandCellView_ViewBinding implements Unbinder {
  private BrandCellView target;

  @UiThread
  public BrandCellView_ViewBinding(BrandCellView target) {
    this(target, target);
  }

  @UiThread
  public BrandCellView_ViewBinding(BrandCellView target, View source) {
    this.target = target;

    target.brandName = Utils.findRequiredViewAsType(source, R.id.brand_name, "field 'brandName'", AppCompatTextView.class);
    target.brandNameJa = Utils.findRequiredViewAsType(source, R.id.brand_name_ja, "field 'brandNameJa'", AppCompatTextView.class);
    target.brandLikedIcon = Utils.findRequiredViewAsType(source, R.id.brand_liked_icon, "field 'brandLikedIcon'", AppCompatImageView.class);
    // A plain View lookup with no type check, since the field is a View; the id must still exist.
    target.bottomBorder = Utils.findRequiredView(source, R.id.border_bottom, "field 'bottomBorder'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BrandCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the null check above catches a repeated unbind.
    this.target = null;

    target.brandName = null;
    target.brandNameJa = null;
    target.brandLikedIcon = null;
    target.bottomBorder = null;
  }
}
