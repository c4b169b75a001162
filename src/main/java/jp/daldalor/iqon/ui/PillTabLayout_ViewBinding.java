/*
 * Assigns tabsContainer by a required, type-checked lookup of tabs_container under the source;
 * unbind nulls it and throws IllegalStateException if called a second time.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class PillTabLayout_ViewBinding implements Unbinder {
  private PillTabLayout target;

  @UiThread
  public PillTabLayout_ViewBinding(PillTabLayout target) {
    // Uses the target view itself as the root for the lookup.
    this(target, target);
  }

  @UiThread
  public PillTabLayout_ViewBinding(PillTabLayout target, View source) {
    this.target = target;

    target.tabsContainer = Utils.findRequiredViewAsType(source, R.id.tabs_container, "field 'tabsContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PillTabLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabsContainer = null;
  }
}
