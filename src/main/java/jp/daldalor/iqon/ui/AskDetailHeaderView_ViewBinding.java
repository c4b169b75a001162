/*
 * Binds the views of an AskDetailHeaderView layout to the view's fields using ButterKnife, and
 * routes clicks on seven of those views to the view's handler methods. The constructor looks up
 * every id under the source view, fails fast if one is missing or has the wrong type, and attaches
 * a debouncing listener that calls the matching method on the target. The clickable views are also
 * kept in this object's own fields so that unbind can detach their listeners later. unbind then
 * clears the target's fields and those listeners, and it may run only once per instance.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class AskDetailHeaderView_ViewBinding implements Unbinder {
  /**
   * The bound view, held until unbind; a null value marks the bindings as already cleared.
   */
  private AskDetailHeaderView target;

  /**
   * Each field of this kind holds a view that got a click listener, so unbind can remove that
   * listener again even after the target's own field has been set to null.
   */
  private View askUserImageView;

  private View askItemImageView;

  private View likeButtonView;

  private View starCommentUserImageView;

  private View starImageLayoutView;

  private View showCommentView;

  private View showLikeUsersView;

  /**
   * Uses the target itself as the root for every id lookup, for when the header view inflates its
   * own content.
   */
  @UiThread
  public AskDetailHeaderView_ViewBinding(AskDetailHeaderView target) {
    this(target, target);
  }

  /**
   * Binds against any source view, whose subtree must contain every id looked up below; otherwise
   * ButterKnife throws and names the field or method in the message.
   */
  @UiThread
  public AskDetailHeaderView_ViewBinding(final AskDetailHeaderView target, View source) {
    this.target = target;

    View view;
    // The description string is used only in ButterKnife's error message when the id is not found
    // in the source tree.
    view = Utils.findRequiredView(source, R.id.ask_user_image, "field 'askUserImage' and method 'OnClickConsultUserImage'");
    // castView checks that the view found is an ImageView and throws if it is not, so a type
    // change in the layout fails here and not later at first use.
    target.askUserImage = Utils.castView(view, R.id.ask_user_image, "field 'askUserImage'", ImageView.class);
    askUserImageView = view;
    // ButterKnife's DebouncingOnClickListener drops further clicks until the re-enable it posts to
    // the main thread has run, so a fast double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickConsultUserImage();
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call; it is used for the views
    // that have a field but no click handler.
    target.askUserName = Utils.findRequiredViewAsType(source, R.id.ask_user_name, "field 'askUserName'", AppCompatTextView.class);
    target.askPublishTime = Utils.findRequiredViewAsType(source, R.id.ask_publish_time, "field 'askPublishTime'", AppCompatTextView.class);
    target.askBody = Utils.findRequiredViewAsType(source, R.id.ask_body, "field 'askBody'", AppCompatTextView.class);
    target.askAppendedItemLayout = Utils.findRequiredViewAsType(source, R.id.ask_appended_item_layout, "field 'askAppendedItemLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.ask_item_image, "field 'askItemImage' and method 'onClickItemImage'");
    target.askItemImage = Utils.castView(view, R.id.ask_item_image, "field 'askItemImage'", ImageView.class);
    askItemImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickItemImage();
      }
    });
    target.commentCountLayout = Utils.findRequiredViewAsType(source, R.id.ask_detail_comment_count_layout, "field 'commentCountLayout'", RelativeLayout.class);
    target.commentCount = Utils.findRequiredViewAsType(source, R.id.ask_detail_comment_count, "field 'commentCount'", AppCompatTextView.class);
    target.commentWrite = Utils.findRequiredViewAsType(source, R.id.ask_detail_comment_write, "field 'commentWrite'", AppCompatTextView.class);
    target.likeUserCount = Utils.findRequiredViewAsType(source, R.id.ask_detail_like_user_count, "field 'likeUserCount'", AppCompatTextView.class);
    target.likeButtonCount = Utils.findRequiredViewAsType(source, R.id.ask_detail_like_count, "field 'likeButtonCount'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.ask_detail_like_button, "field 'likeButtonImageView' and method 'OnClickLikeButton'");
    target.likeButtonImageView = Utils.castView(view, R.id.ask_detail_like_button, "field 'likeButtonImageView'", ImageView.class);
    likeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickLikeButton();
      }
    });
    target.brandName = Utils.findRequiredViewAsType(source, R.id.ask_item_brand_name, "field 'brandName'", AppCompatTextView.class);
    // The field is named as a layout but is bound as a text view, so the id in the layout must
    // point at an AppCompatTextView.
    target.priceLayout = Utils.findRequiredViewAsType(source, R.id.ask_item_price, "field 'priceLayout'", AppCompatTextView.class);
    target.discountRateLayout = Utils.findRequiredViewAsType(source, R.id.ask_item_discount_rate, "field 'discountRateLayout'", AppCompatTextView.class);
    target.labelCommentCountLayout = Utils.findRequiredViewAsType(source, R.id.ask_detail_label_comment_count_layout, "field 'labelCommentCountLayout'", RelativeLayout.class);
    target.labelCommentCount = Utils.findRequiredViewAsType(source, R.id.ask_detail_label_comment_count, "field 'labelCommentCount'", AppCompatTextView.class);
    // Bound like the other views; this class only assigns it and sets no listener on it.
    target.disableEventMask = Utils.findRequiredViewAsType(source, R.id.ask_detail_header_disable_event_mask, "field 'disableEventMask'", FrameLayout.class);
    target.starCommentCard = Utils.findRequiredViewAsType(source, R.id.ask_star_comment_card, "field 'starCommentCard'", CardView.class);
    view = Utils.findRequiredView(source, R.id.ask_star_comment_user_image, "field 'starCommentUserImage' and method 'OnClickBestAnswerUserImage'");
    target.starCommentUserImage = Utils.castView(view, R.id.ask_star_comment_user_image, "field 'starCommentUserImage'", ImageView.class);
    starCommentUserImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.OnClickBestAnswerUserImage();
      }
    });
    target.starCommentUserName = Utils.findRequiredViewAsType(source, R.id.ask_star_comment_user_name, "field 'starCommentUserName'", AppCompatTextView.class);
    target.starCommentPublishTime = Utils.findRequiredViewAsType(source, R.id.ask_star_comment_publish_time, "field 'starCommentPublishTime'", AppCompatTextView.class);
    target.starCommentBody = Utils.findRequiredViewAsType(source, R.id.ask_star_comment_body, "field 'starCommentBody'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.ask_star_comment_image_layout, "field 'starImageLayout' and method 'onClickBestAnswerImage'");
    target.starImageLayout = Utils.castView(view, R.id.ask_star_comment_image_layout, "field 'starImageLayout'", RelativeLayout.class);
    starImageLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBestAnswerImage();
      }
    });
    target.starImageItemLayout = Utils.findRequiredViewAsType(source, R.id.ask_star_comment_image_item_layout, "field 'starImageItemLayout'", RelativeLayout.class);
    target.starCommentImage = Utils.findRequiredViewAsType(source, R.id.ask_star_comment_image, "field 'starCommentImage'", ImageView.class);
    target.starImageItemBrandName = Utils.findRequiredViewAsType(source, R.id.ask_star_comment_image_item_brand_name, "field 'starImageItemBrandName'", AppCompatTextView.class);
    target.starImageItemPrice = Utils.findRequiredViewAsType(source, R.id.ask_star_comment_image_item_price, "field 'starImageItemPrice'", AppCompatTextView.class);
    target.starImageItemDiscountRate = Utils.findRequiredViewAsType(source, R.id.ask_star_comment_image_item_discount_rate, "field 'starImageItemDiscountRate'", AppCompatTextView.class);
    // This view has a click handler but no field on the target, so it is reachable only through
    // showCommentView and only unbind uses it again.
    view = Utils.findRequiredView(source, R.id.ask_detail_show_comments, "method 'onClickShowComment'");
    showCommentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowComment();
      }
    });
    // Also bound for its handler only; the layout must still contain this id or binding throws.
    view = Utils.findRequiredView(source, R.id.ask_detail_show_like_users, "method 'onClickAskLikeUserList'");
    showLikeUsersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAskLikeUserList();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AskDetailHeaderView target = this.target;
    // A second call finds target already null and throws, so each binding object can be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that the check above catches a repeated call.
    this.target = null;

    target.askUserImage = null;
    target.askUserName = null;
    target.askPublishTime = null;
    target.askBody = null;
    target.askAppendedItemLayout = null;
    target.askItemImage = null;
    target.commentCountLayout = null;
    target.commentCount = null;
    target.commentWrite = null;
    target.likeUserCount = null;
    target.likeButtonCount = null;
    target.likeButtonImageView = null;
    target.brandName = null;
    target.priceLayout = null;
    target.discountRateLayout = null;
    target.labelCommentCountLayout = null;
    target.labelCommentCount = null;
    target.disableEventMask = null;
    target.starCommentCard = null;
    target.starCommentUserImage = null;
    target.starCommentUserName = null;
    target.starCommentPublishTime = null;
    target.starCommentBody = null;
    target.starImageLayout = null;
    target.starImageItemLayout = null;
    target.starCommentImage = null;
    target.starImageItemBrandName = null;
    target.starImageItemPrice = null;
    target.starImageItemDiscountRate = null;

    // Removing each listener drops the anonymous class that holds a reference to target, so a view
    // that outlives this binding does not keep the header view alive.
    askUserImageView.setOnClickListener(null);
    askUserImageView = null;
    askItemImageView.setOnClickListener(null);
    askItemImageView = null;
    likeButtonView.setOnClickListener(null);
    likeButtonView = null;
    starCommentUserImageView.setOnClickListener(null);
    starCommentUserImageView = null;
    starImageLayoutView.setOnClickListener(null);
    starImageLayoutView = null;
    showCommentView.setOnClickListener(null);
    showCommentView = null;
    showLikeUsersView.setOnClickListener(null);
    showLikeUsersView = null;
  }
}
