/*
 * Binds SetsCommentActivity's annotated fields to the views with those ids under a source view and
 * attaches the send button's click handler; unbind releases both. The one-argument constructor
 * uses the window's decor view as the source, and each lookup throws when an id is missing or has
 * the wrong view type.
 */
package jp.daldalor.iqon;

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

public class SetsCommentActivity_ViewBinding implements Unbinder {
  private SetsCommentActivity target;

  /**
   * Kept so unbind can detach the button's listener.
   */
  private View view2131297271;

  @UiThread
  public SetsCommentActivity_ViewBinding(SetsCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetsCommentActivity_ViewBinding(final SetsCommentActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    target.commentList = Utils.findRequiredViewAsType(source, R.id.set_detail_comment_list, "field 'commentList'", ListView.class);
    target.positionFixedCommentEditText = Utils.findRequiredViewAsType(source, R.id.position_fixed_comment_form, "field 'positionFixedCommentEditText'", AutoCompleteTextView.class);
    target.noCommentText = Utils.findRequiredViewAsType(source, R.id.no_comment, "field 'noCommentText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.position_fixed_comment_button, "method 'onClickCommentButton'");
    view2131297271 = view;
    // Ignores repeat clicks until the main thread re-enables clicks, which adds to
    // commentSendingFlag's guard.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCommentButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetsCommentActivity target = this.target;
    // A second unbind finds target already null and throws, which is why target is cleared before
    // the fields.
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
