/*
 * Sets LoopTabLayoutView's indicator and tab strip fields from a view tree and later nulls them;
 * each binding can be unbound once.
 */
package jp.daldalor.iqon.ui.looptab;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Binds the two views of LoopTabLayoutView by id. A missing id or a view of another type throws
 * during binding.
 */
public class LoopTabLayoutView_ViewBinding implements Unbinder {
  private LoopTabLayoutView target;

  @UiThread
  public LoopTabLayoutView_ViewBinding(LoopTabLayoutView target) {
    // The target is its own source, so both views are looked up in the target's own tree.
    this(target, target);
  }

  @UiThread
  public LoopTabLayoutView_ViewBinding(LoopTabLayoutView target, View source) {
    this.target = target;

    target.tabIndicator = Utils.findRequiredViewAsType(source, R.id.tab_indicator, "field 'tabIndicator'", TabIndicatorView.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", LoopTabView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoopTabLayoutView target = this.target;
    // A second unbind throws here, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabIndicator = null;
    target.tabs = null;
  }
}
