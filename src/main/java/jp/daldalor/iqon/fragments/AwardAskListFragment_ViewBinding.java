/*
 * Assigns the fragment's list, refresh, loading and empty-state views and two pixel dimensions
 * when built from the fragment and its inflated root view, then clears the view fields in unbind.
 * The constructor needs the root view to exist already. unbind may run at most once; afterwards
 * the view fields are null while the dimension fields keep their values.
 */
package jp.daldalor.iqon.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the six views and dimensions of AwardAskListFragment by id. A missing id or a view of
 * another type throws during binding.
 */
public class AwardAskListFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment; null after unbind.
   */
  private AwardAskListFragment target;

  /**
   * There is no one-argument constructor here, so the caller passes the fragment's inflated view
   * as source.
   */
  @UiThread
  public AwardAskListFragment_ViewBinding(AwardAskListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", AppCompatImageView.class);
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", AppCompatTextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Dimensions are read as whole pixels.
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
  }

  @Override
  @CallSuper
  public void unbind() {
    AwardAskListFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind throws even if clearing the fields below
    // fails.
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.loading = null;
    target.emptyView = null;
    target.emptyImage = null;
    target.emptyMessage = null;
  }
}
