/*
 * Wires SetsDetailActivity's views, click handlers and two dimensions into the activity, and
 * undoes the wiring in unbind. The constructor looks up each view by id under the given root and
 * casts it to the field's declared type. For six views it also installs a debouncing click
 * listener that forwards to a handler method on the activity. Those six views are kept in this
 * object's own fields so that unbind can still reach them, after the activity's fields are nulled,
 * to detach the listeners. unbind may run only once per instance.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.NotifyingScrollView;

public class SetsDetailActivity_ViewBinding implements Unbinder {
  private SetsDetailActivity target;

  /**
   * One field for each view that got a click listener, including the two (show like users, show
   * comments) that have no activity field. unbind reads all six without null checks, so the
   * constructor must have completed before unbind runs.
   */
  private View userImageView;
  private View nicknameView;
  private View likeButtonView;
  private View setLikeButtonBottomView;
  private View showLikeUsersView;
  private View showCommentsView;

  @UiThread
  public SetsDetailActivity_ViewBinding(SetsDetailActivity target) {
    // Uses the window's decor view as the search root, so the views are only found once the
    // activity has set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetsDetailActivity_ViewBinding(final SetsDetailActivity target, View source) {
    this.target = target;

    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.toolbarShadow = Utils.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbarShadow'");
    target.setsImageView = Utils.findRequiredViewAsType(source, R.id.sets_image, "field 'setsImageView'", RelativeLayout.class);
    target.usedItemListContainer = Utils.findRequiredViewAsType(source, R.id.used_item_list_container, "field 'usedItemListContainer'", LinearLayout.class);
    target.dateTextView = Utils.findRequiredViewAsType(source, R.id.date, "field 'dateTextView'", AppCompatTextView.class);
    target.staffRecommend = Utils.findRequiredViewAsType(source, R.id.set_detail_staff_recommend, "field 'staffRecommend'", LinearLayout.class);
    target.descriptionTextView = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionTextView'", AppCompatTextView.class);
    // A single lookup feeds both the field and the click handler. findRequiredView fails if the id
    // is absent, and castView fails if the view is not an ImageView, so a mismatched layout
    // surfaces as an exception at bind time rather than as a null later.
    View view = Utils.findRequiredView(source, R.id.user_image, "field 'profileImageView' and method 'onClickUserInfo'");
    target.profileImageView = Utils.castView(view, R.id.user_image, "field 'profileImageView'", ImageView.class);
    userImageView = view;
    // The listener captures the final target parameter, not this.target, so clicks would still
    // reach the activity after unbind clears this.target; that is why unbind also removes the
    // listeners.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserInfo(p0);
      }
    });
    // The avatar and the nickname both call onClickUserInfo, so together they act as one tap
    // target; the handler receives the tapped view as p0.
    view = Utils.findRequiredView(source, R.id.nickname, "field 'profileNameTextView' and method 'onClickUserInfo'");
    target.profileNameTextView = Utils.castView(view, R.id.nickname, "field 'profileNameTextView'", AppCompatTextView.class);
    nicknameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserInfo(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.like_button, "field 'likeButtonImageView' and method 'onClickLikeButton'");
    target.likeButtonImageView = Utils.castView(view, R.id.like_button, "field 'likeButtonImageView'", ImageView.class);
    likeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLikeButton(p0);
      }
    });
    target.likeCountTextView = Utils.findRequiredViewAsType(source, R.id.like_count, "field 'likeCountTextView'", AppCompatTextView.class);
    target.setDetailFooter = Utils.findRequiredViewAsType(source, R.id.set_detail_footer, "field 'setDetailFooter'", LinearLayout.class);
    // The bottom like button shares onClickLikeButton with the top one, so any change to like
    // handling applies in both places.
    view = Utils.findRequiredView(source, R.id.set_like_button_bottom, "field 'likeButtonImageViewBottom' and method 'onClickLikeButton'");
    target.likeButtonImageViewBottom = Utils.castView(view, R.id.set_like_button_bottom, "field 'likeButtonImageViewBottom'", ImageView.class);
    setLikeButtonBottomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLikeButton(p0);
      }
    });
    target.likeCountTextViewBottom = Utils.findRequiredViewAsType(source, R.id.set_like_counter_bottom, "field 'likeCountTextViewBottom'", AppCompatTextView.class);
    target.likeAndCommentCountLayout = Utils.findRequiredViewAsType(source, R.id.like_and_comment_count, "field 'likeAndCommentCountLayout'", RelativeLayout.class);
    target.commentCountLayout = Utils.findRequiredViewAsType(source, R.id.set_detail_comment_count_layout, "field 'commentCountLayout'", RelativeLayout.class);
    target.likeUserCountTextView = Utils.findRequiredViewAsType(source, R.id.set_detail_like_user_count, "field 'likeUserCountTextView'", AppCompatTextView.class);
    target.commentCount = Utils.findRequiredViewAsType(source, R.id.set_detail_comment_count, "field 'commentCount'", AppCompatTextView.class);
    target.commentWrite = Utils.findRequiredViewAsType(source, R.id.set_detail_comment_write, "field 'commentWrite'", AppCompatTextView.class);
    target.usedAskLayout = Utils.findRequiredViewAsType(source, R.id.used_ask_layout, "field 'usedAskLayout'", CardView.class);
    target.loadingImage = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingImage'", RelativeLayout.class);
    target.adLayout = Utils.findRequiredViewAsType(source, R.id.set_detail_ad_position, "field 'adLayout'", FrameLayout.class);
    target.containerScrollView = Utils.findRequiredViewAsType(source, R.id.container_scroll_view, "field 'containerScrollView'", NotifyingScrollView.class);
    target.publishSetsLayout = Utils.findRequiredViewAsType(source, R.id.other_sets_layout, "field 'publishSetsLayout'", LinearLayout.class);
    // Bound for its click only: the view is stored here for unbinding but is not assigned to any
    // activity field.
    view = Utils.findRequiredView(source, R.id.show_like_users, "method 'onClickShowAllLikeUserButton'");
    showLikeUsersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowAllLikeUserButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.show_comments, "method 'onClickShowAllCommentButton'");
    showCommentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowAllCommentButton(p0);
      }
    });

    // The dimensions are resolved through the root view's context and converted to whole pixels
    // for the screen density, so the activity receives pixel values, not dp.
    Context context = source.getContext();
    Resources res = context.getResources();
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
  }

  @Override
  @CallSuper
  public void unbind() {
    SetsDetailActivity target = this.target;
    // Clearing this.target before touching the fields makes any second unbind call fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.toolbar = null;
    target.toolbarShadow = null;
    target.setsImageView = null;
    target.usedItemListContainer = null;
    target.dateTextView = null;
    target.staffRecommend = null;
    target.descriptionTextView = null;
    target.profileImageView = null;
    target.profileNameTextView = null;
    target.likeButtonImageView = null;
    target.likeCountTextView = null;
    target.setDetailFooter = null;
    target.likeButtonImageViewBottom = null;
    target.likeCountTextViewBottom = null;
    target.likeAndCommentCountLayout = null;
    target.commentCountLayout = null;
    target.likeUserCountTextView = null;
    target.commentCount = null;
    target.commentWrite = null;
    target.usedAskLayout = null;
    target.loadingImage = null;
    target.adLayout = null;
    target.containerScrollView = null;
    target.publishSetsLayout = null;

    // Listeners are removed before the references are dropped; otherwise the views would keep
    // listeners that still call into the activity.
    userImageView.setOnClickListener(null);
    userImageView = null;
    nicknameView.setOnClickListener(null);
    nicknameView = null;
    likeButtonView.setOnClickListener(null);
    likeButtonView = null;
    setLikeButtonBottomView.setOnClickListener(null);
    setLikeButtonBottomView = null;
    showLikeUsersView.setOnClickListener(null);
    showLikeUsersView = null;
    showCommentsView.setOnClickListener(null);
    showCommentsView = null;
  }
}
