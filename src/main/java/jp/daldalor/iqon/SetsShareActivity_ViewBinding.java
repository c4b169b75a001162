/*
 * Attaches a SetsShareActivity's toolbar, thumbnail, content layout and contest banner fields to
 * views found under a source view, and routes taps on the show-menu and cancel views to the
 * activity's onClickShowMenu and onClickCancel. Each lookup is required, so a missing id or a view
 * of the wrong type fails during construction. The unbind method reverses all of this and can run
 * only once per binding.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

/**
 * Holds the activity until unbind, whose null check uses this field to detect a second call.
 */
public class SetsShareActivity_ViewBinding implements Unbinder {
  private SetsShareActivity target;

  /**
   * Kept only so unbind can detach its click listener.
   */
  private View showShareMenuView;

  private View shareCancelView;

  @UiThread
  public SetsShareActivity_ViewBinding(SetsShareActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the whole activity
    // layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SetsShareActivity_ViewBinding(final SetsShareActivity target, View source) {
    this.target = target;

    View view;
    // Throws with the quoted field name if the id is absent or the view is not a Toolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.setThumbnailImageView = Utils.findRequiredViewAsType(source, R.id.sets_thumbnail, "field 'setThumbnailImageView'", AppCompatImageView.class);
    target.layout = Utils.findRequiredViewAsType(source, R.id.share_content, "field 'layout'", RelativeLayout.class);
    target.bannerLayout = Utils.findRequiredViewAsType(source, R.id.contest_banner_layout, "field 'bannerLayout'", RelativeLayout.class);
    target.bannerTitle = Utils.findRequiredViewAsType(source, R.id.contest_banner_title, "field 'bannerTitle'", AppCompatTextView.class);
    target.bannerImage = Utils.findRequiredViewAsType(source, R.id.contest_banner_image, "field 'bannerImage'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.show_share_menu, "method 'onClickShowMenu'");
    showShareMenuView = view;
    // The debouncing listener drops repeated taps that arrive before the previous one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickShowMenu();
      }
    });
    view = Utils.findRequiredView(source, R.id.share_cancel, "method 'onClickCancel'");
    shareCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickCancel();
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    SetsShareActivity target = this.target;
    // The target is cleared right after this check, so a second unbind throws here instead of
    // clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.setThumbnailImageView = null;
    target.layout = null;
    target.bannerLayout = null;
    target.bannerTitle = null;
    target.bannerImage = null;

    // Removing the listener drops the anonymous class's reference to the activity held by the
    // view.
    showShareMenuView.setOnClickListener(null);
    showShareMenuView = null;
    shareCancelView.setOnClickListener(null);
    shareCancelView = null;
  }
}
