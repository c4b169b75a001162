/*
 * Connects OfficialBlogActivity to its layout by storing the drawer, container, loading view and
 * toolbar in the activity's fields, and unbind sets all four back to null. The one-argument
 * constructor searches the activity window's decor view, so the content view must already be set.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the four views of OfficialBlogActivity by id. A missing id or a view of another type throws
 * during binding.
 */
public class OfficialBlogActivity_ViewBinding implements Unbinder {
  private OfficialBlogActivity target;

  @UiThread
  public OfficialBlogActivity_ViewBinding(OfficialBlogActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OfficialBlogActivity_ViewBinding(OfficialBlogActivity target, View source) {
    this.target = target;

    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    // The field name differs from its id: whatever view carries pr_list_scroll_view must be a
    // LinearLayout, or binding throws.
    target.containerView = Utils.findRequiredViewAsType(source, R.id.pr_list_scroll_view, "field 'containerView'", LinearLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfficialBlogActivity target = this.target;
    // Clearing target first makes any second unbind fail at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.containerView = null;
    target.loading = null;
    target.toolbar = null;
  }
}
