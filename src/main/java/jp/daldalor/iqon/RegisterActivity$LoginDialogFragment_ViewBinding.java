/*
 * Wires the login dialog fragment to its views. The constructor finds the two text fields and the
 * progress bar in the given root view and stores them on the fragment. It then finds six buttons
 * and gives each a debouncing click listener that calls the matching handler on the fragment. The
 * buttons are kept in fields so that unbind can detach their listeners later. The constructor must
 * run once on the UI thread before unbind, and unbind may run only once, because a second call
 * finds the target cleared and throws.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RegisterActivity$LoginDialogFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields and handlers are bound; it is set to null by unbind, and that null
   * is how a repeated unbind is detected.
   */
  private RegisterActivity.LoginDialogFragment target;

  /**
   * Each of these view fields holds one button found in the constructor, kept only so unbind can
   * remove its listener and drop the reference.
   */
  private View view2131297156;

  private View view2131297155;

  private View view2131297153;

  private View view2131297154;

  private View view2131297152;

  private View view2131296934;

  @UiThread
  public RegisterActivity$LoginDialogFragment_ViewBinding(final RegisterActivity.LoginDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing from source or the view is not of the
    // given class; the quoted string names the field in that error.
    target.accountFormEditText = Utils.findRequiredViewAsType(source, R.id.account_form, "field 'accountFormEditText'", AppCompatEditText.class);
    target.passwordFormEditText = Utils.findRequiredViewAsType(source, R.id.password_form, "field 'passwordFormEditText'", AppCompatEditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.login_with_twitter, "method 'onClickTwitterLogin'");
    view2131297156 = view;
    // DebouncingOnClickListener passes a click on to doClick but suppresses rapid repeats, so a
    // quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickTwitterLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_with_line, "method 'onClickLineLogin'");
    view2131297155 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLineLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_with_facebook, "method 'onClickFacebookLogin'");
    view2131297153 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickFacebookLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_with_google, "method 'onClickGoogleLogin'");
    view2131297154 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickGoogleLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button, "method 'onClickLoginButton'");
    view2131297152 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickLoginButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.forget_password, "method 'onClickForgetPassword'");
    view2131296934 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClickForgetPassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity.LoginDialogFragment target = this.target;
    // Reading target into a local and clearing the field first makes this check the one-time guard
    // for the rest of the method.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's bound fields releases its references to views that are being torn
    // down.
    target.accountFormEditText = null;
    target.passwordFormEditText = null;
    target.progressBar = null;

    // The anonymous listeners capture the fragment, so clearing them stops the buttons from
    // keeping it reachable.
    view2131297156.setOnClickListener(null);
    view2131297156 = null;
    view2131297155.setOnClickListener(null);
    view2131297155 = null;
    view2131297153.setOnClickListener(null);
    view2131297153 = null;
    view2131297154.setOnClickListener(null);
    view2131297154 = null;
    view2131297152.setOnClickListener(null);
    view2131297152 = null;
    view2131296934.setOnClickListener(null);
    view2131296934 = null;
  }
}
