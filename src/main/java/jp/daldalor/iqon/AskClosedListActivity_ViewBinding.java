/*
 * Fills AskClosedListActivity's toolbar, list, empty view, empty message, loading overlay and
 * pull-to-refresh layout from a view tree. It then reads the unit margin and card elevation from
 * the resources of that tree's context. The one-argument constructor searches the activity's decor
 * view, so the layout must be in place first. unbind nulls the six view fields and leaves the two
 * pixel sizes set; a second unbind throws.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the six views and dimensions of AskClosedListActivity by id. A missing id or a view of
 * another type throws during binding.
 */
public class AskClosedListActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind, which uses a null here to reject a repeated call.
   */
  private AskClosedListActivity target;

  @UiThread
  public AskClosedListActivity_ViewBinding(AskClosedListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AskClosedListActivity_ViewBinding(AskClosedListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", AppCompatTextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);

    // Resources come from the source view's context, so a custom root passed to the two-argument
    // constructor resolves the dimensions through its own context.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Dimensions are read as whole pixels.
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
  }

  @Override
  @CallSuper
  public void unbind() {
    AskClosedListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the reference before the fields means any later unbind fails the check above.
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.emptyView = null;
    target.emptyMessage = null;
    target.loading = null;
    target.swipeRefreshLayout = null;
  }
}
