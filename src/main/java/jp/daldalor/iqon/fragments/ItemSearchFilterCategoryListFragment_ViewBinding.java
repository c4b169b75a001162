/*
 * Connects the fragment's conditionList field to the ListView in the given source view and clears
 * it again on unbind. The constructor stores the target, and unbind works only once: it nulls the
 * target, so a second call throws IllegalStateException.
 */
package jp.daldalor.iqon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class ItemSearchFilterCategoryListFragment_ViewBinding implements Unbinder {
  private ItemSearchFilterCategoryListFragment target;

  @UiThread
  public ItemSearchFilterCategoryListFragment_ViewBinding(ItemSearchFilterCategoryListFragment target, View source) {
    this.target = target;

    // The quoted field description goes into the error that findRequiredViewAsType raises when the
    // view is missing or has another type.
    target.conditionList = Utils.findRequiredViewAsType(source, R.id.item_search_filter_condition_list, "field 'conditionList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchFilterCategoryListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.conditionList = null;
  }
}
