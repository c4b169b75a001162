/*
 * Finds four views in a fragment's layout by id, one of them the app's EmptyView class, and writes
 * them into the fragment's fields. It then reads two dimension resources into int fields. Unbind
 * nulls the four view fields and keeps both ints.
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
import jp.daldalor.iqon.ui.EmptyView;

/**
 * Binds the four views and dimensions of HomeFriendItemListFragment by id. A missing id or a view
 * of another type throws during binding.
 */
public class HomeFriendItemListFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment only until unbind, which clears it so that a repeat call fails.
   */
  private HomeFriendItemListFragment target;

  @UiThread
  public HomeFriendItemListFragment_ViewBinding(HomeFriendItemListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    // The class check here expects the app's own EmptyView, so a plain layout with this id fails
    // the bind.
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", EmptyView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);

    // The view's context supplies the resources, so the pixel sizes follow its density.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Dimensions are read as whole pixels.
    target.homeListRefreshOffsetStart = res.getDimensionPixelSize(R.dimen.home_list_refresh_offset_start);
    // For example, a value of 10dp at density 1.5 gives 15.
    target.homeListRefreshOffsetEnd = res.getDimensionPixelSize(R.dimen.home_list_refresh_offset_end);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFriendItemListFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.emptyView = null;
    target.loading = null;
  }
}
