/*
 * Binds a HomeForYouFragment's pill tab layout and loading overlay from its inflated root view,
 * and clears both fields again when unbind is called once.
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

public class HomeForYouFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind throws IllegalStateException instead of clearing again.
   */
  private HomeForYouFragment target;

  @UiThread
  public HomeForYouFragment_ViewBinding(HomeForYouFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, so binding fails at
    // once on a mismatched layout.
    target.pillTabLayout = Utils.findRequiredViewAsType(source, R.id.pill_tab_layout, "field 'pillTabLayout'", PillTabLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeForYouFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pillTabLayout = null;
    target.loading = null;
  }
}
