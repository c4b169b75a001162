/*
 * Binds the label and the set row of a ThemeCardView by id, throwing when either view is missing
 * or has another type, and sets both fields to null on unbind. The description view is not bound
 * here; ThemeCardView looks it up itself in build.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class ThemeCardView_ViewBinding implements Unbinder {
  private ThemeCardView target;

  @UiThread
  public ThemeCardView_ViewBinding(ThemeCardView target) {
    // The card itself is the root searched for the child ids.
    this(target, target);
  }

  @UiThread
  public ThemeCardView_ViewBinding(ThemeCardView target, View source) {
    this.target = target;

    // The text passed in names the field in the error raised when the view cannot be found.
    target.themeLabel = Utils.findRequiredViewAsType(source, R.id.theme_label, "field 'themeLabel'", SinkLabelView.class);
    target.setContainer = Utils.findRequiredViewAsType(source, R.id.set_container, "field 'setContainer'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThemeCardView target = this.target;
    // Unbinding twice throws, since the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.themeLabel = null;
    target.setContainer = null;
  }
}
