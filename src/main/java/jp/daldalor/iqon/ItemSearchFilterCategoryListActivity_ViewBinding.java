/*
 * Sets the activity's toolbar field and clears it again. unbind works once, since the nulled
 * target makes a second call throw.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the toolbar of ItemSearchFilterCategoryListActivity; the lists are its fragments'.
 */
public class ItemSearchFilterCategoryListActivity_ViewBinding implements Unbinder {
  private ItemSearchFilterCategoryListActivity target;

  @UiThread
  public ItemSearchFilterCategoryListActivity_ViewBinding(ItemSearchFilterCategoryListActivity target) {
    // The decor view covers the whole window, so setContentView must run before this constructor.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemSearchFilterCategoryListActivity_ViewBinding(ItemSearchFilterCategoryListActivity target, View source) {
    this.target = target;

    // An id that is missing or is not a Toolbar throws here, with the field named in the message.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchFilterCategoryListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
