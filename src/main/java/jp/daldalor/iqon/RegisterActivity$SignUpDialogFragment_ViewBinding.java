/*
 * Binds the sign-up dialog fragment's five choice buttons. The constructor finds each button in
 * the given root view and sets a debouncing click listener that calls the fragment's matching
 * handler, storing the view so unbind can later remove the listener. Unlike the login binding, no
 * fields on the fragment are filled, so unbind only clears listeners and its own references. A
 * second unbind throws IllegalStateException, because target is already null.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity$SignUpDialogFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind; it doubles as the already-unbound flag.
   */
  private RegisterActivity.SignUpDialogFragment target;

  /**
   * These button fields exist only so unbind can find each view again and detach its listener.
   */
  private View view2131297501;

  private View view2131297499;

  private View view2131297497;

  private View view2131297498;

  private View view2131297500;

  @UiThread
  public RegisterActivity$SignUpDialogFragment_ViewBinding(final RegisterActivity.SignUpDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the string names the handler in
    // that error message.
    view = Utils.findRequiredView(source, R.id.sign_up_with_twitter, "method 'onClickTwitterSignUp'");
    view2131297501 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTwitterSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up_with_line, "method 'onClickLineSignUp'");
    view2131297499 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLineSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up_with_facebook, "method 'onClickFacebookSignUp'");
    view2131297497 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFacebookSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up_with_google, "method 'onClickGoogleSignUp'");
    view2131297498 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickGoogleSignUp();
      }
    });
    // This button leads to the handler that opens the sign-up form with no social profile data.
    view = Utils.findRequiredView(source, R.id.sign_up_with_no_sns, "method 'onClickWithoutSns'");
    view2131297500 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickWithoutSns();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity.SignUpDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the listeners makes any further unbind call fail fast at the check
    // above.
    this.target = null;

    // Removing each listener drops the reference to the fragment that the button would otherwise
    // keep through the anonymous class.
    view2131297501.setOnClickListener(null);
    view2131297501 = null;
    view2131297499.setOnClickListener(null);
    view2131297499 = null;
    view2131297497.setOnClickListener(null);
    view2131297497 = null;
    view2131297498.setOnClickListener(null);
    view2131297498 = null;
    view2131297500.setOnClickListener(null);
    view2131297500 = null;
  }
}
