/*
 * Fills the toolbar, list and empty-text fields of ItemSearchConditionsListActivity from a view
 * tree and clears them in unbind, which may run only once.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the three views of ItemSearchConditionsListActivity by id. A missing id or a view of
 * another type throws during binding.
 */
public class ItemSearchConditionsListActivity_ViewBinding implements Unbinder {
  private ItemSearchConditionsListActivity target;

  @UiThread
  public ItemSearchConditionsListActivity_ViewBinding(ItemSearchConditionsListActivity target) {
    // Because the decor view is used, setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemSearchConditionsListActivity_ViewBinding(ItemSearchConditionsListActivity target, View source) {
    this.target = target;

    // The lookups run in order and a failure throws at once, so the fields after a missing view
    // stay unset.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.item_search_conditions_empty_text, "field 'emptyText'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchConditionsListActivity target = this.target;
    // The first unbind nulls target, so a second call fails here instead of touching the activity.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.emptyText = null;
  }
}
