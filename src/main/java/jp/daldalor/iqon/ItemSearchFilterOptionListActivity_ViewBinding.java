/*
 * Connects ItemSearchFilterOptionListActivity to its layout: the toolbar, condition list, empty
 * text and loading views are looked up under one root and stored in the activity's fields. unbind
 * sets the same four fields back to null. Binding must come after the layout exists, and unbind
 * must come after binding and only once.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the four views of ItemSearchFilterOptionListActivity by id. A missing id or a view of
 * another type throws during binding.
 */
public class ItemSearchFilterOptionListActivity_ViewBinding implements Unbinder {
  private ItemSearchFilterOptionListActivity target;

  @UiThread
  public ItemSearchFilterOptionListActivity_ViewBinding(ItemSearchFilterOptionListActivity target) {
    // The window's decor view is the search root, so this works only after setContentView has
    // placed all four ids.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemSearchFilterOptionListActivity_ViewBinding(ItemSearchFilterOptionListActivity target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.conditionList = Utils.findRequiredViewAsType(source, R.id.item_search_filter_condition_list, "field 'conditionList'", ListView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.item_search_filter_option_list_empty_text, "field 'emptyText'", AppCompatTextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchFilterOptionListActivity target = this.target;
    // The first unbind clears target, so any later call throws instead of nulling the fields a
    // second time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.conditionList = null;
    target.emptyText = null;
    target.loading = null;
  }
}
