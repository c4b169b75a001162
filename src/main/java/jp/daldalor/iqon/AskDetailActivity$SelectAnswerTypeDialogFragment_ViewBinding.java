/*
 * Connects the three answer-type buttons in the select-answer dialog to their handler methods, and
 * later disconnects them. The constructor finds each view in source, keeps it in a field and gives
 * it a DebouncingOnClickListener that calls the matching method on target. unbind must run at most
 * once after construction: it drops target, removes every listener and releases the views.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AskDetailActivity$SelectAnswerTypeDialogFragment_ViewBinding implements Unbinder {
  private AskDetailActivity.SelectAnswerTypeDialogFragment target;

  private View view2131296318;

  private View view2131296317;

  private View view2131296319;

  @UiThread
  public AskDetailActivity$SelectAnswerTypeDialogFragment_ViewBinding(final AskDetailActivity.SelectAnswerTypeDialogFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id; the quoted method name only goes
    // into that error message.
    view = Utils.findRequiredView(source, R.id.ask_answer_set, "method 'onClickAnswerSet'");
    view2131296318 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAnswerSet();
      }
    });
    view = Utils.findRequiredView(source, R.id.ask_answer_like_item, "method 'onClickAnswerLikeItem'");
    view2131296317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAnswerLikeItem();
      }
    });
    view = Utils.findRequiredView(source, R.id.ask_answer_text, "method 'onClickAnswerText'");
    view2131296319 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAnswerText();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A null target means unbind already ran, so a second call fails here before it touches any of
    // the now-null view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296318.setOnClickListener(null);
    view2131296318 = null;
    view2131296317.setOnClickListener(null);
    view2131296317 = null;
    view2131296319.setOnClickListener(null);
    view2131296319 = null;
  }
}
