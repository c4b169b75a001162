/*
 * Connects IabLpActivity to its layout: the constructor looks up each view by id under the given
 * root, stores it in the activity's field, and routes taps on the register button to
 * OnClickRegistration. unbind later sets those fields back to null and removes the listener. The
 * one-argument constructor searches the activity window's decor view, so the content view must be
 * set first. unbind may run only once after binding.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.UIViewPagerCircleIndicator;

/**
 * Binds the four views and click of IabLpActivity by id. A missing id or a view of another type
 * throws during binding.
 */
public class IabLpActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; null means the bindings were already released.
   */
  private IabLpActivity target;

  /**
   * Kept only so unbind can take the click listener off the register button.
   */
  private View view2131296949;

  @UiThread
  public IabLpActivity_ViewBinding(IabLpActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IabLpActivity_ViewBinding(final IabLpActivity target, View source) {
    this.target = target;

    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", UIViewPagerCircleIndicator.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.iab_lp_viewpager, "field 'viewPager'", ViewPager.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The register button is not stored in the activity; the description names its handler in the
    // exception message if the id is missing.
    view = Utils.findRequiredView(source, R.id.register_button, "method 'OnClickRegistration'");
    view2131296949 = view;
    // The debouncing listener drops a repeat tap that comes before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickRegistration();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    IabLpActivity target = this.target;
    // Because target is read and cleared before anything else, a second call throws here and does
    // not touch the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.indicator = null;
    target.viewPager = null;
    target.toolbar = null;

    view2131296949.setOnClickListener(null);
    view2131296949 = null;
  }
}
