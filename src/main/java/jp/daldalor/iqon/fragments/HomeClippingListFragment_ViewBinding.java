/*
 * Binds three views of a fragment's layout to its fields by id and reads four dimension resources
 * into int fields of the same fragment. Unbind clears only the three view fields and leaves the
 * ints as they were read.
 */
package jp.daldalor.iqon.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the three views and dimensions of HomeClippingListFragment by id. A missing id or a view of
 * another type throws during binding.
 */
public class HomeClippingListFragment_ViewBinding implements Unbinder {
  /**
   * Kept between construction and unbind. Unbind reads it once and then sets it to null.
   */
  private HomeClippingListFragment target;

  @UiThread
  public HomeClippingListFragment_ViewBinding(HomeClippingListFragment target, View source) {
    this.target = target;

    // A failed lookup throws out of the constructor, so the caller gets no binding to unbind.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);

    // These reads come after the view lookups, so they run only if all three views were found.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Dimensions are read as whole pixels.
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
    // At density 3.0, a value of 2.5dp gives 7.5, which rounds to 8.
    target.homeListRefreshOffsetStart = res.getDimensionPixelSize(R.dimen.home_list_refresh_offset_start);
    target.homeListRefreshOffsetEnd = res.getDimensionPixelSize(R.dimen.home_list_refresh_offset_end);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeClippingListFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
