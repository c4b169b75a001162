/*
 * Connects the alert dialog fragment's title layout, title text and body text to its fields, and
 * its close button to onClickCloseButton. The constructor looks up each view under the given
 * source view and keeps the close button in view2131296607 so that unbind can take its listener
 * off again. unbind may run only once, because it clears target first and a second call then
 * throws.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AlertActivity$AlertDialogFragment_ViewBinding implements Unbinder {
  private AlertActivity.AlertDialogFragment target;

  private View view2131296607;

  @UiThread
  public AlertActivity$AlertDialogFragment_ViewBinding(final AlertActivity.AlertDialogFragment target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the ID is missing from the source view or has the wrong
    // type; the quoted string names the field in that error.
    target.layout = Utils.findRequiredViewAsType(source, R.id.alert_activity_title_layout, "field 'layout'", RelativeLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.alert_activity_title_text, "field 'titleText'", AppCompatTextView.class);
    target.bodyText = Utils.findRequiredViewAsType(source, R.id.alert_activity_body_text, "field 'bodyText'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.close_alert_dialog, "method 'onClickCloseButton'");
    view2131296607 = view;
    // The debouncing listener drops repeated taps that arrive before the first one has been
    // handled, so a fast double tap leads to a single dismiss.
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
    AlertActivity.AlertDialogFragment target = this.target;
    // Reading and clearing target before nulling the fields makes a second unbind fail at once,
    // rather than clearing views that are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layout = null;
    target.titleText = null;
    target.bodyText = null;

    // The anonymous listener holds the fragment, so it is removed here to drop that link from the
    // button.
    view2131296607.setOnClickListener(null);
    view2131296607 = null;
  }
}
