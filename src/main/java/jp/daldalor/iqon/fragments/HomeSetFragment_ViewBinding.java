/*
 * Binds HomeSetFragment's pill tab layout and loading view by looking up both required views in
 * the inflated layout and assigning them to the fragment's fields. unbind nulls those fields and
 * the target, so a second unbind throws IllegalStateException. HomeSetFragment.onDestroyView calls
 * it once through its Unbinder.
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

public class HomeSetFragment_ViewBinding implements Unbinder {
  private HomeSetFragment target;

  @UiThread
  public HomeSetFragment_ViewBinding(HomeSetFragment target, View source) {
    this.target = target;

    target.pillTabLayout = Utils.findRequiredViewAsType(source, R.id.pill_tab_layout, "field 'pillTabLayout'", PillTabLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeSetFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pillTabLayout = null;
    target.loading = null;
  }
}
