/*
 * Connects the search result screen's view fields to views found under a root view and wires five
 * click handlers: newest order, popularity order, the price order overlay, add to collection and
 * save search condition. Each required lookup fails when the id is missing or has the wrong type,
 * and its message names the field or method involved. Views that take a click are also kept in
 * this class's own fields so unbind can remove their listeners after nulling the target's fields.
 * unbind may run only once; a second call throws because target is already null.
 */
package jp.daldalor.iqon;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ItemSearchResultActivity_ViewBinding implements Unbinder {
  private ItemSearchResultActivity target;

  /**
   * Click-source views kept here so unbind can detach their listeners; the target holds its own
   * references to most of them under other field names.
   */
  private View orderByNewView;

  private View orderByPopularityView;

  private View orderByPriceOverlayView;

  private View addCollectionView;

  private View saveSearchConditionView;

  @UiThread
  public ItemSearchResultActivity_ViewBinding(ItemSearchResultActivity target) {
    // Uses the activity window's decor view as the root for every lookup.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ItemSearchResultActivity_ViewBinding(final ItemSearchResultActivity target, View source) {
    this.target = target;

    View view;
    target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.item_search_result_drawer_layout, "field 'drawerLayout'", DrawerLayout.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.orderOptionLayout = Utils.findRequiredViewAsType(source, R.id.item_search_result_order_option, "field 'orderOptionLayout'", RelativeLayout.class);
    // Looked up as a plain View first so the same instance is both cast into the target field and
    // given the click listener; the same pattern is repeated for each clickable view below.
    view = Utils.findRequiredView(source, R.id.item_search_result_order_by_new_layout, "field 'orderByNewLayout' and method 'onClickOrderByNewOption'");
    target.orderByNewLayout = Utils.castView(view, R.id.item_search_result_order_by_new_layout, "field 'orderByNewLayout'", RelativeLayout.class);
    orderByNewView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOrderByNewOption();
      }
    });
    target.orderByNewText = Utils.findRequiredViewAsType(source, R.id.item_search_result_order_by_new_text, "field 'orderByNewText'", AppCompatTextView.class);
    target.orderByNewOverlay = Utils.findRequiredViewAsType(source, R.id.item_search_result_order_by_new_layout_overlay, "field 'orderByNewOverlay'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.item_search_result_order_by_popularity_layout, "field 'orderByPopularityLayout' and method 'onClickOrderByPopularityOption'");
    target.orderByPopularityLayout = Utils.castView(view, R.id.item_search_result_order_by_popularity_layout, "field 'orderByPopularityLayout'", RelativeLayout.class);
    orderByPopularityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOrderByPopularityOption();
      }
    });
    target.premiumIcon = Utils.findRequiredViewAsType(source, R.id.item_search_result_order_by_popularity_premium_icon, "field 'premiumIcon'", AppCompatImageView.class);
    target.orderByPopularityText = Utils.findRequiredViewAsType(source, R.id.item_search_result_order_by_popularity_text, "field 'orderByPopularityText'", AppCompatTextView.class);
    target.orderByPopularityOverlay = Utils.findRequiredViewAsType(source, R.id.item_search_result_order_by_popularity_layout_overlay, "field 'orderByPopularityOverlay'", FrameLayout.class);
    // The spinner and its layout are only stored here and get no click handler; price ordering
    // clicks come through the overlay bound at the end.
    target.orderByPriceSpinner = Utils.findRequiredViewAsType(source, R.id.item_search_result_order_by_price_spinner, "field 'orderByPriceSpinner'", AppCompatSpinner.class);
    target.orderByPriceLayout = Utils.findRequiredViewAsType(source, R.id.item_search_result_order_by_price_layout, "field 'orderByPriceLayout'", RelativeLayout.class);
    // Stored as a plain View, so no type check is made on this lookup.
    target.orderOptionBottomBorder = Utils.findRequiredView(source, R.id.item_search_result_order_option_border, "field 'orderOptionBottomBorder'");
    view = Utils.findRequiredView(source, R.id.item_search_result_add_collection_button, "field 'addCollectionButton' and method 'onClickAddCollectionButton'");
    target.addCollectionButton = Utils.castView(view, R.id.item_search_result_add_collection_button, "field 'addCollectionButton'", AppCompatTextView.class);
    addCollectionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddCollectionButton();
      }
    });
    target.bottomPremiumIcon = Utils.findRequiredViewAsType(source, R.id.item_search_result_bottom_button_premium_icon, "field 'bottomPremiumIcon'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.item_search_result_save_search_condition_button, "field 'saveSearchConditionButton' and method 'onClickSaveSearchConditionButton'");
    target.saveSearchConditionButton = Utils.castView(view, R.id.item_search_result_save_search_condition_button, "field 'saveSearchConditionButton'", RelativeLayout.class);
    saveSearchConditionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSaveSearchConditionButton();
      }
    });
    // The price overlay is bound for its click only: it has no target field and is kept solely in
    // orderByPriceOverlayView for unbind.
    view = Utils.findRequiredView(source, R.id.item_search_result_order_by_price_layout_overlay, "method 'onClickOrderByPriceOption'");
    orderByPriceOverlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOrderByPriceOption();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ItemSearchResultActivity target = this.target;
    // target is cleared before the fields so a repeated unbind fails here instead of touching
    // already-cleared state.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drawerLayout = null;
    target.toolbar = null;
    target.orderOptionLayout = null;
    target.orderByNewLayout = null;
    target.orderByNewText = null;
    target.orderByNewOverlay = null;
    target.orderByPopularityLayout = null;
    target.premiumIcon = null;
    target.orderByPopularityText = null;
    target.orderByPopularityOverlay = null;
    target.orderByPriceSpinner = null;
    target.orderByPriceLayout = null;
    target.orderOptionBottomBorder = null;
    target.addCollectionButton = null;
    target.bottomPremiumIcon = null;
    target.saveSearchConditionButton = null;

    // Listeners are removed from the views kept in this class, which stay valid even though the
    // target's fields are already null.
    orderByNewView.setOnClickListener(null);
    orderByNewView = null;
    orderByPopularityView.setOnClickListener(null);
    orderByPopularityView = null;
    addCollectionView.setOnClickListener(null);
    addCollectionView = null;
    saveSearchConditionView.setOnClickListener(null);
    saveSearchConditionView = null;
    orderByPriceOverlayView.setOnClickListener(null);
    orderByPriceOverlayView = null;
  }
}
