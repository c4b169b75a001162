/*
 * Binds StaggeredGridBaseFragment's six view fields by id within the given source view and sets
 * them back to null on unbind. Each lookup uses findRequiredViewAsType, which throws with the
 * quoted field name if the id is missing or the view has a different type. The fragment creates
 * this binder in onCreateView and calls unbind from onDestroyView.
 */
package jp.daldalor.iqon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class StaggeredGridBaseFragment_ViewBinding implements Unbinder {
  private StaggeredGridBaseFragment target;

  @UiThread
  public StaggeredGridBaseFragment_ViewBinding(StaggeredGridBaseFragment target, View source) {
    this.target = target;

    target.staggeredGridContainer = Utils.findRequiredViewAsType(source, R.id.staggered_grid_container, "field 'staggeredGridContainer'", RelativeLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingLayout'", RelativeLayout.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.error_layout, "field 'errorLayout'", RelativeLayout.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.error_message, "field 'errorTextView'", TextView.class);
    target.retryButton = Utils.findRequiredViewAsType(source, R.id.retry_button, "field 'retryButton'", Button.class);
    target.customErrorContainer = Utils.findRequiredViewAsType(source, R.id.custom_error_container, "field 'customErrorContainer'", RelativeLayout.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    StaggeredGridBaseFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws here instead of clearing the
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.staggeredGridContainer = null;
    target.loadingLayout = null;
    target.errorLayout = null;
    target.errorTextView = null;
    target.retryButton = null;
    target.customErrorContainer = null;
  }
}
