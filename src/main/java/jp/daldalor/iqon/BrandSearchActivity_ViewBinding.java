/*
 * Binds the views of the brand search screen into BrandSearchActivity fields and attaches
 * debounced click handlers to the clear image and the form mask. unbind reverses this once,
 * nulling the fields and detaching both listeners. The form mask gets no field in the activity and
 * is looked up only to receive its listener.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.SlidingTabLayout;

public class BrandSearchActivity_ViewBinding implements Unbinder {
  /**
   * Nulled by unbind; that null is how a second call is detected.
   */
  private BrandSearchActivity target;

  private View keywordClearButtonView;
  private View formMaskView;

  @UiThread
  public BrandSearchActivity_ViewBinding(BrandSearchActivity target) {
    // Uses the window's decor view as the root, so the layout must be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BrandSearchActivity_ViewBinding(final BrandSearchActivity target, View source) {
    this.target = target;

    View view;
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchFormLayout = Utils.findRequiredViewAsType(source, R.id.search_form_layout, "field 'searchFormLayout'", RelativeLayout.class);
    target.searchForm = Utils.findRequiredViewAsType(source, R.id.search_form, "field 'searchForm'", AppCompatEditText.class);
    // search_clear_image is both a field and a click target, so it is fetched as a plain View for
    // the listener and then type-checked as AppCompatImageView for the field.
    view = Utils.findRequiredView(source, R.id.search_clear_image, "field 'keywordClearButton' and method 'onClickSearchClearButton'");
    target.keywordClearButton = Utils.castView(view, R.id.search_clear_image, "field 'keywordClearButton'", AppCompatImageView.class);
    keywordClearButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchClearButton();
      }
    });
    target.slidingTabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'slidingTabLayout'", SlidingTabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    // form_mask must exist in the layout even though no field takes it; the view is kept only so
    // unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.form_mask, "method 'onClickEditTextMask'");
    formMaskView = view;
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
    BrandSearchActivity target = this.target;
    // Calling unbind twice throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchFormLayout = null;
    target.searchForm = null;
    target.keywordClearButton = null;
    target.slidingTabLayout = null;
    target.viewPager = null;
    target.loading = null;

    // Both listeners capture target, so removing them stops these views from keeping the activity
    // reachable.
    keywordClearButtonView.setOnClickListener(null);
    keywordClearButtonView = null;
    formMaskView.setOnClickListener(null);
    formMaskView = null;
  }
}
