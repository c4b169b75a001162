/*
 * Binds the category label and item container of an ItemRankingCategoryCardView into its fields
 * and clears them again on unbind. Construction fails if either id is missing from the source view
 * or has another type. unbind may be called only once.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class ItemRankingCategoryCardView_ViewBinding implements Unbinder {
  private ItemRankingCategoryCardView target;

  @UiThread
  public ItemRankingCategoryCardView_ViewBinding(ItemRankingCategoryCardView target) {
    // The card view itself is used as the source its children are looked up in.
    this(target, target);
  }

  @UiThread
  public ItemRankingCategoryCardView_ViewBinding(ItemRankingCategoryCardView target, View source) {
    this.target = target;

    target.categoryLabel = Utils.findRequiredViewAsType(source, R.id.category_label, "field 'categoryLabel'", SinkLabelView.class);
    target.itemContainer = Utils.findRequiredViewAsType(source, R.id.item_container, "field 'itemContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemRankingCategoryCardView target = this.target;
    // A repeated unbind throws, because target was set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryLabel = null;
    target.itemContainer = null;
  }
}
