/*
 * Connects UserCellView's eight annotated fields to the child views with the matching ids, and
 * clears them again on unbind. The one-argument constructor searches the view itself, and the
 * two-argument one searches a given source view. unbind may run only once: a second call finds the
 * target null and throws.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class UserCellView_ViewBinding implements Unbinder {
  private UserCellView target;

  @UiThread
  public UserCellView_ViewBinding(UserCellView target) {
    this(target, target);
  }

  @UiThread
  public UserCellView_ViewBinding(UserCellView target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or its view is of another class, and the quoted field
    // name is used in that error message.
    target.userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'userImage'", AppCompatImageView.class);
    target.followButton = Utils.findRequiredViewAsType(source, R.id.follow_button, "field 'followButton'", UserFollowButton.class);
    target.nickname = Utils.findRequiredViewAsType(source, R.id.nickname, "field 'nickname'", AppCompatTextView.class);
    target.comment = Utils.findRequiredViewAsType(source, R.id.comment, "field 'comment'", AppCompatTextView.class);
    target.setsCount = Utils.findRequiredViewAsType(source, R.id.sets_count, "field 'setsCount'", AppCompatTextView.class);
    target.awardCount = Utils.findRequiredViewAsType(source, R.id.award_count, "field 'awardCount'", AppCompatTextView.class);
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.follower_count, "field 'followerCount'", AppCompatTextView.class);
    target.followingCount = Utils.findRequiredViewAsType(source, R.id.following_count, "field 'followingCount'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserCellView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated unbind takes the throwing branch
    // above.
    this.target = null;

    target.userImage = null;
    target.followButton = null;
    target.nickname = null;
    target.comment = null;
    target.setsCount = null;
    target.awardCount = null;
    target.followerCount = null;
    target.followingCount = null;
  }
}
