package jp.daldalor.iqon.ui.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class EmptyView_ViewBinding implements Unbinder
{
  private EmptyView target;

  @UiThread
  public EmptyView_ViewBinding(EmptyView target) {
    // The view itself is the root searched for its children.
    this(target, target);
  }

  @UiThread
  public EmptyView_ViewBinding(EmptyView target, View source) {
    this.target = target;
    target.emptyTextLine1 = Utils.findRequiredViewAsType(source, R.id.empty_text_line_1, "field 'emptyTextLine1'", TextView.class);
    target.emptyTextLine2 = Utils.findRequiredViewAsType(source, R.id.empty_text_line_2, "field 'emptyTextLine2'", TextView.class);
    target.emptyTextLine3 = Utils.findRequiredViewAsType(source, R.id.empty_text_line_3, "field 'emptyTextLine3'", TextView.class);
    target.emptyImage = Utils.findRequiredViewAsType(source, R.id.empty_image, "field 'emptyImage'", ImageView.class);
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.empty_action_button, "field 'actionButton'", Button.class);
  }

  @Override @CallSuper
  public void unbind() {
    EmptyView target = this.target;
    // Unbinding may happen only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared so the target no longer holds its child views.
    target.emptyTextLine1 = null;
    target.emptyTextLine2 = null;
    target.emptyTextLine3 = null;
    target.emptyImage = null;
    target.actionButton = null;
  }
}
