/*
 * Binds four views of SetsDeleteActivity to its fields by id, and clears them again in unbind. The
 * one-argument constructor searches the activity window's decor view, so setContentView must have
 * run first. Each lookup throws if the id is missing or the view has the wrong type. unbind may
 * run only once per instance, because it nulls target before clearing the fields.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SetsDeleteActivity_ViewBinding implements Unbinder {
  private SetsDeleteActivity target;

  @UiThread
  public SetsDeleteActivity_ViewBinding(SetsDeleteActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetsDeleteActivity_ViewBinding(SetsDeleteActivity target, View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.text_view, "field 'textView'", TextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_layout, "field 'loadingLayout'", RelativeLayout.class);
    target.successImageView = Utils.findRequiredViewAsType(source, R.id.success_image_view, "field 'successImageView'", ImageView.class);
    target.errorImageView = Utils.findRequiredViewAsType(source, R.id.error_image_view, "field 'errorImageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetsDeleteActivity target = this.target;
    // Throwing here makes a second unbind an error instead of a silent no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.loadingLayout = null;
    target.successImageView = null;
    target.errorImageView = null;
  }
}
