/*
 * Binds a HomeClippingFragment's pill tab layout and loading overlay from its inflated view, then
 * clears both fields again. The constructor must run first, and unbind may run only once per
 * instance.
 */
package jp.daldalor.iqon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ui.PillTabLayout;

public class HomeClippingFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a repeated unbind call is detected.
   */
  private HomeClippingFragment target;

  @UiThread
  public HomeClippingFragment_ViewBinding(HomeClippingFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, so binding fails at
    // once on a mismatched layout.
    target.pillTabLayout = Utils.findRequiredViewAsType(source, R.id.pill_tab_layout, "field 'pillTabLayout'", PillTabLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeClippingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pillTabLayout = null;
    target.loading = null;
  }
}
