/*
 * Finds each child view of a comment card by resource id, stores it in the card's fields, and
 * routes clicks on seven of those views to the card's handler methods. All lookups happen in one
 * pass inside the constructor. A required lookup throws if the id is missing from the layout or
 * the view has the wrong type, and the quoted description names the field or method in that error.
 * Clickable views are also kept in this object's own fields, so unbind can detach their listeners
 * and then forget the card.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class AskDetailCommentCardView_ViewBinding implements Unbinder {
  /**
   * The bound card, held until unbind; null means the bindings were already cleared.
   */
  private AskDetailCommentCardView target;

  /**
   * Views that received click listeners are kept here because unbind must reach them to remove the
   * listeners, even one like the favorite user list that the card never stores.
   */
  private View userImageView;
  private View starButtonView;
  private View imageItemLayoutView;
  private View commentImageView;
  private View askCommentDeleteLayoutView;
  private View voteFavoriteView;
  private View favoriteUserListView;

  @UiThread
  public AskDetailCommentCardView_ViewBinding(AskDetailCommentCardView target) {
    // Uses the card itself as the search root, so every id is resolved within the card's own view
    // tree.
    this(target, target);
  }

  @UiThread
  public AskDetailCommentCardView_ViewBinding(final AskDetailCommentCardView target, View source) {
    this.target = target;

    View view;
    target.askCommentCardContent = Utils.findRequiredViewAsType(source, R.id.ask_comment_card_content, "field 'askCommentCardContent'", RelativeLayout.class);
    // The lookup and the cast are separate steps because the raw view is needed twice: once for
    // the listener below and once for the local field that unbind uses.
    view = Utils.findRequiredView(source, R.id.ask_comment_user_image, "field 'userImage' and method 'onClickAskCommentUserImage'");
    target.userImage = Utils.castView(view, R.id.ask_comment_user_image, "field 'userImage'", ImageView.class);
    userImageView = view;
    // The debouncing listener drops rapid repeat clicks, so a double tap calls the handler once
    // instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAskCommentUserImage();
      }
    });
    target.userName = Utils.findRequiredViewAsType(source, R.id.ask_comment_user_name, "field 'userName'", AppCompatTextView.class);
    target.publishTime = Utils.findRequiredViewAsType(source, R.id.ask_publish_time, "field 'publishTime'", AppCompatTextView.class);
    target.starBadge = Utils.findRequiredViewAsType(source, R.id.ask_comment_star_badge, "field 'starBadge'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ask_comment_star_button, "field 'starButton' and method 'onClickStarButton'");
    target.starButton = Utils.castView(view, R.id.ask_comment_star_button, "field 'starButton'", ImageView.class);
    starButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStarButton();
      }
    });
    target.askCommentBody = Utils.findRequiredViewAsType(source, R.id.ask_comment_body, "field 'askCommentBody'", AppCompatTextView.class);
    target.imageLayout = Utils.findRequiredViewAsType(source, R.id.ask_comment_image_layout, "field 'imageLayout'", RelativeLayout.class);
    // The item frame and the image inside it both call onClickAskCommentImage, so a tap on either
    // one triggers the same action.
    view = Utils.findRequiredView(source, R.id.ask_comment_image_item_layout, "field 'imageItemLayout' and method 'onClickAskCommentImage'");
    target.imageItemLayout = Utils.castView(view, R.id.ask_comment_image_item_layout, "field 'imageItemLayout'", RelativeLayout.class);
    imageItemLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAskCommentImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.ask_comment_image, "field 'commentImage' and method 'onClickAskCommentImage'");
    target.commentImage = Utils.castView(view, R.id.ask_comment_image, "field 'commentImage'", ImageView.class);
    commentImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAskCommentImage();
      }
    });
    // Bound only as a field with no click handling; the card decides whether to show it.
    target.commentConsultIcon = Utils.findRequiredViewAsType(source, R.id.ask_comment_consult_icon, "field 'commentConsultIcon'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.ask_comment_delete_layout, "field 'askCommentDeleteLayout' and method 'onClickDeleteComment'");
    target.askCommentDeleteLayout = Utils.castView(view, R.id.ask_comment_delete_layout, "field 'askCommentDeleteLayout'", RelativeLayout.class);
    askCommentDeleteLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeleteComment();
      }
    });
    target.imageItemBrandName = Utils.findRequiredViewAsType(source, R.id.ask_comment_image_item_brand_name, "field 'imageItemBrandName'", AppCompatTextView.class);
    target.imageItemPrice = Utils.findRequiredViewAsType(source, R.id.ask_comment_image_item_price, "field 'imageItemPrice'", AppCompatTextView.class);
    target.imageItemDiscountRate = Utils.findRequiredViewAsType(source, R.id.ask_comment_image_item_discount_rate, "field 'imageItemDiscountRate'", AppCompatTextView.class);
    target.favoriteLayout = Utils.findRequiredViewAsType(source, R.id.ask_comment_favorite_layout, "field 'favoriteLayout'", RelativeLayout.class);
    target.favoriteCountTextView = Utils.findRequiredViewAsType(source, R.id.ask_comment_favorite_count, "field 'favoriteCountTextView'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.ask_comment_vote_favorite, "field 'voteFavorite' and method 'onClickVoteFavorite'");
    target.voteFavorite = Utils.castView(view, R.id.ask_comment_vote_favorite, "field 'voteFavorite'", AppCompatTextView.class);
    voteFavoriteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVoteFavorite();
      }
    });
    target.deleteCommentMask = Utils.findRequiredViewAsType(source, R.id.ask_comment_delete_mask, "field 'deleteCommentMask'", FrameLayout.class);
    // The generic id loading is resolved from the card root, so if several descendants share this
    // id, the one findViewById reaches first is bound.
    target.deleteMaskLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'deleteMaskLoading'", RelativeLayout.class);
    target.disableEventMask = Utils.findRequiredViewAsType(source, R.id.ask_comment_disable_event_mask, "field 'disableEventMask'", FrameLayout.class);
    // Bound for clicks only and not stored on the card, so this binding holds the only reference
    // to the view; the card never touches it directly.
    view = Utils.findRequiredView(source, R.id.ask_comment_favorite_user_list, "method 'onClickFavoriteUserList'");
    favoriteUserListView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFavoriteUserList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AskDetailCommentCardView target = this.target;
    // A second call to unbind fails fast here rather than dereferencing fields that were already
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the card's fields are nulled, so the guard above already
    // rejects a repeat call even if a later step throws.
    this.target = null;

    // Nulls every view field the constructor assigned on the card, so the card does not keep using
    // views from a layout it has been unbound from.
    target.askCommentCardContent = null;
    target.userImage = null;
    target.userName = null;
    target.publishTime = null;
    target.starBadge = null;
    target.starButton = null;
    target.askCommentBody = null;
    target.imageLayout = null;
    target.imageItemLayout = null;
    target.commentImage = null;
    target.commentConsultIcon = null;
    target.askCommentDeleteLayout = null;
    target.imageItemBrandName = null;
    target.imageItemPrice = null;
    target.imageItemDiscountRate = null;
    target.favoriteLayout = null;
    target.favoriteCountTextView = null;
    target.voteFavorite = null;
    target.deleteCommentMask = null;
    target.deleteMaskLoading = null;
    target.disableEventMask = null;

    // Each listener captures the final target, so it must be removed to keep the views from
    // holding on to the card; the views are still reachable here through this object's own fields
    // even though the card's fields are now null.
    userImageView.setOnClickListener(null);
    userImageView = null;
    starButtonView.setOnClickListener(null);
    starButtonView = null;
    imageItemLayoutView.setOnClickListener(null);
    imageItemLayoutView = null;
    commentImageView.setOnClickListener(null);
    commentImageView = null;
    askCommentDeleteLayoutView.setOnClickListener(null);
    askCommentDeleteLayoutView = null;
    voteFavoriteView.setOnClickListener(null);
    voteFavoriteView = null;
    // The favorite user list is handled the same way as the others, even though the card has no
    // field for it.
    favoriteUserListView.setOnClickListener(null);
    favoriteUserListView = null;
  }
}
