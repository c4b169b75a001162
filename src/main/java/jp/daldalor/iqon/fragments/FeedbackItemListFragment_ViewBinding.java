/*
 * Binds five views of a fragment's layout to the fragment's fields by id: a swipe-refresh
 * container, a list and three layouts. Unbind sets all five back to null. No resources are read
 * and no listeners are set, so unbinding only drops the view references.
 */
package jp.daldalor.iqon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the five views of FeedbackItemListFragment by id. A missing id or a view of another type
 * throws during binding.
 */
public class FeedbackItemListFragment_ViewBinding implements Unbinder {
  private FeedbackItemListFragment target;

  @UiThread
  public FeedbackItemListFragment_ViewBinding(FeedbackItemListFragment target, View source) {
    this.target = target;

    // Each expected class is checked against the view that is found, so a layout that swaps in
    // another widget class fails here rather than at first use.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list_view, "field 'listView'", ListView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.emptyViewContainer = Utils.findRequiredViewAsType(source, R.id.empty_view_container, "field 'emptyViewContainer'", FrameLayout.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackItemListFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After these lines the fragment holds none of the views found above, so code that runs later
    // must treat these fields as possibly null.
    target.swipeRefreshLayout = null;
    target.listView = null;
    target.loading = null;
    target.emptyViewContainer = null;
    target.errorLayout = null;
  }
}
