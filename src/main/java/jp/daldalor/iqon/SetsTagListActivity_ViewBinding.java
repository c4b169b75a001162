/*
 * Connects SetsTagListActivity to its layout. It stores five views in the activity's fields and
 * reads cardElevation and unitMargin from the resources of the source view's context. unbind nulls
 * only the view fields, so the two dimensions keep their values. The one-argument constructor
 * searches the activity window's decor view, so the content view must be set before binding.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.EmptyView;

/**
 * Binds the five views and dimensions of SetsTagListActivity by id. A missing id or a view of
 * another type throws during binding.
 */
public class SetsTagListActivity_ViewBinding implements Unbinder {
  private SetsTagListActivity target;

  @UiThread
  public SetsTagListActivity_ViewBinding(SetsTagListActivity target) {
    // The decor view is the root for every lookup, so each of the five ids must already be in the
    // set layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetsTagListActivity_ViewBinding(SetsTagListActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", EmptyView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);

    // Sizes come from the source view's context and its density; for example, a 4dp margin at
    // density 2.0 gives 8 pixels.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Dimensions are read as whole pixels.
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetsTagListActivity target = this.target;
    // Once target is null, any further unbind throws here, so the bindings are released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.emptyView = null;
    target.toolbar = null;
    target.loading = null;
  }
}
