/*
 * Connects ItemSearchChildCategoryActivity to its layout by storing its toolbar and category card
 * view in the activity's fields, and unbind sets both back to null. The one-argument constructor
 * searches the activity window's decor view, so the content view must already be set when the
 * binding is made.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.ItemCategoryCardView;

/**
 * Binds the two views of ItemSearchChildCategoryActivity by id. A missing id or a view of another
 * type throws during binding.
 */
public class ItemSearchChildCategoryActivity_ViewBinding implements Unbinder {
  private ItemSearchChildCategoryActivity target;

  @UiThread
  public ItemSearchChildCategoryActivity_ViewBinding(ItemSearchChildCategoryActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemSearchChildCategoryActivity_ViewBinding(ItemSearchChildCategoryActivity target,
      View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.itemCategoryCardView = Utils.findRequiredViewAsType(source, R.id.item_category_card_view, "field 'itemCategoryCardView'", ItemCategoryCardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchChildCategoryActivity target = this.target;
    // Since target is cleared before the fields, a second unbind fails here, so each binding is
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.itemCategoryCardView = null;
  }
}
