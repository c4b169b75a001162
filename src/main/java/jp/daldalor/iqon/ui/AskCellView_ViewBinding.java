/*
 * Connects AskCellView's nine @BindView fields to its layout, and clears them on unbind. Each
 * lookup searches under the source view. Typed lookups also check the view class, while the bottom
 * border is taken as a plain View. A missing ID makes binding fail at once, and unbind may run
 * only once.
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

public class AskCellView_ViewBinding implements Unbinder {
  private AskCellView target;

  @UiThread
  public AskCellView_ViewBinding(AskCellView target) {
    // The cell itself serves as both target and search root.
    this(target, target);
  }

  @UiThread
  public AskCellView_ViewBinding(AskCellView target, View source) {
    this.target = target;

    target.askItemImage = Utils.findRequiredViewAsType(source, R.id.ask_item_image, "field 'askItemImage'", ImageView.class);
    target.askBodyText = Utils.findRequiredViewAsType(source, R.id.ask_body_text, "field 'askBodyText'", AppCompatTextView.class);
    target.askTags = Utils.findRequiredViewAsType(source, R.id.ask_tags, "field 'askTags'", AppCompatTextView.class);
    target.askUserIcon = Utils.findRequiredViewAsType(source, R.id.ask_user_icon, "field 'askUserIcon'", ImageView.class);
    target.answerCount = Utils.findRequiredViewAsType(source, R.id.answer_count, "field 'answerCount'", AppCompatTextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", AppCompatTextView.class);
    target.askUserName = Utils.findRequiredViewAsType(source, R.id.ask_user_name, "field 'askUserName'", AppCompatTextView.class);
    // A plain lookup with no class check, matching the field's View type; only its visibility is
    // changed.
    target.askBottomBorder = Utils.findRequiredView(source, R.id.ask_bottom_border, "field 'askBottomBorder'");
    target.openLabel = Utils.findRequiredViewAsType(source, R.id.open_label, "field 'openLabel'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AskCellView target = this.target;
    // Calling unbind twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this, setAsk or isLastItem on the cell would fail on null views.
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
