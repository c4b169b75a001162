/*
 * Connects HomeAskFragment's pill tab row and loading view to the views with those ids in the
 * inflated layout, casting each to its field's type, and clears both fields again when unbind is
 * called.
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

public class HomeAskFragment_ViewBinding implements Unbinder {
  private HomeAskFragment target;

  @UiThread
  public HomeAskFragment_ViewBinding(HomeAskFragment target, View source) {
    this.target = target;

    target.pillTabLayout = Utils.findRequiredViewAsType(source, R.id.pill_tab_layout, "field 'pillTabLayout'", PillTabLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeAskFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws here instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pillTabLayout = null;
    target.loading = null;
  }
}
