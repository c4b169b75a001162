/*
 * Connects the profile-editing activity's fields to views found under a root view, and routes
 * clicks on five views to the activity's handlers through ButterKnife's Utils lookups. The
 * constructor looks up each view, stores it in the matching activity field and, for each clickable
 * view, keeps the view in one of its own View fields so that unbind can detach the listener later.
 * unbind undoes all of this by nulling every field it set on the activity and clearing the five
 * listeners; it can succeed only once.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserPreferenceProfileActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; null afterwards marks the bindings as cleared.
   */
  private UserPreferenceProfileActivity target;

  /**
   * Profile image view kept only so unbind can remove its listener; the four View fields below do
   * the same for the birthday text, register button, birthday open layout and cover image layout.
   */
  private View view2131297294;

  private View view2131297289;

  private View view2131296774;

  private View view2131296440;

  private View view2131296680;

  @UiThread
  public UserPreferenceProfileActivity_ViewBinding(UserPreferenceProfileActivity target) {
    // Uses the window's decor view as the search root, so any view in the activity's window can be
    // found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserPreferenceProfileActivity_ViewBinding(final UserPreferenceProfileActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup is told which field it fills; the quoted text describes the binding in the error
    // raised when the id is absent or the view has the wrong type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.editProfileLayout = Utils.findRequiredViewAsType(source, R.id.edit_profile_layout, "field 'editProfileLayout'", ScrollView.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
    target.coverEmptyView = Utils.findRequiredViewAsType(source, R.id.cover_empty_view, "field 'coverEmptyView'", LinearLayout.class);
    target.coverImageChangeButton = Utils.findRequiredView(source, R.id.cover_change_button, "field 'coverImageChangeButton'");
    // The profile image needs both a field and a click handler, so it is looked up once untyped,
    // then cast for the field, and the same instance is kept for unbinding.
    view = Utils.findRequiredView(source, R.id.profile_image, "field 'profileImage' and method 'onClickProfileImage'");
    target.profileImage = Utils.castView(view, R.id.profile_image, "field 'profileImage'", ImageView.class);
    view2131297294 = view;
    // The debouncing listener drops repeat clicks that arrive in quick succession, so a double tap
    // does not start the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfileImage();
      }
    });
    target.profileNickname = Utils.findRequiredViewAsType(source, R.id.profile_nickname, "field 'profileNickname'", EditText.class);
    target.nickNameAlert = Utils.findRequiredViewAsType(source, R.id.nickname_alert, "field 'nickNameAlert'", TextView.class);
    target.profileComment = Utils.findRequiredViewAsType(source, R.id.profile_comment, "field 'profileComment'", EditText.class);
    view = Utils.findRequiredView(source, R.id.profile_birthday, "field 'profileBirthday' and method 'onClickBirthdayText'");
    target.profileBirthday = Utils.castView(view, R.id.profile_birthday, "field 'profileBirthday'", TextView.class);
    view2131297289 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBirthdayText();
      }
    });
    target.birthdayOnOffButton = Utils.findRequiredViewAsType(source, R.id.birthday_open_on_off_button, "field 'birthdayOnOffButton'", ImageView.class);
    target.iqonIdEditText = Utils.findRequiredViewAsType(source, R.id.iqon_id, "field 'iqonIdEditText'", EditText.class);
    target.iqonIdErrorMessage = Utils.findRequiredViewAsType(source, R.id.iqon_id_error_message, "field 'iqonIdErrorMessage'", TextView.class);
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    target.uploadingImageLayout = Utils.findRequiredViewAsType(source, R.id.uploading_image_layout, "field 'uploadingImageLayout'", RelativeLayout.class);
    // The register button has no activity field; it is kept here only to clear its listener, and
    // its handler receives the clicked view.
    view = Utils.findRequiredView(source, R.id.edit_profile_register_button, "method 'onClickEditProfileRegisterButton'");
    view2131296774 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditProfileRegisterButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.birthday_open_on_off_layout, "method 'onClickBirthdayOpenButton'");
    view2131296440 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBirthdayOpenButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.cover_image_layout, "method 'onClickCoverImageLayout'");
    view2131296680 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCoverImageLayout();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserPreferenceProfileActivity target = this.target;
    // A second unbind fails here rather than calling into views that are already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a repeated call always hits the check above.
    this.target = null;

    target.toolbar = null;
    target.editProfileLayout = null;
    target.coverImage = null;
    target.coverEmptyView = null;
    target.coverImageChangeButton = null;
    target.profileImage = null;
    target.profileNickname = null;
    target.nickNameAlert = null;
    target.profileComment = null;
    target.profileBirthday = null;
    target.birthdayOnOffButton = null;
    target.iqonIdEditText = null;
    target.iqonIdErrorMessage = null;
    target.loadingImage = null;
    target.uploadingImageLayout = null;

    // Removing the listeners stops these views from calling into the activity after unbinding.
    view2131297294.setOnClickListener(null);
    view2131297294 = null;
    view2131297289.setOnClickListener(null);
    view2131297289 = null;
    view2131296774.setOnClickListener(null);
    view2131296774 = null;
    view2131296440.setOnClickListener(null);
    view2131296440 = null;
    view2131296680.setOnClickListener(null);
    view2131296680 = null;
  }
}
