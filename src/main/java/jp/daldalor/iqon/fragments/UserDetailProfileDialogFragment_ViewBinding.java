/*
 * Binds UserDetailProfileDialogFragment's six view fields by id within the dialog's decor view,
 * and wires the close button to onClickCloseButton through a DebouncingOnClickListener, which
 * ignores rapid repeat clicks. The close button view is kept in view2131296608 so that unbind can
 * remove its listener as well as nulling the fields. unbind clears target first, so it can run
 * once only.
 */
package jp.daldalor.iqon.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class UserDetailProfileDialogFragment_ViewBinding implements Unbinder {
  private UserDetailProfileDialogFragment target;

  private View view2131296608;

  @UiThread
  public UserDetailProfileDialogFragment_ViewBinding(final UserDetailProfileDialogFragment target, View source) {
    this.target = target;

    View view;
    target.dialogRoot = Utils.findRequiredViewAsType(source, R.id.dialog_root, "field 'dialogRoot'", RelativeLayout.class);
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", AppCompatImageView.class);
    target.userIcon = Utils.findRequiredViewAsType(source, R.id.user_icon, "field 'userIcon'", AppCompatImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", AppCompatTextView.class);
    target.profileTextLayout = Utils.findRequiredViewAsType(source, R.id.profile_text_layout, "field 'profileTextLayout'", ScrollView.class);
    target.profileText = Utils.findRequiredViewAsType(source, R.id.profile_text, "field 'profileText'", AppCompatTextView.class);
    // The close button has no field on the fragment; the lookup still throws if the id is missing,
    // naming the method it serves.
    view = Utils.findRequiredView(source, R.id.close_button, "method 'onClickCloseButton'");
    view2131296608 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserDetailProfileDialogFragment target = this.target;
    // Throws on a second unbind, because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dialogRoot = null;
    target.coverImage = null;
    target.userIcon = null;
    target.userName = null;
    target.profileTextLayout = null;
    target.profileText = null;

    // Removing the listener stops the button from calling the fragment after unbind.
    view2131296608.setOnClickListener(null);
    view2131296608 = null;
  }
}
