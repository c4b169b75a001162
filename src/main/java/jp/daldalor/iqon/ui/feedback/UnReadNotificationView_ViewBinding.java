package jp.daldalor.iqon.ui.feedback;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class UnReadNotificationView_ViewBinding implements Unbinder
{
  private UnReadNotificationView target;

  @UiThread
  public UnReadNotificationView_ViewBinding(UnReadNotificationView target) {
    this(target, target);
  }

  @UiThread
  public UnReadNotificationView_ViewBinding(UnReadNotificationView target, View source) {
    this.target = target;
    target.feedbackTabCellLayout = Utils.findRequiredViewAsType(source, R.id.feedback_tab_cell_layout, "field 'feedbackTabCellLayout'", FrameLayout.class);
    target.tabText = Utils.findRequiredViewAsType(source, R.id.feedback_tab_text, "field 'tabText'", TextView.class);
    target.indicatorView = Utils.findRequiredViewAsType(source, R.id.unread_indicator, "field 'indicatorView'", IndicatorView.class);
  }

  @Override @CallSuper
  public void unbind() {
    UnReadNotificationView target = this.target;
    // Unbinding may happen only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are cleared so the target no longer holds its child views.
    target.feedbackTabCellLayout = null;
    target.tabText = null;
    target.indicatorView = null;
  }
}
