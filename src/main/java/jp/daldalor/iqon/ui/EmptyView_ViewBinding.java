/*
 * Fills EmptyView's four annotated fields from its view tree using ButterKnife, and nulls them on
 * unbind.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class EmptyView_ViewBinding implements Unbinder {
  private EmptyView target;

  @UiThread
  public EmptyView_ViewBinding(EmptyView target) {
    // Uses the view as both the target and the root searched for the ids.
    this(target, target);
  }

  @UiThread
  public EmptyView_ViewBinding(EmptyView target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing under source, and the typed lookups also
    // require the matching view class.
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", AppCompatImageView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'emptyText'", AppCompatTextView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.empty_action_button, "field 'actionButton'", AppCompatButton.class);
    // The border needs no cast, so it is found as a plain View.
    target.bottomBorder = Utils.findRequiredView(source, R.id.empty_bottom_border, "field 'bottomBorder'");
  }

  @Override
  @CallSuper
  public void unbind() {
    EmptyView target = this.target;
    // Unbinding twice throws, because the first call clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyImage = null;
    target.emptyText = null;
    target.actionButton = null;
    target.bottomBorder = null;
  }
}
