/*
 * Connects views in the search top screen's layout to fields of a SearchTopActivity, and routes
 * clicks on the form mask to the activity's onClickEditTextMask. The constructor looks up each
 * required id under a root view and writes the result into the matching activity field. It keeps
 * the target and the mask view so that unbind can later clear those fields and remove the
 * listener. Call unbind at most once per binding.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.ui.ItemCategoryCardView;
import jp.daldalor.iqon.ui.SinkLabelView;

public class SearchTopActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind. Null afterwards marks this binding as already cleared.
   */
  private SearchTopActivity target;

  /**
   * Keeps the form mask view so unbind can detach the click listener set on it.
   */
  private View view2131296936;

  @UiThread
  public SearchTopActivity_ViewBinding(SearchTopActivity target) {
    // Uses the window's decor view as the search root, so every id must already exist in the
    // content set on that window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SearchTopActivity_ViewBinding(final SearchTopActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup finds the id under source and casts it to the given class. It fails if the view
    // is missing or has the wrong type, and the quoted text names the field in the error.
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.searchForm = Utils.findRequiredViewAsType(source, R.id.search_form, "field 'searchForm'", AutoCompleteTextView.class);
    target.searchTopContainerLayout = Utils.findRequiredViewAsType(source, R.id.search_top_container_layout, "field 'searchTopContainerLayout'", LinearLayout.class);
    target.itemSearchConditionsLabel = Utils.findRequiredViewAsType(source, R.id.item_search_conditions_label, "field 'itemSearchConditionsLabel'", SinkLabelView.class);
    target.itemSearchConditionsLayout = Utils.findRequiredViewAsType(source, R.id.item_search_conditions_layout, "field 'itemSearchConditionsLayout'", CardView.class);
    target.itemSearchConditionsContainer = Utils.findRequiredViewAsType(source, R.id.item_search_conditions_container, "field 'itemSearchConditionsContainer'", LinearLayout.class);
    target.searchTopSelectItemCategoryLabel = Utils.findRequiredViewAsType(source, R.id.search_top_select_item_category_label, "field 'searchTopSelectItemCategoryLabel'", SinkLabelView.class);
    target.itemCategoryCardView = Utils.findRequiredViewAsType(source, R.id.item_category_card_view, "field 'itemCategoryCardView'", ItemCategoryCardView.class);
    target.searchTopSelectOtherCategoryLabel = Utils.findRequiredViewAsType(source, R.id.search_top_select_other_category_label, "field 'searchTopSelectOtherCategoryLabel'", SinkLabelView.class);
    target.searchTopSet = Utils.findRequiredViewAsType(source, R.id.search_top_set, "field 'searchTopSet'", FrameLayout.class);
    target.searchTopBrand = Utils.findRequiredViewAsType(source, R.id.search_top_brand, "field 'searchTopBrand'", FrameLayout.class);
    target.searchTopStylist = Utils.findRequiredViewAsType(source, R.id.search_top_stylist, "field 'searchTopStylist'", FrameLayout.class);
    target.searchTopAsk = Utils.findRequiredViewAsType(source, R.id.search_top_ask, "field 'searchTopAsk'", FrameLayout.class);
    target.searchTopStore = Utils.findRequiredViewAsType(source, R.id.search_top_store, "field 'searchTopStore'", FrameLayout.class);
    // The form mask is looked up only to attach a click handler; it is not stored in an activity
    // field.
    view = Utils.findRequiredView(source, R.id.form_mask, "method 'onClickEditTextMask'");
    view2131296936 = view;
    // The debouncing listener ignores clicks that come in quick succession, so onClickEditTextMask
    // is not triggered repeatedly by one burst of taps.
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
    // Reads target into a local and nulls the field before clearing, so a second call fails the
    // null check and throws.
    SearchTopActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.loading = null;
    target.toolbar = null;
    target.searchForm = null;
    target.searchTopContainerLayout = null;
    target.itemSearchConditionsLabel = null;
    target.itemSearchConditionsLayout = null;
    target.itemSearchConditionsContainer = null;
    target.searchTopSelectItemCategoryLabel = null;
    target.itemCategoryCardView = null;
    target.searchTopSelectOtherCategoryLabel = null;
    target.searchTopSet = null;
    target.searchTopBrand = null;
    target.searchTopStylist = null;
    target.searchTopAsk = null;
    target.searchTopStore = null;

    // The anonymous listener captures target, so it is removed here to stop the view from keeping
    // the activity reachable.
    view2131296936.setOnClickListener(null);
    view2131296936 = null;
  }
}
