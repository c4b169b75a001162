/*
 * Connects UserPreferenceCoverSetsListActivity to its layout. It stores five views in the
 * activity's fields and reads unitMargin from the resources of the source view's context. unbind
 * sets the five view fields back to null and leaves unitMargin as read. The one-argument
 * constructor searches the activity window's decor view, so the layout must be set first.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the five views and dimension of UserPreferenceCoverSetsListActivity by id. A missing id or
 * a view of another type throws during binding.
 */
public class UserPreferenceCoverSetsListActivity_ViewBinding implements Unbinder {
  private UserPreferenceCoverSetsListActivity target;

  @UiThread
  public UserPreferenceCoverSetsListActivity_ViewBinding(UserPreferenceCoverSetsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPreferenceCoverSetsListActivity_ViewBinding(UserPreferenceCoverSetsListActivity target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    // Here the view under empty_view must be a RelativeLayout, while LikeStoreListActivity and the
    // Sets screens bind an EmptyView under the same id; a mismatch throws.
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);

    Context context = source.getContext();
    // Only this one dimension is read, as whole pixels, so there is no cardElevation on this
    // screen; a 4dp margin at density 2.0 gives 8.
    target.unitMargin = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPreferenceCoverSetsListActivity target = this.target;
    // target is cleared first, so calling unbind twice throws at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.loading = null;
    target.emptyView = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
  }
}
