/*
 * Assigns the loading overlay, toolbar and container layout of AreaPrefectureSelectActivity from a
 * view tree, and clears them again on unbind. The one-argument constructor searches the activity's
 * decor view, so the activity's layout must already be set when it runs. The two-argument
 * constructor searches any root the caller passes. After unbind the three fields are null.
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

/**
 * Binds the three views of AreaPrefectureSelectActivity by id. A missing id or a view of another
 * type throws during binding.
 */
public class AreaPrefectureSelectActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null here is how a second unbind is detected.
   */
  private AreaPrefectureSelectActivity target;

  @UiThread
  public AreaPrefectureSelectActivity_ViewBinding(AreaPrefectureSelectActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AreaPrefectureSelectActivity_ViewBinding(AreaPrefectureSelectActivity target,
      View source) {
    this.target = target;

    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AreaPrefectureSelectActivity target = this.target;
    // Unbinding twice is a usage error, not something to ignore.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loadingImage = null;
    target.toolbar = null;
    target.containerLayout = null;
  }
}
