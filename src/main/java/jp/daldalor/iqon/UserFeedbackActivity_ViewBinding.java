/*
 * Binds UserFeedbackActivity's toolbar, submit button and text field to its layout, wires the FAQ
 * button to onClickFaqButton, and loads five string resources into the activity's fields. unbind
 * clears the three view fields and the FAQ listener but leaves the strings set, and it throws if
 * called twice.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UserFeedbackActivity_ViewBinding implements Unbinder {
  private UserFeedbackActivity target;

  /**
   * Held only so that unbind can detach the FAQ button's listener; the activity keeps no field for
   * that view.
   */
  private View view2131296991;

  @UiThread
  public UserFeedbackActivity_ViewBinding(UserFeedbackActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserFeedbackActivity_ViewBinding(final UserFeedbackActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The submit button gets no listener here; the activity installs one itself once its
    // background task finishes.
    target.userFeedbackButton = Utils.findRequiredViewAsType(source, R.id.user_feedback_submit, "field 'userFeedbackButton'", Button.class);
    target.editText = Utils.findRequiredViewAsType(source, R.id.user_feedback_text, "field 'editText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.inquiry_faq_button, "method 'onClickFaqButton'");
    view2131296991 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFaqButton();
      }
    });
    // The strings are read through the resources of the source view's context, so they follow that
    // context's current configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.actionBarTitle = res.getString(R.string.inquiry_index_inquiry);
    target.faqUrl = res.getString(R.string.inquiry_faq);
    target.emailAddress = res.getString(R.string.inquiry_email_address);
    target.emailSubject = res.getString(R.string.inquiry_email_subject);
    target.chooseCaption = res.getString(R.string.inquiry_email_app_choose_caption);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is cleared before the fields so that a repeat call finds null and throws
    // IllegalStateException.
    UserFeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.userFeedbackButton = null;
    target.editText = null;

    view2131296991.setOnClickListener(null);
    view2131296991 = null;
  }
}
