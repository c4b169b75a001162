/*
 * Fills StoreSearchActivity's eight view fields from the window's decor view and wires two clicks:
 * the search clear image calls onClickSearchClearButton and the form mask calls
 * onClickEditTextMask, each through a DebouncingOnClickListener. The two clickable views are also
 * kept in this binding's own fields, so unbind can remove their listeners as well as null the
 * activity's fields. ButterKnife.bind(this) in the activity's onCreate creates the binding.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.RecyclerViewFastScroller;

public class StoreSearchActivity_ViewBinding implements Unbinder {
  private StoreSearchActivity target;

  /**
   * Kept only so unbind can remove the clear-button listener.
   */
  private View searchClearImageView;

  /**
   * Kept only so unbind can remove the mask listener; the mask has no field in the activity.
   */
  private View formMaskView;

  @UiThread
  public StoreSearchActivity_ViewBinding(StoreSearchActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public StoreSearchActivity_ViewBinding(StoreSearchActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchFormLayout = Utils.findRequiredViewAsType(source, R.id.search_form_layout, "field 'searchFormLayout'", RelativeLayout.class);
    target.searchForm = Utils.findRequiredViewAsType(source, R.id.search_form, "field 'searchForm'", AppCompatEditText.class);
    // search_clear_image is both a field and a click target. It is looked up once as a plain View
    // and then cast, so a missing view and a wrong type are reported separately.
    View view = Utils.findRequiredView(source, R.id.search_clear_image, "field 'keywordClearButton' and method 'onClickSearchClearButton'");
    target.keywordClearButton = Utils.castView(view, R.id.search_clear_image, "field 'keywordClearButton'", AppCompatImageView.class);
    searchClearImageView = view;
    // DebouncingOnClickListener drops clicks that arrive before its reset runs on the main thread,
    // so a fast double tap starts one reload rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchClearButton();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.fastScroller = Utils.findRequiredViewAsType(source, R.id.fast_scroller, "field 'fastScroller'", RecyclerViewFastScroller.class);
    target.alertMessage = Utils.findRequiredViewAsType(source, R.id.alert_message, "field 'alertMessage'", AppCompatTextView.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loadingLayout'", RelativeLayout.class);
    // form_mask is bound only for its click; just the listener is set, and the view is stored in
    // formMaskView.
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
    StoreSearchActivity target = this.target;
    // Each binding can be unbound only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.searchFormLayout = null;
    target.searchForm = null;
    target.keywordClearButton = null;
    target.recyclerView = null;
    target.fastScroller = null;
    target.alertMessage = null;
    target.loadingLayout = null;

    // Removing the listeners stops the views from holding this binding, and with it the activity,
    // after unbind.
    searchClearImageView.setOnClickListener(null);
    searchClearImageView = null;

    formMaskView.setOnClickListener(null);
    formMaskView = null;
  }
}
