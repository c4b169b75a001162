/*
 * Connects UserDetailActivity's view fields to the views of its layout and routes eight clickable
 * views to the activity's click handlers, then undoes all of it in unbind. The constructor looks
 * up each view by resource id under a source view (the window's decor view by default) and stores
 * it in the activity's field. Each clickable view is also kept in a private field of this class so
 * that its listener can be removed later. unbind works once per binding: it nulls the activity's
 * fields, detaches every listener, and throws if called again.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.NotifyingScrollView;

public class UserDetailActivity_ViewBinding implements Unbinder {
  /**
   * The activity being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private UserDetailActivity target;

  /**
   * Each view that gets a click listener is kept in its own field because unbind needs the view
   * itself to detach the listener. Not every one of them is also stored in the activity: the
   * profile close view has no activity field.
   */
  private View view2131297778;

  private View view2131296921;

  private View view2131297690;

  private View view2131297278;

  private View view2131297761;

  private View view2131296922;

  private View view2131296285;

  private View view2131297755;

  /**
   * Binds against the activity's window decor view, so every required id must be findable anywhere
   * in the activity's window. It has to run after setContentView, or the required lookups fail.
   */
  @UiThread
  public UserDetailActivity_ViewBinding(UserDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserDetailActivity_ViewBinding(final UserDetailActivity target, View source) {
    this.target = target;

    // Reused holder for each clickable view while it is looked up, cast, stored in the activity
    // and given its listener.
    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.virtualToolbar = Utils.findRequiredViewAsType(source, R.id.virtual_toolbar, "field 'virtualToolbar'", RelativeLayout.class);
    target.virtualToolbarTitle = Utils.findRequiredViewAsType(source, R.id.virtual_toolbar_title, "field 'virtualToolbarTitle'", TextView.class);
    // A view that is both a field and a click target is looked up once untyped and then cast. That
    // way the same instance receives the field value and the listener.
    view = Utils.findRequiredView(source, R.id.virtual_toolbar_back_button_layout, "field 'virtualToolbarBackButtonLayout' and method 'onClickBackButton'");
    target.virtualToolbarBackButtonLayout = Utils.castView(view, R.id.virtual_toolbar_back_button_layout, "field 'virtualToolbarBackButtonLayout'", FrameLayout.class);
    view2131297778 = view;
    // Butter Knife's DebouncingOnClickListener ignores further taps until the current click has
    // been handled, so a rapid double tap calls onClickBackButton once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBackButton();
      }
    });
    target.toolbarShadow = Utils.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbarShadow'");
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
    target.coverImageFilter = Utils.findRequiredView(source, R.id.cover_image_filter, "field 'coverImageFilter'");
    target.headerPlaceHolder = Utils.findRequiredView(source, R.id.header_place_holder, "field 'headerPlaceHolder'");
    view = Utils.findRequiredView(source, R.id.follow_button, "field 'followButton' and method 'onClickFollowButton'");
    target.followButton = Utils.castView(view, R.id.follow_button, "field 'followButton'", TextView.class);
    view2131296921 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view p0 is passed on so that one onClickFollowButton handler can tell the
        // follow, unfollow and footer follow buttons apart.
        target.onClickFollowButton(p0);
      }
    });
    // The unfollow button shares onClickFollowButton with the follow button; the handler sees
    // which view was tapped.
    view = Utils.findRequiredView(source, R.id.unfollow_button, "field 'unfollowButton' and method 'onClickFollowButton'");
    target.unfollowButton = Utils.castView(view, R.id.unfollow_button, "field 'unfollowButton'", TextView.class);
    view2131297690 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFollowButton(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.preference_button, "field 'preferenceButton' and method 'onClickPreferenceButton'");
    target.preferenceButton = Utils.castView(view, R.id.preference_button, "field 'preferenceButton'", TextView.class);
    view2131297278 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPreferenceButton();
      }
    });
    target.profileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
    target.notifyingScrollView = Utils.findRequiredViewAsType(source, R.id.notifying_scroll_view, "field 'notifyingScrollView'", NotifyingScrollView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    target.userVerifiedLayout = Utils.findRequiredViewAsType(source, R.id.user_verified_layout, "field 'userVerifiedLayout'", RelativeLayout.class);
    target.userProfileShort = Utils.findRequiredViewAsType(source, R.id.user_profile_short, "field 'userProfileShort'", TextView.class);
    target.createdCollectionLayout = Utils.findRequiredViewAsType(source, R.id.created_collection_layout, "field 'createdCollectionLayout'", RelativeLayout.class);
    target.publishSetsLayout = Utils.findRequiredViewAsType(source, R.id.publish_sets_layout, "field 'publishSetsLayout'", RelativeLayout.class);
    target.publishAskLayout = Utils.findRequiredViewAsType(source, R.id.publish_ask_layout, "field 'publishAskLayout'", RelativeLayout.class);
    target.answeredAskLayout = Utils.findRequiredViewAsType(source, R.id.answered_ask_layout, "field 'answeredAskLayout'", RelativeLayout.class);
    target.likeItemLayout = Utils.findRequiredViewAsType(source, R.id.like_item_layout, "field 'likeItemLayout'", RelativeLayout.class);
    target.likeSetsLayout = Utils.findRequiredViewAsType(source, R.id.like_sets_layout, "field 'likeSetsLayout'", RelativeLayout.class);
    target.favoriteAskLayout = Utils.findRequiredViewAsType(source, R.id.favorite_ask_layout, "field 'favoriteAskLayout'", RelativeLayout.class);
    target.setsCount = Utils.findRequiredViewAsType(source, R.id.sets_count, "field 'setsCount'", TextView.class);
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.follower_count, "field 'followerCount'", TextView.class);
    target.followCount = Utils.findRequiredViewAsType(source, R.id.follow_count, "field 'followCount'", TextView.class);
    target.isFollowed = Utils.findRequiredViewAsType(source, R.id.is_followed, "field 'isFollowed'", TextView.class);
    target.awardCount = Utils.findRequiredViewAsType(source, R.id.award_count, "field 'awardCount'", TextView.class);
    target.setsCountLayout = Utils.findRequiredViewAsType(source, R.id.sets_count_layout, "field 'setsCountLayout'", LinearLayout.class);
    target.followerCountLayout = Utils.findRequiredViewAsType(source, R.id.follower_count_layout, "field 'followerCountLayout'", LinearLayout.class);
    target.followCountLayout = Utils.findRequiredViewAsType(source, R.id.follow_count_layout, "field 'followCountLayout'", LinearLayout.class);
    target.awardCountLayout = Utils.findRequiredViewAsType(source, R.id.award_count_layout, "field 'awardCountLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.user_profile_see_more, "field 'userProfileSeeMore' and method 'onClickProfileSeeMore'");
    target.userProfileSeeMore = Utils.castView(view, R.id.user_profile_see_more, "field 'userProfileSeeMore'", TextView.class);
    view2131297761 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfileSeeMore();
      }
    });
    target.userProfileLong = Utils.findRequiredViewAsType(source, R.id.user_profile_long, "field 'userProfileLong'", TextView.class);
    target.brandListContainer = Utils.findRequiredViewAsType(source, R.id.brand_list_container, "field 'brandListContainer'", LinearLayout.class);
    target.brandListLayoutNote = Utils.findRequiredViewAsType(source, R.id.brand_list_layout_note, "field 'brandListLayoutNote'", TextView.class);
    target.facebookIcon = Utils.findRequiredViewAsType(source, R.id.facebook_icon, "field 'facebookIcon'", ImageView.class);
    target.twitterIcon = Utils.findRequiredViewAsType(source, R.id.twitter_icon, "field 'twitterIcon'", ImageView.class);
    target.userProfileOpenContents = Utils.findRequiredViewAsType(source, R.id.user_profile_open_contents, "field 'userProfileOpenContents'", LinearLayout.class);
    target.likeFooterLayout = Utils.findRequiredViewAsType(source, R.id.like_footer_layout, "field 'likeFooterLayout'", LinearLayout.class);
    target.profileImageFooter = Utils.findRequiredViewAsType(source, R.id.profile_image_footer, "field 'profileImageFooter'", ImageView.class);
    target.userNameFooter = Utils.findRequiredViewAsType(source, R.id.user_name_footer, "field 'userNameFooter'", TextView.class);
    // The footer follow button also routes to onClickFollowButton. By contrast,
    // unfollowButtonFooter just below is bound as a field only, with no listener.
    view = Utils.findRequiredView(source, R.id.follow_button_footer, "field 'followButtonFooter' and method 'onClickFollowButton'");
    target.followButtonFooter = Utils.castView(view, R.id.follow_button_footer, "field 'followButtonFooter'", TextView.class);
    view2131296922 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFollowButton(p0);
      }
    });
    target.unfollowButtonFooter = Utils.findRequiredViewAsType(source, R.id.unfollow_button_footer, "field 'unfollowButtonFooter'", TextView.class);
    target.followNoteFooter = Utils.findRequiredViewAsType(source, R.id.follow_note_footer, "field 'followNoteFooter'", TextView.class);
    view = Utils.findRequiredView(source, R.id.add_collection_button, "field 'addCollectionButton' and method 'onClickAddCollectionButton'");
    target.addCollectionButton = Utils.castView(view, R.id.add_collection_button, "field 'addCollectionButton'", AppCompatTextView.class);
    view2131296285 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddCollectionButton();
      }
    });
    // The profile close view is only a click target. No activity field receives it, so
    // view2131297755 is its sole reference here.
    view = Utils.findRequiredView(source, R.id.user_profile_close, "method 'onClickProfileClose'");
    view2131297755 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickProfileClose();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is copied to a local before this.target is cleared. This lets the activity's fields
    // still be nulled below, while a second call finds null and throws IllegalStateException.
    UserDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Once these are nulled, code in the activity that reads the view fields after unbind sees
    // null.
    target.drawerLayout = null;
    target.virtualToolbar = null;
    target.virtualToolbarTitle = null;
    target.virtualToolbarBackButtonLayout = null;
    target.toolbarShadow = null;
    target.coverImage = null;
    target.coverImageFilter = null;
    target.headerPlaceHolder = null;
    target.followButton = null;
    target.unfollowButton = null;
    target.preferenceButton = null;
    target.profileImage = null;
    target.notifyingScrollView = null;
    target.loading = null;
    target.userName = null;
    target.userVerifiedLayout = null;
    target.userProfileShort = null;
    target.createdCollectionLayout = null;
    target.publishSetsLayout = null;
    target.publishAskLayout = null;
    target.answeredAskLayout = null;
    target.likeItemLayout = null;
    target.likeSetsLayout = null;
    target.favoriteAskLayout = null;
    target.setsCount = null;
    target.followerCount = null;
    target.followCount = null;
    target.isFollowed = null;
    target.awardCount = null;
    target.setsCountLayout = null;
    target.followerCountLayout = null;
    target.followCountLayout = null;
    target.awardCountLayout = null;
    target.userProfileSeeMore = null;
    target.userProfileLong = null;
    target.brandListContainer = null;
    target.brandListLayoutNote = null;
    target.facebookIcon = null;
    target.twitterIcon = null;
    target.userProfileOpenContents = null;
    target.likeFooterLayout = null;
    target.profileImageFooter = null;
    target.userNameFooter = null;
    target.followButtonFooter = null;
    target.unfollowButtonFooter = null;
    target.followNoteFooter = null;
    target.addCollectionButton = null;

    // The listeners are removed from the retained views because each anonymous listener captures
    // the activity. The retained view fields are then cleared as well.
    view2131297778.setOnClickListener(null);
    view2131297778 = null;
    view2131296921.setOnClickListener(null);
    view2131296921 = null;
    view2131297690.setOnClickListener(null);
    view2131297690 = null;
    view2131297278.setOnClickListener(null);
    view2131297278 = null;
    view2131297761.setOnClickListener(null);
    view2131297761 = null;
    view2131296922.setOnClickListener(null);
    view2131296922 = null;
    view2131296285.setOnClickListener(null);
    view2131296285 = null;
    view2131297755.setOnClickListener(null);
    view2131297755 = null;
  }
}
