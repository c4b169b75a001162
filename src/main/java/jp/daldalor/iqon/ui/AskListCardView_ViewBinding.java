/*
 * Fills the view fields of an AskListCardView by looking up each required child in a source view,
 * and clears them again on unbind. The one-argument constructor uses the card itself as the
 * source. Unbind may run once; it leaves target null, so a second call throws.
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

public class AskListCardView_ViewBinding implements Unbinder {
  private AskListCardView target;

  @UiThread
  public AskListCardView_ViewBinding(AskListCardView target) {
    this(target, target);
  }

  @UiThread
  public AskListCardView_ViewBinding(AskListCardView target, View source) {
    this.target = target;

    // Each lookup fails when the id is missing or the view has the wrong type, so the layout must
    // hold all eight views with these classes; the quoted text names the field in that error.
    target.askItemImage = Utils.findRequiredViewAsType(source, R.id.ask_item_image, "field 'askItemImage'", ImageView.class);
    target.askBodyText = Utils.findRequiredViewAsType(source, R.id.ask_body_text, "field 'askBodyText'", AppCompatTextView.class);
    target.askTags = Utils.findRequiredViewAsType(source, R.id.ask_tags, "field 'askTags'", AppCompatTextView.class);
    target.askUserIcon = Utils.findRequiredViewAsType(source, R.id.ask_user_icon, "field 'askUserIcon'", ImageView.class);
    target.answerCount = Utils.findRequiredViewAsType(source, R.id.answer_count, "field 'answerCount'", AppCompatTextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", AppCompatTextView.class);
    target.askUserName = Utils.findRequiredViewAsType(source, R.id.ask_user_name, "field 'askUserName'", AppCompatTextView.class);
    target.openLabel = Utils.findRequiredViewAsType(source, R.id.open_label, "field 'openLabel'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AskListCardView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields is what makes a repeated unbind fail the check above.
    this.target = null;

    target.askItemImage = null;
    target.askBodyText = null;
    target.askTags = null;
    target.askUserIcon = null;
    target.answerCount = null;
    target.time = null;
    target.askUserName = null;
    target.openLabel = null;
  }
}
