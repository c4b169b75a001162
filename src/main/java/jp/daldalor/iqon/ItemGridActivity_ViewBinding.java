/*
 * Finds each view that ItemGridActivity needs under a root view, assigns it to the matching field,
 * and reads two dimension resources into its int fields. The add-collection button's clicks go
 * through a debouncing listener to onClickAddCollectionButton. unbind nulls the view fields and
 * detaches that listener, and it may run only once.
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
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.EmptyView;

public class ItemGridActivity_ViewBinding implements Unbinder {
  private ItemGridActivity target;

  /**
   * The button view is kept so that unbind can detach its click listener.
   */
  private View view2131296285;

  @UiThread
  public ItemGridActivity_ViewBinding(ItemGridActivity target) {
    // Uses the activity's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemGridActivity_ViewBinding(final ItemGridActivity target, View source) {
    this.target = target;

    View view;
    Context context = source.getContext();
    Resources res = context.getResources();
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    // Found first as a plain View so that the same reference can be cast into the field and kept
    // for the listener.
    view = Utils.findRequiredView(source, R.id.add_collection_button, "field 'addCollectionButton' and method 'onClickAddCollectionButton'");
    target.addCollectionButton = Utils.castView(view, R.id.add_collection_button, "field 'addCollectionButton'", AppCompatTextView.class);
    view2131296285 = view;
    // DebouncingOnClickListener collapses rapid repeated clicks into a single call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddCollectionButton();
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", EmptyView.class);
    // Converted to whole pixels with getDimensionPixelSize.
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemGridActivity target = this.target;
    // A second unbind throws, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the view fields are nulled. The two int dimension fields keep their values.
    target.toolbar = null;
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.addCollectionButton = null;
    target.loading = null;
    target.emptyView = null;

    view2131296285.setOnClickListener(null);
    view2131296285 = null;
  }
}
