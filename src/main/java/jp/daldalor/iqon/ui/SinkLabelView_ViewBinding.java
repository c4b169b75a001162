/*
 * Binds the three child views of SinkLabelView by resource id and clears them again on unbind. The
 * one-argument constructor searches the target view itself. A missing id or a view of another type
 * makes the lookup fail with an error that names the field.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class SinkLabelView_ViewBinding implements Unbinder {
  private SinkLabelView target;

  @UiThread
  public SinkLabelView_ViewBinding(SinkLabelView target) {
    this(target, target);
  }

  @UiThread
  public SinkLabelView_ViewBinding(SinkLabelView target, View source) {
    this.target = target;

    target.labelIconImage = Utils.findRequiredViewAsType(source, R.id.label_icon_image, "field 'labelIconImage'", AppCompatImageView.class);
    target.labelText = Utils.findRequiredViewAsType(source, R.id.label_text, "field 'labelText'", AppCompatTextView.class);
    target.seeMoreLabel = Utils.findRequiredViewAsType(source, R.id.see_more_label, "field 'seeMoreLabel'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SinkLabelView target = this.target;
    // A second unbind() throws instead of doing nothing, because target was nulled on the first
    // call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.labelIconImage = null;
    target.labelText = null;
    target.seeMoreLabel = null;
  }
}
