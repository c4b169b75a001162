/*
 * Binds and clears HomeItemFragment's two view fields. The constructor looks up the pill tab bar
 * and the loading view by id in the inflated layout, and unbind nulls them again. A second unbind
 * throws IllegalStateException because the first call clears the target, which is why
 * HomeItemFragment nulls its Unbinder after use.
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

public class HomeItemFragment_ViewBinding implements Unbinder {
  private HomeItemFragment target;

  @UiThread
  public HomeItemFragment_ViewBinding(HomeItemFragment target, View source) {
    this.target = target;

    target.pillTabLayout = Utils.findRequiredViewAsType(source, R.id.pill_tab_layout, "field 'pillTabLayout'", PillTabLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeItemFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pillTabLayout = null;
    target.loading = null;
  }
}
