/*
 * Sets the activity's toolbar, tab strip and pager fields from a view tree, then sets them back to
 * null on unbind so the activity no longer holds those views. Each binding can be unbound only
 * once.
 */
package jp.daldalor.iqon.editor;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ui.SlidingTabLayout;

/**
 * Binds the three views of EditorDraftAndPublishActivity by id. A missing id or a view of another
 * type throws during binding.
 */
public class EditorDraftAndPublishActivity_ViewBinding implements Unbinder {
  private EditorDraftAndPublishActivity target;

  @UiThread
  public EditorDraftAndPublishActivity_ViewBinding(EditorDraftAndPublishActivity target) {
    // Searching the window's decor view needs the activity's content view to be set already, or
    // the required lookups throw.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditorDraftAndPublishActivity_ViewBinding(EditorDraftAndPublishActivity target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.slidingTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'slidingTabLayout'", SlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading target into a local and nulling the field before clearing means a second unbind
    // finds null and throws.
    EditorDraftAndPublishActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.slidingTabLayout = null;
    target.viewPager = null;
  }
}
