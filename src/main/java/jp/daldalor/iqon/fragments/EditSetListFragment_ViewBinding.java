/*
 * Sets the fragment's loading, empty-state, refresh and list fields from its inflated view tree
 * and reads one dimension from the resources of that tree's context. unbind sets only the view
 * fields back to null and may run once per binding.
 */
package jp.daldalor.iqon.fragments;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the five views and dimension of EditSetListFragment by id. A missing id or a view of
 * another type throws during binding.
 */
public class EditSetListFragment_ViewBinding implements Unbinder {
  private EditSetListFragment target;

  @UiThread
  public EditSetListFragment_ViewBinding(EditSetListFragment target, View source) {
    this.target = target;

    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", AppCompatTextView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);

    // The source view's context resolves the dimension, so the size follows that context's
    // configuration, such as screen density.
    Context context = source.getContext();
    // unitMargin is a plain int, so unbind leaves it as it is; getDimensionPixelSize rounds to
    // whole pixels, keeping a nonzero size at least one pixel.
    target.unitMargin = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditSetListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading = null;
    target.emptyView = null;
    target.emptyMessage = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
  }
}
