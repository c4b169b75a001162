/*
 * Handles a click on an item's like button by toggling the liked state shown on screen and in the
 * item. A click during the button's animation is ignored. Liking plays the animation, notifies an
 * optional listener, raises a like counter used for popups and publishes a log event tagged with
 * the where value. Unliking only resets the button. In both cases the icon's selected state and
 * the shown count are updated before item.like is called.
 */
package jp.daldalor.iqon.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.PopupUpdateAuthController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.models.Item;

public class ItemLikeButtonClickListener implements View.OnClickListener {
  public interface OnClickItemLikeListener {
    void onClick();
  }

  private TextView likeCounterTextView;
  private ImageView likeIconImageView;
  private Item item;
  private UserSession userSession;
  private LikeButton likeButton;
  private OnClickItemLikeListener onClickItemLikeListener;
  private String where;

  public  ItemLikeButtonClickListener(TextView likeCounterTextView,
                               LikeButton likeButton,
                               ImageView likeIconImageView,
                               Item item,
                               UserSession userSession) {
    this.likeCounterTextView = likeCounterTextView;
    this.likeButton = likeButton;
    this.likeIconImageView = likeIconImageView;
    this.item = item;
    this.userSession = userSession;
  }

  public void setOnClickItemLikeListener(OnClickItemLikeListener onClickItemLikeListener) {
    this.onClickItemLikeListener = onClickItemLikeListener;
  }

  public void setWhere(String where) {
    this.where = where;
  }

  @Override
  public void onClick(View v) {
    try {
      // A click while the like animation is still running is dropped, which stops rapid taps from
      // toggling twice.
      if (!likeButton.isAnimationExecuting()) {
        int currentLikeCount = item.getLikeCount();
        // isLike still holds the state from before this click, so true means this click unlikes;
        // for example a count of 5 is shown as 4.
        if (item.isLike) {
          likeButton.setStartState();
          currentLikeCount --;
        } else {
          likeButton.executeAnimation();
          currentLikeCount ++;
          if (onClickItemLikeListener != null) {
            onClickItemLikeListener.onClick();
          }

          PopupUpdateAuthController controller = new PopupUpdateAuthController(v.getContext());
          controller.incrementLikeCount();
          // The inner try keeps a logging failure from skipping the icon, counter and item updates
          // below.
          try {
            new LogEventPublishController(v.getContext()).publishItemLikeEvent(item.getItemId(), where);
          } catch (Exception e) {
            e.printStackTrace();
          }
        }

        if (likeIconImageView != null) {
          // The icon takes the opposite of the old state; for example an unliked item becomes
          // selected.
          likeIconImageView.setSelected(! item.isLike);
        }
        if (likeCounterTextView != null) {
          likeCounterTextView.setText(String.valueOf(currentLikeCount));
        }
        if (item != null) {
          // Called last, so every step above still sees the state from before the click.
          item.like(userSession);
        }
      }
    } catch (Exception e) {
      // Any exception is printed and swallowed, so a failed click leaves the screen as far as it
      // got.
      e.printStackTrace();
    }
  }

}
