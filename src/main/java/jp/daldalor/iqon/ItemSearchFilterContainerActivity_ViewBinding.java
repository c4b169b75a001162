/*
 * Connects ItemSearchFilterContainerActivity's annotated fields and click handlers to its views.
 * The constructor looks up each required view, assigns toolbar, searchFromLayout, searchForm and
 * keywordClearButton, and attaches debounced click listeners that call onClickSearchClearButton
 * and onClickEditTextMask. The two clickable views are kept in fields so unbind can detach their
 * listeners. unbind clears every reference and may run only once.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ItemSearchFilterContainerActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which uses it to detect a second call.
   */
  private ItemSearchFilterContainerActivity target;

  /**
   * The form_mask view, kept only so unbind can remove its listener.
   */
  private View view2131296936;

  /**
   * The search_clear_image view, kept only so unbind can remove its listener.
   */
  private View view2131297378;

  @UiThread
  public ItemSearchFilterContainerActivity_ViewBinding(ItemSearchFilterContainerActivity target) {
    // Looks views up from the window's decor view, so it works only after the activity has set its
    // content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemSearchFilterContainerActivity_ViewBinding(final ItemSearchFilterContainerActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field if the view is missing or has the wrong
    // type.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchFromLayout = Utils.findRequiredViewAsType(source, R.id.search_form_layout, "field 'searchFromLayout'", RelativeLayout.class);
    target.searchForm = Utils.findRequiredViewAsType(source, R.id.search_form, "field 'searchForm'", AppCompatEditText.class);
    // One view backs both the keywordClearButton field and the onClickSearchClearButton handler.
    view = Utils.findRequiredView(source, R.id.search_clear_image, "field 'keywordClearButton' and method 'onClickSearchClearButton'");
    target.keywordClearButton = Utils.castView(view, R.id.search_clear_image, "field 'keywordClearButton'", AppCompatImageView.class);
    view2131297378 = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchClearButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.form_mask, "method 'onClickEditTextMask'");
    view2131296936 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEditTextMask();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchFilterContainerActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchFromLayout = null;
    target.searchForm = null;
    target.keywordClearButton = null;

    // Listeners are detached so the views no longer reference the activity.
    view2131297378.setOnClickListener(null);
    view2131297378 = null;
    view2131296936.setOnClickListener(null);
    view2131296936 = null;
  }
}
