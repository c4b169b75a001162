/*
 * Connects the keyword screen's view fields to views found under a root view and sends clicks on
 * the clear button to onClickSearchClear; unbind undoes both. The one-argument constructor uses
 * the activity window's decor view as that root. Each required lookup fails when the id is missing
 * or has the wrong type, and its message names the field or method involved. unbind may run only
 * once, since a second call finds target already null and throws.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ItemSearchKeywordActivity_ViewBinding implements Unbinder {
  private ItemSearchKeywordActivity target;

  /**
   * Held separately so unbind can still detach the clear button's listener after the target's
   * field has been nulled.
   */
  private View searchClearView;

  @UiThread
  public ItemSearchKeywordActivity_ViewBinding(ItemSearchKeywordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemSearchKeywordActivity_ViewBinding(final ItemSearchKeywordActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchEditText = Utils.findRequiredViewAsType(source, R.id.search_edit_text, "field 'searchEditText'", AutoCompleteTextView.class);
    // Found as a plain View first so the same instance can be cast into the field and also given
    // the click listener.
    view = Utils.findRequiredView(source, R.id.search_clear, "field 'searchClear' and method 'onClickSearchClear'");
    target.searchClear = Utils.castView(view, R.id.search_clear, "field 'searchClear'", ImageView.class);
    searchClearView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchClear();
      }
    });
    target.historyContainer = Utils.findRequiredViewAsType(source, R.id.history_container, "field 'historyContainer'", LinearLayout.class);
    target.toolbarShadow = Utils.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbarShadow'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchKeywordActivity target = this.target;
    // target is cleared before the fields so a repeated unbind fails here instead of touching
    // already-cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchEditText = null;
    target.searchClear = null;
    target.historyContainer = null;
    target.toolbarShadow = null;

    searchClearView.setOnClickListener(null);
    searchClearView = null;
  }
}
