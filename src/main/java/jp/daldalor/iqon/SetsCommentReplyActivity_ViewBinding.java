/*
 * Connects SetsCommentReplyActivity's annotated fields to views found by id under a source view,
 * reads the reply string, and sends taps on the post button to onClickCommentButton. The
 * one-argument constructor uses the window's decor view as the source, so it has to run after
 * setContentView. unbind nulls the view fields and removes the click listener, and a second call
 * throws IllegalStateException.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SetsCommentReplyActivity_ViewBinding implements Unbinder {
  private SetsCommentReplyActivity target;

  /**
   * Kept only so that unbind can take the click listener off the post button.
   */
  private View view2131297271;

  @UiThread
  public SetsCommentReplyActivity_ViewBinding(SetsCommentReplyActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetsCommentReplyActivity_ViewBinding(final SetsCommentReplyActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup requires the view: a missing id or a wrong type fails at bind time, with the
    // quoted field name in the error message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    target.commentList = Utils.findRequiredViewAsType(source, R.id.set_detail_comment_list, "field 'commentList'", ListView.class);
    target.positionFixedCommentEditText = Utils.findRequiredViewAsType(source, R.id.position_fixed_comment_form, "field 'positionFixedCommentEditText'", AutoCompleteTextView.class);
    target.noCommentText = Utils.findRequiredViewAsType(source, R.id.no_comment, "field 'noCommentText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.position_fixed_comment_button, "method 'onClickCommentButton'");
    view2131297271 = view;
    // The debouncing listener drops rapid repeat taps, on top of the activity's own
    // commentSendingFlag check.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCommentButton();
      }
    });

    Context context = source.getContext();
    // Resolved from the source view's context, so it follows that view's current resources.
    target.reply = context.getResources().getString(R.string.reply);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetsCommentReplyActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.loadingImage = null;
    target.commentList = null;
    target.positionFixedCommentEditText = null;
    target.noCommentText = null;

    view2131297271.setOnClickListener(null);
    view2131297271 = null;
  }
}
