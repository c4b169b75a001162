/*
 * Routes taps on three views of RegisterActivity to its handlers. sign_in_button and sign_in_text
 * both call onClickSignUp, and already_login_text calls onClickLogin. No view is stored in the
 * activity. Each view is kept in a field here only so unbind can detach its listener and drop the
 * reference.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Binds the clicks of RegisterActivity by id. A missing id or a view of another type throws during
 * binding.
 */
public class RegisterActivity_ViewBinding implements Unbinder {
  private RegisterActivity target;

  /**
   * Holds sign_in_button; like the next two view fields, it is used only by unbind.
   */
  private View view2131297052;

  private View view2131297053;

  private View view2131296304;

  @UiThread
  public RegisterActivity_ViewBinding(RegisterActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegisterActivity_ViewBinding(final RegisterActivity target, View source) {
    this.target = target;

    // One local is reused for all three lookups, so each view is copied into its own field before
    // the next lookup replaces it.
    View view;
    view = Utils.findRequiredView(source, R.id.sign_in_button, "method 'onClickSignUp'");
    view2131297052 = view;
    // The debouncing listener drops a repeat tap that comes before the first one is handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
    // A second view with the same handler: a tap on either the button or the text reaches
    // onClickSignUp.
    view = Utils.findRequiredView(source, R.id.sign_in_text, "method 'onClickSignUp'");
    view2131297053 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUp();
      }
    });
    view = Utils.findRequiredView(source, R.id.already_login_text, "method 'onClickLogin'");
    view2131296304 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegisterActivity target = this.target;
    // target is cleared before the listeners are removed, so a second call throws instead of
    // calling setOnClickListener on the now-null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    view2131297052.setOnClickListener(null);
    view2131297052 = null;
    view2131297053.setOnClickListener(null);
    view2131297053 = null;
    view2131296304.setOnClickListener(null);
    view2131296304 = null;
  }
}
