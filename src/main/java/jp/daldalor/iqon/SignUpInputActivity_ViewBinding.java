/*
 * Binds the sign-up input screen's views into a SignUpInputActivity and routes two clicks to it.
 * The constructor looks up each view by id, stores it in the activity's fields and attaches
 * debouncing click listeners to the send button and the profile image area. It also keeps the two
 * clicked views in its own fields so that unbind can later clear the activity's fields and detach
 * both listeners. unbind must run at most once per binding.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the activity until unbind and the two views that carry click listeners, since their
 * listeners have to be removed later.
 */
public class SignUpInputActivity_ViewBinding implements Unbinder {
  private SignUpInputActivity target;

  private View view2131297422;

  private View view2131297296;

  @UiThread
  public SignUpInputActivity_ViewBinding(SignUpInputActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's layout can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SignUpInputActivity_ViewBinding(final SignUpInputActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view is of the wrong
    // class, so a layout change fails at bind time rather than later.
    target.nicknameRequiredLabel = Utils.findRequiredViewAsType(source, R.id.nickname_required_label, "field 'nicknameRequiredLabel'", TextView.class);
    target.emailRequiredLabel = Utils.findRequiredViewAsType(source, R.id.email_required_label, "field 'emailRequiredLabel'", TextView.class);
    target.nicknameForm = Utils.findRequiredViewAsType(source, R.id.nickname_form, "field 'nicknameForm'", EditText.class);
    target.emailForm = Utils.findRequiredViewAsType(source, R.id.email_form, "field 'emailForm'", EditText.class);
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
    target.profileInputLayout = Utils.findRequiredViewAsType(source, R.id.profile_input_layout, "field 'profileInputLayout'", LinearLayout.class);
    // One lookup serves both the field and the click method, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.send_sign_up_request_button, "field 'sendSignUpRequestButton' and method 'onClickSignUpButton'");
    target.sendSignUpRequestButton = Utils.castView(view, R.id.send_sign_up_request_button, "field 'sendSignUpRequestButton'", TextView.class);
    view2131297422 = view;
    // The debouncing listener drops a second click that comes before the main thread re-enables
    // clicks, so a quick double tap calls onClickSignUpButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSignUpButton();
      }
    });
    target.backgroundImage = Utils.findRequiredViewAsType(source, R.id.background_image, "field 'backgroundImage'", ImageView.class);
    target.registerLogoImage = Utils.findRequiredViewAsType(source, R.id.register_logo, "field 'registerLogoImage'", ImageView.class);
    target.registerSetImage = Utils.findRequiredViewAsType(source, R.id.register_set_image, "field 'registerSetImage'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // This view gets only a click method and no field on the activity, so only this binding keeps
    // a reference to it.
    view = Utils.findRequiredView(source, R.id.profile_image_layout, "method 'onClickProfileImageLayout'");
    view2131297296 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfileImageLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpInputActivity target = this.target;
    // A second unbind fails here, and target is cleared before the fields so later calls hit this
    // check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nicknameRequiredLabel = null;
    target.emailRequiredLabel = null;
    target.nicknameForm = null;
    target.emailForm = null;
    target.profileImage = null;
    target.profileInputLayout = null;
    target.sendSignUpRequestButton = null;
    target.backgroundImage = null;
    target.registerLogoImage = null;
    target.registerSetImage = null;
    target.progressBar = null;

    // Removing the listeners drops the anonymous classes' references to the activity.
    view2131297422.setOnClickListener(null);
    view2131297422 = null;
    view2131297296.setOnClickListener(null);
    view2131297296 = null;
  }
}
