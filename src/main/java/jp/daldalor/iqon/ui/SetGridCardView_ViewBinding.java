/*
 * Finds the card's seven child views by id inside source and writes them into SetGridCardView's
 * package-private fields, which the build steps read; unbind sets them all back to null. The
 * one-argument constructor searches the card itself, which is the path ButterKnife.bind(this)
 * takes in onFinishInflate, so the card's layout must contain every id before build runs.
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

public class SetGridCardView_ViewBinding implements Unbinder {
  private SetGridCardView target;

  @UiThread
  public SetGridCardView_ViewBinding(SetGridCardView target) {
    this(target, target);
  }

  @UiThread
  public SetGridCardView_ViewBinding(SetGridCardView target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when its id is absent or the view has
    // another type, so a layout missing one of these views fails at inflation rather than later in
    // build.
    target.setImage = Utils.findRequiredViewAsType(source, R.id.set_image, "field 'setImage'", ImageView.class);
    target.setUserIcon = Utils.findRequiredViewAsType(source, R.id.set_user_icon, "field 'setUserIcon'", ImageView.class);
    target.likeButton = Utils.findRequiredViewAsType(source, R.id.like_button, "field 'likeButton'", ImageView.class);
    target.likeCount = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'likeCount'", AppCompatTextView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", AppCompatTextView.class);
    target.timeText = Utils.findRequiredViewAsType(source, R.id.time_text, "field 'timeText'", AppCompatTextView.class);
    target.staffRecommendBadge = Utils.findRequiredViewAsType(source, R.id.staff_recommend_badge, "field 'staffRecommendBadge'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetGridCardView target = this.target;
    // Because target is cleared here, a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.setImage = null;
    target.setUserIcon = null;
    target.likeButton = null;
    target.likeCount = null;
    target.userName = null;
    target.timeText = null;
    target.staffRecommendBadge = null;
  }
}
