/*
 * Connects MyProfileActivity's view fields to its layout. The two-argument constructor finds each
 * id under source and casts it to the field's type, assigning the fields in declaration order.
 * unbind forgets the target first and then sets every one of those fields back to null. No click
 * listeners are attached, so unbinding has no listeners to remove.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the 16 views of MyProfileActivity by id. A missing id or a view of another type throws
 * during binding.
 */
public class MyProfileActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind and is null afterwards.
   */
  private MyProfileActivity target;

  @UiThread
  public MyProfileActivity_ViewBinding(MyProfileActivity target) {
    // Looks views up from the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MyProfileActivity_ViewBinding(MyProfileActivity target, View source) {
    this.target = target;

    // Lookups run in order. When one throws, the fields assigned before it keep their views and
    // the later ones stay as they were.
    target.coverImage = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'coverImage'", ImageView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.appBar = Utils.findRequiredViewAsType(source, R.id.app_bar, "field 'appBar'", AppBarLayout.class);
    target.userImage = Utils.findRequiredViewAsType(source, R.id.user_image, "field 'userImage'", ImageView.class);
    target.userName = Utils.findRequiredViewAsType(source, R.id.user_name, "field 'userName'", TextView.class);
    // The sets, follow, follower and award figures each bind a LinearLayout container and a
    // TextView that holds the count.
    target.setsCountLayout = Utils.findRequiredViewAsType(source, R.id.sets_count_layout, "field 'setsCountLayout'", LinearLayout.class);
    target.setsCount = Utils.findRequiredViewAsType(source, R.id.sets_count, "field 'setsCount'", TextView.class);
    target.followCountLayout = Utils.findRequiredViewAsType(source, R.id.follow_count_layout, "field 'followCountLayout'", LinearLayout.class);
    target.followCount = Utils.findRequiredViewAsType(source, R.id.follow_count, "field 'followCount'", TextView.class);
    target.followerCountLayout = Utils.findRequiredViewAsType(source, R.id.follower_count_layout, "field 'followerCountLayout'", LinearLayout.class);
    target.followerCount = Utils.findRequiredViewAsType(source, R.id.follower_count, "field 'followerCount'", TextView.class);
    target.awardCountLayout = Utils.findRequiredViewAsType(source, R.id.award_count_layout, "field 'awardCountLayout'", LinearLayout.class);
    target.awardCount = Utils.findRequiredViewAsType(source, R.id.award_count, "field 'awardCount'", TextView.class);
    // The toolbar title is a separate TextView from the Toolbar bound above.
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyProfileActivity target = this.target;
    // unbind may run only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any second call fails at the check above.
    this.target = null;

    // Only the view fields are reset; nothing else on the activity changes.
    target.coverImage = null;
    target.toolbar = null;
    target.appBar = null;
    target.userImage = null;
    target.userName = null;
    target.setsCountLayout = null;
    target.setsCount = null;
    target.followCountLayout = null;
    target.followCount = null;
    target.followerCountLayout = null;
    target.followerCount = null;
    target.awardCountLayout = null;
    target.awardCount = null;
    target.toolbarTitle = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
