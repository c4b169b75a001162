/*
 * Binds UserPreferencePremiumActivity to two required views: the constructor attaches debounced
 * click listeners that call the register and restore handlers. unbind removes those listeners, and
 * it throws if it is called a second time.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserPreferencePremiumActivity_ViewBinding implements Unbinder {
  private UserPreferencePremiumActivity target;

  /**
   * Kept only so unbind can detach this view's listener. The same holds for the next field.
   */
  private View view2131297350;

  private View view2131297355;

  @UiThread
  public UserPreferencePremiumActivity_ViewBinding(UserPreferencePremiumActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPreferencePremiumActivity_ViewBinding(final UserPreferencePremiumActivity target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.register_premium_button, "method 'onClickRegisterPremiumButton'");
    view2131297350 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRegisterPremiumButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.restore_premium_button, "method 'onClickRestorePremiumButton'");
    view2131297355 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRestorePremiumButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPreferencePremiumActivity target = this.target;
    // target is non-null only between construction and the first unbind, so a second call fails
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Removing the listeners stops later clicks from reaching the activity through the captured
    // target.
    view2131297350.setOnClickListener(null);
    view2131297350 = null;
    view2131297355.setOnClickListener(null);
    view2131297355 = null;
  }
}
