/*
 * Looks up four child views of a fragment's root view by id and stores each one in a field of that
 * fragment. Unbind later sets the same four fields back to null. The constructor assigns the
 * fields directly, so they must stay non-private and in this package.
 */
package jp.daldalor.iqon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ui.RecyclerViewFastScroller;

/**
 * Binds the four views of BrandSearchAllFragment by id. A missing id or a view of another type
 * throws during binding.
 */
public class BrandSearchAllFragment_ViewBinding implements Unbinder {
  /**
   * The constructor sets this once and unbind nulls it. A null here is how unbind spots a repeat
   * call.
   */
  private BrandSearchAllFragment target;

  @UiThread
  public BrandSearchAllFragment_ViewBinding(BrandSearchAllFragment target, View source) {
    this.target = target;

    // The lookups run top to bottom, so if one throws, the fields before it are already assigned.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.alertMessage = Utils.findRequiredViewAsType(source, R.id.alert_message, "field 'alertMessage'", AppCompatTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", RecyclerViewFastScroller.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BrandSearchAllFragment target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading = null;
    target.alertMessage = null;
    target.recyclerView = null;
    target.fastScroller = null;
  }
}
