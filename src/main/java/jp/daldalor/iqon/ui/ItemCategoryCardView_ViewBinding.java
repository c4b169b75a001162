/*
 * ButterKnife binding for ItemCategoryCardView. The constructor looks up the required table view
 * and reads the margin dimension in pixels into the target's fields. unbind clears the view
 * reference and may run only once; a second call throws IllegalStateException.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TableLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class ItemCategoryCardView_ViewBinding implements Unbinder {
  private ItemCategoryCardView target;

  @UiThread
  public ItemCategoryCardView_ViewBinding(ItemCategoryCardView target) {
    // Uses the card itself as the view tree to search.
    this(target, target);
  }

  @UiThread
  public ItemCategoryCardView_ViewBinding(ItemCategoryCardView target, View source) {
    this.target = target;

    target.tableLayout = Utils.findRequiredViewAsType(source, R.id.table_layout, "field 'tableLayout'", TableLayout.class);

    Context context = source.getContext();
    // Stored in pixels, which is the unit build uses to subtract it from the screen width.
    target.unitMargin = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemCategoryCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tableLayout = null;
  }
}
