/*
 * Finds six views in a fragment's layout by id and stores them in the fragment's fields, then
 * reads four dimension resources into int fields. Five of the lookups check the view's class, and
 * the border view is taken as a plain View with no class check. Unbind nulls all six view fields
 * and leaves the ints set.
 */
package jp.daldalor.iqon.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the six views and dimensions of HomeForYouListFragment by id. A missing id or a view of
 * another type throws during binding.
 */
public class HomeForYouListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind. A null here makes unbind throw.
   */
  private HomeForYouListFragment target;

  @UiThread
  public HomeForYouListFragment_ViewBinding(HomeForYouListFragment target, View source) {
    this.target = target;

    // The lookups run in order, and a throw leaves the fields above it assigned.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", AppCompatImageView.class);
    // No class is given here, so any widget with this id is accepted.
    target.emptyImageBottomBorder = Utils.findRequiredView(source, R.id.empty_image_bottom_border, "field 'emptyImageBottomBorder'");

    // These reads follow the lookups, so they are skipped whenever a view is missing.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Dimensions are read as whole pixels.
    target.homeListRefreshOffsetStart = res.getDimensionPixelSize(R.dimen.home_list_refresh_offset_start);
    target.homeListRefreshOffsetEnd = res.getDimensionPixelSize(R.dimen.home_list_refresh_offset_end);
    // For example, 8dp at density 2.0 stores 16, and 0.2dp at density 1.0 stores 1 rather than 0.
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeForYouListFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.loading = null;
    target.emptyView = null;
    target.emptyImage = null;
    target.emptyImageBottomBorder = null;
  }
}
