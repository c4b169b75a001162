/*
 * Binds EmgDialogFragment's title text, message text and close control to views found under a
 * given root view, and undoes that binding. The constructor looks up each required view by id and
 * keeps the close view in view2131296609 so that unbind can detach its click listener later.
 * unbind clears the fragment's fields and throws if it runs a second time.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class HomeActivity$EmgDialogFragment_ViewBinding implements Unbinder {
  private HomeActivity.EmgDialogFragment target;

  private View view2131296609;

  @UiThread
  public HomeActivity$EmgDialogFragment_ViewBinding(final HomeActivity.EmgDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.emgTitleText = Utils.findRequiredViewAsType(source, R.id.emg_title_text, "field 'emgTitleText'", AppCompatTextView.class);
    target.emgMessageText = Utils.findRequiredViewAsType(source, R.id.emg_message_text, "field 'emgMessageText'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.close_text, "method 'onClickCloseText'");
    view2131296609 = view;
    // The debouncing listener ignores repeated clicks that arrive in quick succession, so a double
    // tap runs onClickCloseText once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseText();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeActivity.EmgDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields are, so any further unbind call fails at the null check
    // above.
    this.target = null;

    target.emgTitleText = null;
    target.emgMessageText = null;

    view2131296609.setOnClickListener(null);
    view2131296609 = null;
  }
}
