/*
 * Copies views from a root view into the fields of a UserProfileFragment, attaches a debounced
 * click handler to the preference button, and reads two dimension resources as pixel sizes. The
 * constructor does every lookup at once. Each required lookup throws if its id is absent or the
 * view has another class, so any change to the layout must keep every id and the class expected
 * here. unbind undoes this work: it nulls the same fields and removes the click listener. It can
 * succeed only once per binding, because it also clears the stored target.
 */
package jp.daldalor.iqon.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.Space;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ui.SinkLabelView;

public class UserProfileFragment_ViewBinding implements Unbinder {
  /**
   * Refers to the fragment until unbind runs; null afterwards is how a second unbind call is
   * detected.
   */
  private UserProfileFragment target;

  /**
   * Holds the preference button so unbind can detach its listener without another lookup.
   */
  private View view2131297760;

  /**
   * Source must be the root that contains every id below; a failed lookup throws partway, leaving
   * the earlier fields already assigned.
   */
  @UiThread
  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    this.target = target;

    // Reused only for the one view that needs a listener rather than a field.
    View view;
    // The string argument only describes the field in the exception message raised when the id is
    // missing or the view has the wrong type.
    target.profileLayout = Utils.findRequiredViewAsType(source, R.id.profile_layout, "field 'profileLayout'", LinearLayout.class);
    target.userProfileTextLayout = Utils.findRequiredViewAsType(source, R.id.user_profile_text_layout, "field 'userProfileTextLayout'", CardView.class);
    target.userProfileText = Utils.findRequiredViewAsType(source, R.id.user_profile_text, "field 'userProfileText'", AppCompatTextView.class);
    target.userProfileTextMoreRead = Utils.findRequiredViewAsType(source, R.id.user_profile_text_more_read, "field 'userProfileTextMoreRead'", AppCompatTextView.class);
    target.userProfileTextEmptyView = Utils.findRequiredViewAsType(source, R.id.user_profile_text_empty_view, "field 'userProfileTextEmptyView'", LinearLayout.class);
    target.publishSetsAdjustSpace = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_publish_sets_adjust_space, "field 'publishSetsAdjustSpace'", Space.class);
    target.publishSetsLabel = Utils.findRequiredViewAsType(source, R.id.publish_sets_label, "field 'publishSetsLabel'", SinkLabelView.class);
    target.publishSetsContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_publish_sets_container, "field 'publishSetsContainer'", FrameLayout.class);
    target.commentedSetsLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_commented_sets_layout, "field 'commentedSetsLayout'", LinearLayout.class);
    target.commentedSetsLabel = Utils.findRequiredViewAsType(source, R.id.commented_sets_label, "field 'commentedSetsLabel'", SinkLabelView.class);
    target.commentedSetsContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_commented_sets_container, "field 'commentedSetsContainer'", FrameLayout.class);
    target.publishAskLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_publish_ask_layout, "field 'publishAskLayout'", LinearLayout.class);
    target.publishAskLabel = Utils.findRequiredViewAsType(source, R.id.publish_ask_label, "field 'publishAskLabel'", SinkLabelView.class);
    target.publishAskContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_publish_ask_container, "field 'publishAskContainer'", FrameLayout.class);
    target.answeredAskLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_answered_ask_layout, "field 'answeredAskLayout'", LinearLayout.class);
    target.answeredAskLabel = Utils.findRequiredViewAsType(source, R.id.answered_ask_label, "field 'answeredAskLabel'", SinkLabelView.class);
    target.answeredAskContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_answered_ask_container, "field 'answeredAskContainer'", FrameLayout.class);
    target.likedItemLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_liked_item_layout, "field 'likedItemLayout'", LinearLayout.class);
    target.likedItemLabel = Utils.findRequiredViewAsType(source, R.id.liked_item_label, "field 'likedItemLabel'", SinkLabelView.class);
    target.likedItemContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_liked_item_container, "field 'likedItemContainer'", FrameLayout.class);
    target.favoriteSetLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_favorite_set_layout, "field 'favoriteSetLayout'", LinearLayout.class);
    target.favoriteSetLabel = Utils.findRequiredViewAsType(source, R.id.favorite_set_label, "field 'favoriteSetLabel'", SinkLabelView.class);
    target.favoriteSetContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_favorite_set_container, "field 'favoriteSetContainer'", FrameLayout.class);
    target.favoriteAskLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_favorite_ask_layout, "field 'favoriteAskLayout'", LinearLayout.class);
    target.favoriteAskLabel = Utils.findRequiredViewAsType(source, R.id.favorite_ask_label, "field 'favoriteAskLabel'", SinkLabelView.class);
    target.favoriteAskContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_favorite_ask_container, "field 'favoriteAskContainer'", FrameLayout.class);
    target.likedClippingLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_liked_clipping_layout, "field 'likedClippingLayout'", LinearLayout.class);
    target.likedClippingLabel = Utils.findRequiredViewAsType(source, R.id.liked_clipping_label, "field 'likedClippingLabel'", SinkLabelView.class);
    target.likedClippingContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_liked_clipping_container, "field 'likedClippingContainer'", FrameLayout.class);
    target.favoriteBrandLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_favorite_brand_layout, "field 'favoriteBrandLayout'", LinearLayout.class);
    target.favoriteBrandLabel = Utils.findRequiredViewAsType(source, R.id.favorite_brand_label, "field 'favoriteBrandLabel'", SinkLabelView.class);
    // This container and the one for likeStore are CardViews, unlike the other containers, which
    // are FrameLayouts; changing either in the layout means changing the class here and in the
    // fragment.
    target.favoriteBrandContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_favorite_brand_container, "field 'favoriteBrandContainer'", CardView.class);
    target.likeStoreLayout = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_like_store_layout, "field 'likeStoreLayout'", LinearLayout.class);
    target.likeStoreLabel = Utils.findRequiredViewAsType(source, R.id.like_store_label, "field 'likeStoreLabel'", SinkLabelView.class);
    target.likeStoreContainer = Utils.findRequiredViewAsType(source, R.id.user_detail_profile_like_store_container, "field 'likeStoreContainer'", CardView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    // Only presence is checked, not type, since setOnClickListener exists on every View.
    view = Utils.findRequiredView(source, R.id.user_profile_preference_button, "method 'onClick'");
    view2131297760 = view;
    // The debouncing listener drops further clicks, on any view using it, until a callback posted
    // to the main thread enables them again, so rapid taps reach onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked view is ignored because the fragment's onClick takes no argument.
        target.onClick();
      }
    });

    // Resources come from the root view's context, so dimensions reflect that context's
    // configuration.
    Context context = source.getContext();
    Resources res = context.getResources();
    // getDimensionPixelSize converts to whole pixels, rounding and keeping any nonzero size at
    // least 1; for example, 8dp at density 2.0 gives 16.
    target.unitMargin = res.getDimensionPixelSize(R.dimen.unit_margin);
    target.cardElevation = res.getDimensionPixelSize(R.dimen.card_elevation);
  }

  /**
   * A second call throws IllegalStateException instead of silently doing nothing.
   */
  @Override
  @CallSuper
  public void unbind() {
    UserProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeated call fails at the check above.
    this.target = null;

    // Dropping these references lets the views be collected while the fragment object lives on;
    // unitMargin and cardElevation are plain ints and are left as they are.
    target.profileLayout = null;
    target.userProfileTextLayout = null;
    target.userProfileText = null;
    target.userProfileTextMoreRead = null;
    target.userProfileTextEmptyView = null;
    target.publishSetsAdjustSpace = null;
    target.publishSetsLabel = null;
    target.publishSetsContainer = null;
    target.commentedSetsLayout = null;
    target.commentedSetsLabel = null;
    target.commentedSetsContainer = null;
    target.publishAskLayout = null;
    target.publishAskLabel = null;
    target.publishAskContainer = null;
    target.answeredAskLayout = null;
    target.answeredAskLabel = null;
    target.answeredAskContainer = null;
    target.likedItemLayout = null;
    target.likedItemLabel = null;
    target.likedItemContainer = null;
    target.favoriteSetLayout = null;
    target.favoriteSetLabel = null;
    target.favoriteSetContainer = null;
    target.favoriteAskLayout = null;
    target.favoriteAskLabel = null;
    target.favoriteAskContainer = null;
    target.likedClippingLayout = null;
    target.likedClippingLabel = null;
    target.likedClippingContainer = null;
    target.favoriteBrandLayout = null;
    target.favoriteBrandLabel = null;
    target.favoriteBrandContainer = null;
    target.likeStoreLayout = null;
    target.likeStoreLabel = null;
    target.likeStoreContainer = null;
    target.loading = null;

    // The anonymous listener captures the fragment, so removing it stops the button from keeping
    // the fragment reachable.
    view2131297760.setOnClickListener(null);
    view2131297760 = null;
  }
}
