/*
 * Finds the card's brand label and item container under a root view and assigns them to the card's
 * fields. unbind() nulls both fields and may be called only once.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class LikeBrandItemSummaryCardView_ViewBinding implements Unbinder {
  private LikeBrandItemSummaryCardView target;

  @UiThread
  public LikeBrandItemSummaryCardView_ViewBinding(LikeBrandItemSummaryCardView target) {
    // Uses the card itself as the root, so both ids are searched within its own children.
    this(target, target);
  }

  @UiThread
  public LikeBrandItemSummaryCardView_ViewBinding(LikeBrandItemSummaryCardView target, View source) {
    this.target = target;

    // Throws IllegalStateException if either id is missing or has the wrong type.
    target.brandNameLabel = Utils.findRequiredViewAsType(source, R.id.brand_name_label, "field 'brandNameLabel'", SinkLabelView.class);
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'itemContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LikeBrandItemSummaryCardView target = this.target;
    // A null target means unbind() already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.brandNameLabel = null;
    target.itemContainer = null;
  }
}
