/*
 * Binds AskFindListActivity's toolbar, pull-to-refresh layout, list, loading overlay, empty view,
 * empty message and floating action button from a view tree. Taps on that button are routed to the
 * activity's onClickBottomButton. It also reads card elevation and unit margin in pixels. unbind
 * nulls the seven view fields, detaches the click listener from the kept button view and drops
 * that reference; the two pixel sizes stay set.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the seven views, dimensions and click of AskFindListActivity by id. A missing id or a view
 * of another type throws during binding.
 */
public class AskFindListActivity_ViewBinding implements Unbinder {
  private AskFindListActivity target;

  /**
   * The button that carries the click listener, kept so unbind can remove it; the listener
   * captures the activity.
   */
  private View view2131296637;

  @UiThread
  public AskFindListActivity_ViewBinding(AskFindListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AskFindListActivity_ViewBinding(final AskFindListActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", RelativeLayout.class);
    // Looked up untyped first because the same view both fills the fab field and gets the click
    // listener. The description names both uses, so an error for a missing id says what needed it.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'onClickBottomButton'");
    // Throws if the view with this id is not a FloatingActionButton.
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    view2131296637 = view;
    // The debouncing listener drops a repeat tap that comes before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The listener reaches the activity through the captured target, which is why the
        // constructor parameter is final.
        target.onClickBottomButton();
      }
    });
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", AppCompatTextView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // Dimensions are read as whole pixels.
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
  }

  @Override
  @CallSuper
  public void unbind() {
    AskFindListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.loading = null;
    target.emptyView = null;
    target.fab = null;
    target.emptyMessage = null;

    // Detaches the listener so taps after unbind no longer call into the activity.
    view2131296637.setOnClickListener(null);
    view2131296637 = null;
  }
}
