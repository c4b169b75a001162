/*
 * Fills FeedbackActivity's view fields from a view tree and clears them again in unbind. Each
 * instance serves one target, and unbind detaches it once.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.feedback.UnReadNotificationView;

/**
 * Binds FeedbackActivity's toolbar, pager and two tab cells by id. A missing id or a view of
 * another type throws during binding.
 */
public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target) {
    // The one-argument form searches the window's decor view, so the activity's layout must be set
    // before this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FeedbackActivity_ViewBinding(FeedbackActivity target, View source) {
    this.target = target;

    // Each lookup names its field in the message, so a failed bind says which view is missing. The
    // lookups run in order and stop at the first failure, which leaves the later fields unset.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.userTab = Utils.findRequiredViewAsType(source, R.id.feedback_user_tab, "field 'userTab'", UnReadNotificationView.class);
    target.itemTab = Utils.findRequiredViewAsType(source, R.id.feedback_item_tab, "field 'itemTab'", UnReadNotificationView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedbackActivity target = this.target;
    // The first unbind nulls target, so a second call throws here instead of touching the activity
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.viewPager = null;
    target.userTab = null;
    target.itemTab = null;
  }
}
