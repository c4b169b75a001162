/*
 * Binds four views of AreaSpotSelectActivity's layout into its fields by id, searching under the
 * window's decor view when no root is given; findRequiredViewAsType throws if a view is missing or
 * has the wrong type. unbind nulls those fields and forgets the target.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AreaSpotSelectActivity_ViewBinding implements Unbinder {
  private AreaSpotSelectActivity target;

  @UiThread
  public AreaSpotSelectActivity_ViewBinding(AreaSpotSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AreaSpotSelectActivity_ViewBinding(AreaSpotSelectActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerLayout'", LinearLayout.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaSpotSelectActivity target = this.target;
    // target is nulled right after this check, so a second unbind call always throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.loadingImage = null;
    target.containerLayout = null;
    target.progressLayout = null;
  }
}
