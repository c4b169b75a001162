/*
 * Attaches UobRegisterEmailActivity's annotated view fields to views under a root view. It sends
 * register-button clicks to onClickRegisterEmail and cancel clicks to onClickRegisterCancel. The
 * single-argument constructor uses the activity's decor view as the root. unbind nulls every field
 * and removes both click listeners, and calling it twice throws.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UobRegisterEmailActivity_ViewBinding implements Unbinder {
  private UobRegisterEmailActivity target;

  /**
   * References to the two clickable views are kept only so unbind can remove their listeners.
   */
  private View view2131296858;

  private View view2131296491;

  @UiThread
  public UobRegisterEmailActivity_ViewBinding(UobRegisterEmailActivity target) {
    // The activity's content view must already be set, because lookups start from the window's
    // decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UobRegisterEmailActivity_ViewBinding(final UobRegisterEmailActivity target, View source) {
    this.target = target;

    View view;
    // Every lookup here is required, so a missing id or a wrong view type fails with an exception
    // during binding.
    target.registerPopupLayout = Utils.findRequiredViewAsType(source, R.id.register_popup_layout, "field 'registerPopupLayout'", LinearLayout.class);
    target.emailFormLayout = Utils.findRequiredViewAsType(source, R.id.email_form_layout, "field 'emailFormLayout'", TextInputLayout.class);
    target.emailForm = Utils.findRequiredViewAsType(source, R.id.email_form, "field 'emailForm'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.enabled_register_button, "field 'enabledRegisterButton' and method 'onClickRegisterEmail'");
    target.enabledRegisterButton = Utils.castView(view, R.id.enabled_register_button, "field 'enabledRegisterButton'", AppCompatTextView.class);
    view2131296858 = view;
    // The debouncing listener suppresses rapid repeated clicks before calling
    // onClickRegisterEmail.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRegisterEmail();
      }
    });
    target.disabledRegisterButton = Utils.findRequiredViewAsType(source, R.id.disabled_register_button, "field 'disabledRegisterButton'", AppCompatTextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.finishImage = Utils.findRequiredViewAsType(source, R.id.finish_image, "field 'finishImage'", AppCompatImageView.class);
    // The cancel view has no field in the activity. It is looked up only to attach its click
    // handler.
    view = Utils.findRequiredView(source, R.id.cancel, "method 'onClickRegisterCancel'");
    view2131296491 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRegisterCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UobRegisterEmailActivity target = this.target;
    // The target is cleared on the first call, so a second unbind throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.registerPopupLayout = null;
    target.emailFormLayout = null;
    target.emailForm = null;
    target.enabledRegisterButton = null;
    target.disabledRegisterButton = null;
    target.progressBar = null;
    target.finishImage = null;

    // Both listeners are detached before their references are dropped, so neither view calls back
    // into the released activity.
    view2131296858.setOnClickListener(null);
    view2131296858 = null;
    view2131296491.setOnClickListener(null);
    view2131296491 = null;
  }
}
