/*
 * Binds HomeFriendFragment's pill tab layout and loading overlay from the inflated root by id;
 * lookup fails if either view is missing or has the wrong type. Unbinding nulls both fields and
 * drops the stored target, so a second unbind call throws IllegalStateException.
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

public class HomeFriendFragment_ViewBinding implements Unbinder {

  private HomeFriendFragment target;

  @UiThread
  public HomeFriendFragment_ViewBinding(HomeFriendFragment target, View source) {
    this.target = target;

    target.pillTabLayout = Utils.findRequiredViewAsType(source, R.id.pill_tab_layout, "field 'pillTabLayout'", PillTabLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFriendFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    target.pillTabLayout = null;
    target.loading = null;
  }
}
