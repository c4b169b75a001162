/*
 * Finds five views in a fragment's layout by id and writes them into the fragment's fields, then
 * reads two dimension resources into int fields. Unbind nulls the five view fields but leaves both
 * ints as they are, since they hold plain numbers rather than views.
 */
package jp.daldalor.iqon.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the five views and dimensions of CollectionListFragment by id. A missing id or a view of
 * another type throws during binding.
 */
public class CollectionListFragment_ViewBinding implements Unbinder {
  private CollectionListFragment target;

  /**
   * Must run on the main thread, with a root view that holds all five ids.
   */
  @UiThread
  public CollectionListFragment_ViewBinding(CollectionListFragment target, View source) {
    this.target = target;

    // Each lookup must succeed before the next runs, so a throw leaves the fields above it set and
    // the rest unset.
    target.collectionCreateButton = Utils.findRequiredViewAsType(source, R.id.collection_create_button, "field 'collectionCreateButton'", Button.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'emptyView'", LinearLayout.class);

    // The resources come from the view's own context, so the pixel values follow that context's
    // screen density.
    Context context = source.getContext();
    Resources res = context.getResources();
    // Dimensions are read as whole pixels.
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
    // If unit_margin were 4dp on a screen of density 2.0, the field would get 8. A nonzero size
    // under one pixel still gives 1.
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
  }

  @Override
  @CallSuper
  public void unbind() {
    CollectionListFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collectionCreateButton = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.loading = null;
    target.emptyView = null;
  }
}
