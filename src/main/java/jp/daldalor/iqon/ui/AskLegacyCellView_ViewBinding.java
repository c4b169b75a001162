/*
 * Binds the nine views of an AskLegacyCellView layout to the cell's fields with ButterKnife,
 * failing when an id is missing or has the wrong type, and clears those fields again on unbind.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

/**
 * Holds only the target; no click listeners are set here, since the cell attaches its own in
 * setAsk.
 */
public class AskLegacyCellView_ViewBinding implements Unbinder {
  private AskLegacyCellView target;

  @UiThread
  public AskLegacyCellView_ViewBinding(AskLegacyCellView target) {
    this(target, target);
  }

  /**
   * Every lookup is required, so the source view's subtree must contain all nine ids.
   */
  @UiThread
  public AskLegacyCellView_ViewBinding(AskLegacyCellView target, View source) {
    this.target = target;

    target.askItemImage = Utils.findRequiredViewAsType(source, R.id.ask_item_image, "field 'askItemImage'", ImageView.class);
    target.askBodyText = Utils.findRequiredViewAsType(source, R.id.ask_body_text, "field 'askBodyText'", AppCompatTextView.class);
    target.askTags = Utils.findRequiredViewAsType(source, R.id.ask_tags, "field 'askTags'", AppCompatTextView.class);
    target.askUserIcon = Utils.findRequiredViewAsType(source, R.id.ask_user_icon, "field 'askUserIcon'", ImageView.class);
    target.answerCount = Utils.findRequiredViewAsType(source, R.id.answer_count, "field 'answerCount'", AppCompatTextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", AppCompatTextView.class);
    target.askUserName = Utils.findRequiredViewAsType(source, R.id.ask_user_name, "field 'askUserName'", AppCompatTextView.class);
    // Plain findRequiredView without a cast, because the field is declared as View.
    target.askBottomBorder = Utils.findRequiredView(source, R.id.ask_bottom_border, "field 'askBottomBorder'");
    target.openLabel = Utils.findRequiredViewAsType(source, R.id.open_label, "field 'openLabel'", AppCompatTextView.class);
  }

  /**
   * Throws if called a second time, because target is set to null on the first call.
   */
  @Override
  @CallSuper
  public void unbind() {
    AskLegacyCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.askItemImage = null;
    target.askBodyText = null;
    target.askTags = null;
    target.askUserIcon = null;
    target.answerCount = null;
    target.time = null;
    target.askUserName = null;
    target.askBottomBorder = null;
    target.openLabel = null;
  }
}
