/*
 * Binds views from UserPreferenceEmailPasswordActivity's layout into that activity's fields,
 * connects three buttons to its click handlers, and undoes all of this on unbind. The constructor
 * looks up each required id under a root view and assigns it to the matching field on the target.
 * For the register, modify-email and modify-password buttons, it also keeps the View in a field of
 * its own so that unbind can remove the listener later. Call unbind once after construction: it
 * nulls the target's fields and the kept views, and a second call throws.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserPreferenceEmailPasswordActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private UserPreferenceEmailPasswordActivity target;

  /**
   * Register button, kept only so unbind can clear its click listener.
   */
  private View view2131297348;

  /**
   * Modify-email button, kept only so unbind can clear its click listener.
   */
  private View view2131297191;

  /**
   * Modify-password button, kept only so unbind can clear its click listener.
   */
  private View view2131297192;

  @UiThread
  public UserPreferenceEmailPasswordActivity_ViewBinding(UserPreferenceEmailPasswordActivity target) {
    // Searches the whole window's decor view, so each bound id may sit anywhere in the activity's
    // window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPreferenceEmailPasswordActivity_ViewBinding(final UserPreferenceEmailPasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType call throws if the id is absent under source or the view is not
    // of the given class; the quoted string names the field in that error.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.baseLayout, "field 'baseLayout'", ScrollView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingLayout'", RelativeLayout.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", RelativeLayout.class);
    target.newEmailEdit = Utils.findRequiredViewAsType(source, R.id.edit_new_email, "field 'newEmailEdit'", AppCompatEditText.class);
    target.newPasswordEdit = Utils.findRequiredViewAsType(source, R.id.edit_new_password, "field 'newPasswordEdit'", AppCompatEditText.class);
    target.newConfirmPassword = Utils.findRequiredViewAsType(source, R.id.edit_new_confirm_password, "field 'newConfirmPassword'", AppCompatEditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.successImageView = Utils.findRequiredViewAsType(source, R.id.success_image_view, "field 'successImageView'", ImageView.class);
    target.errorImageView = Utils.findRequiredViewAsType(source, R.id.error_image_view, "field 'errorImageView'", ImageView.class);
    target.newEmailEditLayout = Utils.findRequiredViewAsType(source, R.id.edit_new_email_layout, "field 'newEmailEditLayout'", TextInputLayout.class);
    target.editNewPasswordLayout = Utils.findRequiredViewAsType(source, R.id.edit_new_password_layout, "field 'editNewPasswordLayout'", TextInputLayout.class);
    target.newConfirmPasswordLayout = Utils.findRequiredViewAsType(source, R.id.edit_new_confirm_password_layout, "field 'newConfirmPasswordLayout'", TextInputLayout.class);
    // Looked up once as a plain View so the same object can be cast into the field, kept for
    // unbind and given the listener; the description names both the field and the handler for the
    // missing-id error.
    view = Utils.findRequiredView(source, R.id.register_new_email_password_button, "field 'registerEmailPasswordButton' and method 'registerEmailPassword'");
    target.registerEmailPasswordButton = Utils.castView(view, R.id.register_new_email_password_button, "field 'registerEmailPasswordButton'", Button.class);
    view2131297348 = view;
    // The debouncing listener ignores further clicks until the main thread runs its reset, so a
    // rapid double tap calls registerEmailPassword only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Passes the clicked button through to the activity's handler.
        target.registerEmailPassword(p0);
      }
    });
    target.editExistingPasswordLayout = Utils.findRequiredViewAsType(source, R.id.edit_existing_password_layout, "field 'editExistingPasswordLayout'", TextInputLayout.class);
    target.oldPasswordEdit = Utils.findRequiredViewAsType(source, R.id.edit_existing_password, "field 'oldPasswordEdit'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.modify_new_email_button, "field 'modifyEmailButton' and method 'registerNewEmail'");
    target.modifyEmailButton = Utils.castView(view, R.id.modify_new_email_button, "field 'modifyEmailButton'", Button.class);
    view2131297191 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerNewEmail(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.modify_new_password_button, "field 'modifyPasswordButton' and method 'registerNewPassword'");
    target.modifyPasswordButton = Utils.castView(view, R.id.modify_new_password_button, "field 'modifyPasswordButton'", Button.class);
    view2131297192 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.registerNewPassword(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPreferenceEmailPasswordActivity target = this.target;
    // target is nulled just below, so a second call always lands here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference held by the activity; any use of these fields after unbind then
    // fails with a NullPointerException.
    target.toolbar = null;
    target.baseLayout = null;
    target.loadingLayout = null;
    target.progressLayout = null;
    target.newEmailEdit = null;
    target.newPasswordEdit = null;
    target.newConfirmPassword = null;
    target.progressBar = null;
    target.successImageView = null;
    target.errorImageView = null;
    target.newEmailEditLayout = null;
    target.editNewPasswordLayout = null;
    target.newConfirmPasswordLayout = null;
    target.registerEmailPasswordButton = null;
    target.editExistingPasswordLayout = null;
    target.oldPasswordEdit = null;
    target.modifyEmailButton = null;
    target.modifyPasswordButton = null;

    // The anonymous listeners hold target, so they are detached from the buttons before the stored
    // references are dropped.
    view2131297348.setOnClickListener(null);
    view2131297348 = null;
    view2131297191.setOnClickListener(null);
    view2131297191 = null;
    view2131297192.setOnClickListener(null);
    view2131297192 = null;
  }
}
