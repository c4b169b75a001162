/*
 * Connects EditorItemSearchFragment's view fields and click handlers to the views of an inflated
 * layout. The constructor looks up each required view by resource id in source, casts it to the
 * field's type and stores it into target. For each clickable view it installs a
 * DebouncingOnClickListener that calls the matching handler on target. Views that carry a listener
 * are also kept in private fields, so unbind can later detach exactly those listeners and null
 * every bound field on the fragment. unbind works once per binding; a second call throws
 * IllegalStateException.
 */
package jp.daldalor.iqon.editor.frgments;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.editor.ui.RoundView;
import jp.daldalor.iqon.ui.EditorItemSearchSpinner;

public class EditorItemSearchFragment_ViewBinding implements Unbinder {
  /**
   * The fragment receiving the bindings; unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private EditorItemSearchFragment target;

  /**
   * The eleven View fields from here down exist only so unbind can remove their click listeners.
   * Several of them, such as editorItemSearchCloseView, have no matching field on the fragment.
   */
  private View keywordClearButtonView;
  private View orderByNewLayoutView;
  private View orderByPopularityLayoutView;
  private View orderByLikeLayoutView;
  private View editorItemSearchCloseView;
  private View searchHistoryCloseButtonView;
  private View searchKeywordFormDummyView;
  private View filterLayoutOverlayView;
  private View filterBrandCancelView;
  private View filterPriceCancelView;
  private View filterColorCancelView;

