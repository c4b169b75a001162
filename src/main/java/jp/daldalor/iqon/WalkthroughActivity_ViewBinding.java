/*
 * Binds WalkthroughActivity's pager and indicator fields and routes clicks on the skip and next
 * views to onClickSkip and onClickNext, keeping both views so that unbind can remove their
 * listeners. unbind nulls the fields, clears both listeners and throws if it is called a second
 * time.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.UIViewPagerCircleIndicator;

public class WalkthroughActivity_ViewBinding implements Unbinder {
  private WalkthroughActivity target;

  /**
   * Skip view kept only so unbind can clear its listener; the field below does the same for the
   * next view.
   */
  private View view2131297784;

  private View view2131297783;

  @UiThread
  public WalkthroughActivity_ViewBinding(WalkthroughActivity target) {
    // Searches the whole window, starting from its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WalkthroughActivity_ViewBinding(final WalkthroughActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.mIndicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'mIndicator'", UIViewPagerCircleIndicator.class);
    // These views have no activity field; the click handler receives the tapped view.
    view = Utils.findRequiredView(source, R.id.walkthrough_skip, "method 'onClickSkip'");
    view2131297784 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSkip(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.walkthrough_next, "method 'onClickNext'");
    view2131297783 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    WalkthroughActivity target = this.target;
    // The second and any later unbind calls throw instead of touching views that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.mIndicator = null;

    view2131297784.setOnClickListener(null);
    view2131297784 = null;
    view2131297783.setOnClickListener(null);
    view2131297783 = null;
  }
}
