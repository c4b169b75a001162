/*
 * Fills AwardActivity's loading overlay, view pager, sliding tab strip and toolbar from a view
 * tree. unbind nulls them again and throws if called a second time. The one-argument constructor
 * searches the activity's decor view, so the layout must already be set.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.SlidingTabLayout;

/**
 * Binds the four views of AwardActivity by id. A missing id or a view of another type throws during
 * binding.
 */
public class AwardActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; a null here marks the binding as cleared.
   */
  private AwardActivity target;

  @UiThread
  public AwardActivity_ViewBinding(AwardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AwardActivity_ViewBinding(AwardActivity target, View source) {
    this.target = target;

    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    // The tab strip must be the app's SlidingTabLayout type for the cast to succeed.
    target.slidingTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'slidingTabLayout'", SlidingTabLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AwardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.loading = null;
    target.viewPager = null;
    target.slidingTabLayout = null;
    target.toolbar = null;
  }
}