  /**
   * Runs on the UI thread. Each quoted description passed to Utils is the text Butter Knife's
   * error names if the id is absent from the layout or the view has another type, so a layout
   * change that drops any of these ids fails here.
   */
  @UiThread
  public EditorItemSearchFragment_ViewBinding(final EditorItemSearchFragment target, View source) {
    this.target = target;

    // Display-only views are fetched and cast in one step, because nothing else needs them.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.baseLayout = Utils.findRequiredViewAsType(source, R.id.baseLayout, "field 'baseLayout'", RelativeLayout.class);
    target.itemListLayout = Utils.findRequiredViewAsType(source, R.id.item_list_layout, "field 'itemListLayout'", LinearLayout.class);
    target.itemKeywordSearchForm = Utils.findRequiredViewAsType(source, R.id.search_keyword_form, "field 'itemKeywordSearchForm'", EditText.class);
    // Reused as a scratch reference for every view that needs a listener as well as, or instead
    // of, a fragment field.
    View view;
    // A view that is both a field and a click target is fetched as a plain View first, so the same
    // reference can be cast for the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.search_clear, "field 'keywordClearButton' and method 'onClickSearchClearButton'");
    target.keywordClearButton = Utils.castView(view, R.id.search_clear, "field 'keywordClearButton'", FrameLayout.class);
    keywordClearButtonView = view;
    // Butter Knife's debouncing listener drops further clicks until a reset it posts to the main
    // thread has run, so a rapid double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchClearButton();
      }
    });
    // Bound as a plain View with no cast, so any view type at this id satisfies it.
    target.editorItemSearchFormMask = Utils.findRequiredView(source, R.id.editor_item_search_form_mask, "field 'editorItemSearchFormMask'");
    // Each of the three sort options follows the same pattern: a clickable layout with its own
    // handler, then a text and an overlay field bound without listeners.
    view = Utils.findRequiredView(source, R.id.editor_item_search_result_order_by_new_layout, "field 'orderByNewLayout' and method 'onClickOrderByNewButton'");
    target.orderByNewLayout = Utils.castView(view, R.id.editor_item_search_result_order_by_new_layout, "field 'orderByNewLayout'", RelativeLayout.class);
    orderByNewLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOrderByNewButton();
      }
    });
    target.orderByNewText = Utils.findRequiredViewAsType(source, R.id.editor_item_search_result_order_by_new_text, "field 'orderByNewText'", AppCompatTextView.class);
    target.orderByNewOverlay = Utils.findRequiredViewAsType(source, R.id.editor_item_search_result_order_by_new_layout_overlay, "field 'orderByNewOverlay'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.editor_item_search_result_order_by_popularity_layout, "field 'orderByPopularityLayout' and method 'onClickOrderByPopularityButton'");
    target.orderByPopularityLayout = Utils.castView(view, R.id.editor_item_search_result_order_by_popularity_layout, "field 'orderByPopularityLayout'", RelativeLayout.class);
    orderByPopularityLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOrderByPopularityButton();
      }
    });
    // The premium icon lives under the popularity option's ids and is bound only as a field.
    target.premiumIcon = Utils.findRequiredViewAsType(source, R.id.editor_item_search_result_order_by_popularity_premium_icon, "field 'premiumIcon'", AppCompatImageView.class);
    target.orderByPopularityText = Utils.findRequiredViewAsType(source, R.id.editor_item_search_result_order_by_popularity_text, "field 'orderByPopularityText'", AppCompatTextView.class);
    target.orderByPopularityOverlay = Utils.findRequiredViewAsType(source, R.id.editor_item_search_result_order_by_popularity_layout_overlay, "field 'orderByPopularityOverlay'", FrameLayout.class);
    // The like option's handler is onClickLikeButton, not an onClickOrderBy name, so renaming the
    // fragment method must keep this call in step.
    view = Utils.findRequiredView(source, R.id.editor_item_search_result_order_by_like_layout, "field 'orderByLikeLayout' and method 'onClickLikeButton'");
    target.orderByLikeLayout = Utils.castView(view, R.id.editor_item_search_result_order_by_like_layout, "field 'orderByLikeLayout'", RelativeLayout.class);
    orderByLikeLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLikeButton();
      }
    });
    target.orderByLikeText = Utils.findRequiredViewAsType(source, R.id.editor_item_search_result_order_by_like_text, "field 'orderByLikeText'", AppCompatTextView.class);
    target.orderByLikeOverlay = Utils.findRequiredViewAsType(source, R.id.editor_item_search_result_order_by_like_layout_overlay, "field 'orderByLikeOverlay'", FrameLayout.class);
    // The filter spinner, its layout and the brand, price and color filter areas are fields only;
    // their click behavior comes from the separate overlay and cancel views wired below.
    target.filterSpinnerLayout = Utils.findRequiredViewAsType(source, R.id.editor_item_search_result_filter_layout, "field 'filterSpinnerLayout'", RelativeLayout.class);
    target.filterSpinner = Utils.findRequiredViewAsType(source, R.id.editor_item_search_result_filter_spinner, "field 'filterSpinner'", EditorItemSearchSpinner.class);
    target.filterLayout = Utils.findRequiredViewAsType(source, R.id.editor_item_search_filter_layout, "field 'filterLayout'", HorizontalScrollView.class);
    target.filterBrandLayout = Utils.findRequiredViewAsType(source, R.id.editor_item_search_filter_brand, "field 'filterBrandLayout'", RelativeLayout.class);
    target.filterBrandSelected = Utils.findRequiredViewAsType(source, R.id.editor_item_search_filter_brand_selected, "field 'filterBrandSelected'", AppCompatTextView.class);
    target.filterPriceLayout = Utils.findRequiredViewAsType(source, R.id.editor_item_search_filter_price, "field 'filterPriceLayout'", RelativeLayout.class);
    target.filterPriceSelected = Utils.findRequiredViewAsType(source, R.id.editor_item_search_filter_price_selected, "field 'filterPriceSelected'", AppCompatTextView.class);
    target.filterColorLayout = Utils.findRequiredViewAsType(source, R.id.editor_item_search_filter_color, "field 'filterColorLayout'", RelativeLayout.class);
    target.itemSearchFilterColorSelectedBorder = Utils.findRequiredViewAsType(source, R.id.editor_item_search_filter_color_selected_border, "field 'itemSearchFilterColorSelectedBorder'", FrameLayout.class);
    target.filterColorSelected = Utils.findRequiredViewAsType(source, R.id.editor_item_search_filter_color_selected, "field 'filterColorSelected'", RoundView.class);
    // Like the form mask, the two borders are plain Views with no cast.
    target.orderOptionBorder = Utils.findRequiredView(source, R.id.item_search_result_order_option_border, "field 'orderOptionBorder'");
    target.historyItemLayout = Utils.findRequiredViewAsType(source, R.id.history_item_layout, "field 'historyItemLayout'", LinearLayout.class);
    target.historyBorder = Utils.findRequiredView(source, R.id.item_search_history_result_border, "field 'historyBorder'");
    target.historyItemGridView = Utils.findRequiredViewAsType(source, R.id.history_items_grid_view, "field 'historyItemGridView'", GridView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.itemNoMatch = Utils.findRequiredViewAsType(source, R.id.item_no_match, "field 'itemNoMatch'", AppCompatTextView.class);
    // From here on, views get a listener but no fragment field; the local reference is kept only
    // for unbind.
    view = Utils.findRequiredView(source, R.id.editor_item_search_close, "method 'onClickCloseItemListButton'");
    editorItemSearchCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseItemListButton();
      }
    });
    // Both close views call the same onClickCloseItemListButton, so the two close actions cannot
    // behave differently without changing this wiring.
    view = Utils.findRequiredView(source, R.id.search_history_close_button, "method 'onClickCloseItemListButton'");
    searchHistoryCloseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCloseItemListButton();
      }
    });
    // Taps are taken by the dummy view's id, while the EditText itemKeywordSearchForm bound above
    // gets no listener here.
    view = Utils.findRequiredView(source, R.id.editor_item_search_search_keyword_form_dummy, "method 'onClickSearchKeywordForm'");
    searchKeywordFormDummyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearchKeywordForm();
      }
    });
    // Clicks on the overlay id, not on the spinner itself, trigger onClickFilterSpinner.
    view = Utils.findRequiredView(source, R.id.editor_item_search_result_filter_layout_overlay, "method 'onClickFilterSpinner'");
    filterLayoutOverlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilterSpinner();
      }
    });
    // Each of the three filter areas has its own cancel view and handler; the color one calls
    // unSelectColor.
    view = Utils.findRequiredView(source, R.id.editor_item_search_filter_brand_cancel, "method 'onClickBrandUnSelect'");
    filterBrandCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBrandUnSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_item_search_filter_price_cancel, "method 'onClickPriceUnSelect'");
    filterPriceCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPriceUnSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.editor_item_search_filter_color_cancel, "method 'unSelectColor'");
    filterColorCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.unSelectColor();
      }
    });

    // Read through the source view's context, so getDimensionPixelSize returns the dimension
    // already converted to whole device pixels.
    Context context = source.getContext();
    target.unitMargin = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
  }

  /**
   * CallSuper requires any override to call this method, otherwise fields and listeners stay
   * bound.
   */
  @Override
  @CallSuper
  public void unbind() {
    EditorItemSearchFragment target = this.target;
    // Reading the field into a local and clearing it first means a second call finds null and
    // throws instead of unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops every view reference the constructor stored on the fragment. The int unitMargin is not
    // reset.
    target.loading = null;
    target.baseLayout = null;
    target.itemListLayout = null;
    target.itemKeywordSearchForm = null;
    target.keywordClearButton = null;
    target.editorItemSearchFormMask = null;
    target.orderByNewLayout = null;
    target.orderByNewText = null;
    target.orderByNewOverlay = null;
    target.orderByPopularityLayout = null;
    target.premiumIcon = null;
    target.orderByPopularityText = null;
    target.orderByPopularityOverlay = null;
    target.orderByLikeLayout = null;
    target.orderByLikeText = null;
    target.orderByLikeOverlay = null;
    target.filterSpinnerLayout = null;
    target.filterSpinner = null;
    target.filterLayout = null;
    target.filterBrandLayout = null;
    target.filterBrandSelected = null;
    target.filterPriceLayout = null;
    target.filterPriceSelected = null;
    target.filterColorLayout = null;
    target.itemSearchFilterColorSelectedBorder = null;
    target.filterColorSelected = null;
    target.orderOptionBorder = null;
    target.historyItemLayout = null;
    target.historyBorder = null;
    target.historyItemGridView = null;
    target.recyclerView = null;
    target.itemNoMatch = null;

    // Each listener is removed before its reference is dropped, so taps on a view that outlives
    // the binding no longer reach the fragment.
    keywordClearButtonView.setOnClickListener(null);
    keywordClearButtonView = null;
    orderByNewLayoutView.setOnClickListener(null);
    orderByNewLayoutView = null;
    orderByPopularityLayoutView.setOnClickListener(null);
    orderByPopularityLayoutView = null;
    orderByLikeLayoutView.setOnClickListener(null);
    orderByLikeLayoutView = null;
    editorItemSearchCloseView.setOnClickListener(null);
    editorItemSearchCloseView = null;
    searchHistoryCloseButtonView.setOnClickListener(null);
    searchHistoryCloseButtonView = null;
    searchKeywordFormDummyView.setOnClickListener(null);
    searchKeywordFormDummyView = null;
    filterLayoutOverlayView.setOnClickListener(null);
    filterLayoutOverlayView = null;
    filterBrandCancelView.setOnClickListener(null);
    filterBrandCancelView = null;
    filterPriceCancelView.setOnClickListener(null);
    filterPriceCancelView = null;
    filterColorCancelView.setOnClickListener(null);
    filterColorCancelView = null;
  }
}
