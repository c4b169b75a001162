/*
 * Binds HomeLikeBrandFragment's pill tab layout and loading view by id when its views are created,
 * and clears both fields again on unbind.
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

public class HomeLikeBrandFragment_ViewBinding implements Unbinder {
  private HomeLikeBrandFragment target;

  @UiThread
  public HomeLikeBrandFragment_ViewBinding(HomeLikeBrandFragment target, View source) {
    this.target = target;

    // Required lookups: a view that is missing or of another type fails here instead of leaving
    // the field null.
    target.pillTabLayout = Utils.findRequiredViewAsType(source, R.id.pill_tab_layout, "field 'pillTabLayout'", PillTabLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeLikeBrandFragment target = this.target;
    // The target is cleared first, so a second unbind call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pillTabLayout = null;
    target.loading = null;
  }
}
