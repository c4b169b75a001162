/*
 * Connects SearchKeywordActivity's annotated fields to views found under a root view, and sends
 * clicks on the clear image and the form mask to the activity's onClickSearchClear and
 * onClickFormMask. unbind reverses this: it nulls the fields and detaches the two listeners. It
 * must be called at most once per binding.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchKeywordActivity_ViewBinding implements Unbinder {
  private SearchKeywordActivity target;

  private View searchClearImageView;
  private View formMaskView;

  @UiThread
  public SearchKeywordActivity_ViewBinding(SearchKeywordActivity target) {
    // With only the activity given, the window's decor view is used as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchKeywordActivity_ViewBinding(final SearchKeywordActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    // The description string names both the field and the method that depend on this view; the
    // lookup helper uses it when the view is missing.
    view = Utils.findRequiredView(source, R.id.search_clear_image, "field 'searchClearImage' and method 'onClickSearchClear'");
    target.searchClearImage = Utils.castView(view, R.id.search_clear_image, "field 'searchClearImage'", AppCompatImageView.class);
    // The view is kept so that unbind can detach its click listener later.
    searchClearImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchClear();
      }
    });
    target.searchForm = Utils.findRequiredViewAsType(source, R.id.search_form, "field 'searchForm'", AppCompatEditText.class);
    target.historyContainer = Utils.findRequiredViewAsType(source, R.id.history_container, "field 'historyContainer'", LinearLayout.class);
    target.toolbarShadow = Utils.findRequiredView(source, R.id.toolbar_shadow, "field 'toolbarShadow'");
    // The form mask is bound only for its click and is not assigned to any activity field.
    view = Utils.findRequiredView(source, R.id.form_mask, "method 'onClickFormMask'");
    formMaskView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFormMask();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchKeywordActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of touching views that are already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchClearImage = null;
    target.searchForm = null;
    target.historyContainer = null;
    target.toolbarShadow = null;

    // Detaching the listeners drops their references to the activity held through target.
    searchClearImageView.setOnClickListener(null);
    searchClearImageView = null;
    formMaskView.setOnClickListener(null);
    formMaskView = null;
  }
}
