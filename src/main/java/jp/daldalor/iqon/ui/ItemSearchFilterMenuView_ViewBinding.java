/*
 * Binds the item search filter menu: it finds each child view by its resource id under a root
 * view, stores the view in the matching field of the ItemSearchFilterMenuView, and routes clicks
 * on the tappable ones to the target's onClick methods. The constructor does all the lookups and
 * listener wiring in one pass. It fails with an IllegalStateException if any required id is absent
 * or has the wrong type. Each view that gets a listener is also kept in a private field here.
 * unbind() uses those fields to detach every listener and then nulls the target's fields. unbind()
 * may run only once per binding.
 */
package jp.daldalor.iqon.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import jp.daldalor.iqon.R;

public class ItemSearchFilterMenuView_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind(). A null value is how unbind() detects a second
   * call.
   */
  private ItemSearchFilterMenuView target;

  /**
   * These are the views that receive click listeners, kept so unbind() can detach them. The first
   * sixteen are the same objects that are also stored on target fields. The last six, from
   * executeSearchView down, are referenced only here.
   */
  private View keywordClearView;
  private View categoryConditionCancelView;
  private View brandConditionCancelView;
  private View colorConditionCancelView;
  private View patternLayoutView;
  private View patternConditionCancelView;
  private View materialLayoutView;
  private View materialConditionCancelView;
  private View designLayoutView;
  private View designConditionCancelView;
  private View sleeveLengthLayoutView;
  private View sleeveLengthConditionCancelView;
  private View dressLengthLayoutView;
  private View dressLengthConditionCancelView;
  private View heelLayoutView;
  private View heelConditionCancelView;
  private View executeSearchView;
  private View categoryLayoutView;
  private View brandLayoutView;
  private View saleLayoutView;
  private View colorSelectView;
  private View cancelView;

  @UiThread
  public ItemSearchFilterMenuView_ViewBinding(ItemSearchFilterMenuView target) {
    // Uses the menu view itself as the root, so the lookups search its own child hierarchy.
    this(target, target);
  }

  @UiThread
  public ItemSearchFilterMenuView_ViewBinding(final ItemSearchFilterMenuView target, View source) {
    this.target = target;

    // A scratch variable reused for each view that needs both a field assignment and a listener.
    View view;
    // Butter Knife's findRequiredViewAsType throws IllegalStateException if the id is missing or
    // the view is not of the given class. The quoted description is used only in that error
    // message.
    target.itemSearchResultCount = Utils.findRequiredViewAsType(source, R.id.item_search_filter_result_count, "field 'itemSearchResultCount'", AppCompatTextView.class);
    target.searchForm = Utils.findRequiredViewAsType(source, R.id.item_search_result_filter_menu_search, "field 'searchForm'", AutoCompleteTextView.class);
    // The lookup and the cast are split because this view is needed twice: once as the typed field
    // and once, as a plain View, for the listener. The description names both the field and the
    // method, so a missing-id error points at both.
    view = Utils.findRequiredView(source, R.id.item_search_filter_keyword_clear, "field 'filterKeywordClear' and method 'onClickKeywordClear'");
    target.filterKeywordClear = Utils.castView(view, R.id.item_search_filter_keyword_clear, "field 'filterKeywordClear'", FrameLayout.class);
    // Keeps the view so unbind() can remove the listener set just below.
    keywordClearView = view;
    // Butter Knife's DebouncingOnClickListener instances share one enabled flag that is re-enabled
    // on the next main-loop pass. Two taps in the same frame, even on different views of this
    // menu, therefore fire only the first handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickKeywordClear();
      }
    });
    target.searchFormMask = Utils.findRequiredViewAsType(source, R.id.item_search_result_filter_menu_search_mask, "field 'searchFormMask'", FrameLayout.class);
    target.filterCategoryCondition = Utils.findRequiredViewAsType(source, R.id.item_search_filter_category_condition, "field 'filterCategoryCondition'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.item_search_filter_category_condition_cancel, "field 'filterCategoryConditionCancel' and method 'onClickCategoryCancel'");
    target.filterCategoryConditionCancel = Utils.castView(view, R.id.item_search_filter_category_condition_cancel, "field 'filterCategoryConditionCancel'", FrameLayout.class);
    categoryConditionCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCategoryCancel();
      }
    });
    target.filterBrandCondition = Utils.findRequiredViewAsType(source, R.id.item_search_filter_brand_condition, "field 'filterBrandCondition'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.item_search_filter_brand_condition_cancel, "field 'filterBrandConditionCancel' and method 'onClickBrandCancel'");
    target.filterBrandConditionCancel = Utils.castView(view, R.id.item_search_filter_brand_condition_cancel, "field 'filterBrandConditionCancel'", FrameLayout.class);
    brandConditionCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBrandCancel();
      }
    });
    // The price seek bar, sale switch and color condition views below are bound without any
    // listener here.
    target.priceRangeSeekBar = Utils.findRequiredViewAsType(source, R.id.item_search_filter_price_seek_bar, "field 'priceRangeSeekBar'", ItemPriceRangeSeekBar.class);
    target.filterSaleSwitch = Utils.findRequiredViewAsType(source, R.id.item_search_filter_sale_switch, "field 'filterSaleSwitch'", SwitchCompat.class);
    target.filterColorConditionLayout = Utils.findRequiredViewAsType(source, R.id.item_search_filter_color_condition_layout, "field 'filterColorConditionLayout'", FrameLayout.class);
    // Bound as a plain View with no type check, unlike its neighbours.
    target.filterColorCondition = Utils.findRequiredView(source, R.id.item_search_filter_color_condition, "field 'filterColorCondition'");
    target.filterColorConditionDefault = Utils.findRequiredViewAsType(source, R.id.item_search_filter_color_condition_default, "field 'filterColorConditionDefault'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.item_search_filter_color_condition_cancel, "field 'filterColorConditionCancel' and method 'onClickColorCancel'");
    target.filterColorConditionCancel = Utils.castView(view, R.id.item_search_filter_color_condition_cancel, "field 'filterColorConditionCancel'", FrameLayout.class);
    colorConditionCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickColorCancel();
      }
    });
    // Pattern, material, design, sleeve length, dress length and heel each repeat the same trio: a
    // clickable row that calls the matching select method, a condition text view, and a clickable
    // cancel view that calls the matching cancel method.
    view = Utils.findRequiredView(source, R.id.item_search_filter_pattern_layout, "field 'filterPatternLayout' and method 'onClickPatternSelect'");
    target.filterPatternLayout = Utils.castView(view, R.id.item_search_filter_pattern_layout, "field 'filterPatternLayout'", RelativeLayout.class);
    patternLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPatternSelect();
      }
    });
    target.filterPatternCondition = Utils.findRequiredViewAsType(source, R.id.item_search_filter_pattern_condition, "field 'filterPatternCondition'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.item_search_filter_pattern_condition_cancel, "field 'filterPatternConditionCancel' and method 'onClickPatternCancel'");
    target.filterPatternConditionCancel = Utils.castView(view, R.id.item_search_filter_pattern_condition_cancel, "field 'filterPatternConditionCancel'", FrameLayout.class);
    patternConditionCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPatternCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_search_filter_material_layout, "field 'filterMaterialLayout' and method 'onClickMaterialSelect'");
    target.filterMaterialLayout = Utils.castView(view, R.id.item_search_filter_material_layout, "field 'filterMaterialLayout'", RelativeLayout.class);
    materialLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMaterialSelect();
      }
    });
    target.filterMaterialCondition = Utils.findRequiredViewAsType(source, R.id.item_search_filter_material_condition, "field 'filterMaterialCondition'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.item_search_filter_material_condition_cancel, "field 'filterMaterialConditionCancel' and method 'onClickMaterialCancel'");
    target.filterMaterialConditionCancel = Utils.castView(view, R.id.item_search_filter_material_condition_cancel, "field 'filterMaterialConditionCancel'", FrameLayout.class);
    materialConditionCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMaterialCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_search_filter_design_layout, "field 'filterDesignLayout' and method 'onClickDesignSelect'");
    target.filterDesignLayout = Utils.castView(view, R.id.item_search_filter_design_layout, "field 'filterDesignLayout'", RelativeLayout.class);
    designLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDesignSelect();
      }
    });
    target.filterDesignCondition = Utils.findRequiredViewAsType(source, R.id.item_search_filter_design_condition, "field 'filterDesignCondition'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.item_search_filter_design_condition_cancel, "field 'filterDesignConditionCancel' and method 'onClickDesignCancel'");
    target.filterDesignConditionCancel = Utils.castView(view, R.id.item_search_filter_design_condition_cancel, "field 'filterDesignConditionCancel'", FrameLayout.class);
    designConditionCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDesignCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_search_filter_sleeve_length_layout, "field 'filterSleeveLengthLayout' and method 'onClickSleeveLengthSelect'");
    target.filterSleeveLengthLayout = Utils.castView(view, R.id.item_search_filter_sleeve_length_layout, "field 'filterSleeveLengthLayout'", RelativeLayout.class);
    sleeveLengthLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSleeveLengthSelect();
      }
    });
    target.filterSleeveLengthCondition = Utils.findRequiredViewAsType(source, R.id.item_search_filter_sleeve_length_condition, "field 'filterSleeveLengthCondition'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.item_search_filter_sleeve_length_condition_cancel, "field 'filterSleeveLengthConditionCancel' and method 'onClickSleeveLengthCancel'");
    target.filterSleeveLengthConditionCancel = Utils.castView(view, R.id.item_search_filter_sleeve_length_condition_cancel, "field 'filterSleeveLengthConditionCancel'", FrameLayout.class);
    sleeveLengthConditionCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSleeveLengthCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_search_filter_dress_length_layout, "field 'filterDressLengthLayout' and method 'onClickDressLengthSelect'");
    target.filterDressLengthLayout = Utils.castView(view, R.id.item_search_filter_dress_length_layout, "field 'filterDressLengthLayout'", RelativeLayout.class);
    dressLengthLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDressLengthSelect();
      }
    });
    target.filterDressLengthCondition = Utils.findRequiredViewAsType(source, R.id.item_search_filter_dress_length_condition, "field 'filterDressLengthCondition'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.item_search_filter_dress_length_condition_cancel, "field 'filterDressLengthConditionCancel' and method 'onClickDressLengthCancel'");
    target.filterDressLengthConditionCancel = Utils.castView(view, R.id.item_search_filter_dress_length_condition_cancel, "field 'filterDressLengthConditionCancel'", FrameLayout.class);
    dressLengthConditionCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDressLengthCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_search_filter_heel_layout, "field 'filterHeelLayout' and method 'onClickHeelSelect'");
    target.filterHeelLayout = Utils.castView(view, R.id.item_search_filter_heel_layout, "field 'filterHeelLayout'", RelativeLayout.class);
    heelLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeelSelect();
      }
    });
    target.filterHeelCondition = Utils.findRequiredViewAsType(source, R.id.item_search_filter_heel_condition, "field 'filterHeelCondition'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.item_search_filter_heel_condition_cancel, "field 'filterHeelConditionCancel' and method 'onClickHeelCancel'");
    target.filterHeelConditionCancel = Utils.castView(view, R.id.item_search_filter_heel_condition_cancel, "field 'filterHeelConditionCancel'", FrameLayout.class);
    heelConditionCancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHeelCancel();
      }
    });
    // This view and the four after it get only a click handler and no target field, so this
    // binding holds the only reference to them.
    view = Utils.findRequiredView(source, R.id.item_search_filter_execute_search, "method 'onClickExecuteSearch'");
    executeSearchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickExecuteSearch();
      }
    });
    // A tap on the category row calls onClickCategorySelect. The category cancel view was wired
    // separately above.
    view = Utils.findRequiredView(source, R.id.item_search_filter_category_layout, "method 'onClickCategorySelect'");
    categoryLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCategorySelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_search_filter_brand_layout, "method 'onClickBrandSelect'");
    brandLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBrandSelect();
      }
    });
    view = Utils.findRequiredView(source, R.id.item_search_filter_sale_layout, "method 'onClickSaleSelect'");
    saleLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSaleSelect();
      }
    });
    // The color select view is a different id from the color condition layout bound above, and
    // only this one is clickable.
    view = Utils.findRequiredView(source, R.id.item_search_filter_color_select, "method 'onClickColorSelect'");
    colorSelectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickColorSelect();
      }
    });
    // The last lookup. If any earlier lookup threw, the constructor never reaches here, so a
    // constructed binding always has all 22 listener fields set.
    view = Utils.findRequiredView(source, R.id.item_search_filter_cancel, "method 'onClickFilteringCancel'");
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFilteringCancel();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copies target to a local so the field can be nulled first. A second unbind() then throws
    // instead of nulling fields on a stale object.
    ItemSearchFilterMenuView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    this.target = null;

    // Only the target's field references are dropped. The views stay in their hierarchy, so later
    // code on the menu that reads these fields will see null.
    target.itemSearchResultCount = null;
    target.searchForm = null;
    target.filterKeywordClear = null;
    target.searchFormMask = null;
    target.filterCategoryCondition = null;
    target.filterCategoryConditionCancel = null;
    target.filterBrandCondition = null;
    target.filterBrandConditionCancel = null;
    target.priceRangeSeekBar = null;
    target.filterSaleSwitch = null;
    target.filterColorConditionLayout = null;
    target.filterColorCondition = null;
    target.filterColorConditionDefault = null;
    target.filterColorConditionCancel = null;
    target.filterPatternLayout = null;
    target.filterPatternCondition = null;
    target.filterPatternConditionCancel = null;
    target.filterMaterialLayout = null;
    target.filterMaterialCondition = null;
    target.filterMaterialConditionCancel = null;
    target.filterDesignLayout = null;
    target.filterDesignCondition = null;
    target.filterDesignConditionCancel = null;
    target.filterSleeveLengthLayout = null;
    target.filterSleeveLengthCondition = null;
    target.filterSleeveLengthConditionCancel = null;
    target.filterDressLengthLayout = null;
    target.filterDressLengthCondition = null;
    target.filterDressLengthConditionCancel = null;
    target.filterHeelLayout = null;
    target.filterHeelCondition = null;
    target.filterHeelConditionCancel = null;

    // Detaching the listeners stops later taps from calling into the target's onClick methods.
    // Each field is non-null here by the constructor's guarantee, so no null checks are needed.
    keywordClearView.setOnClickListener(null);
    keywordClearView = null;
    categoryConditionCancelView.setOnClickListener(null);
    categoryConditionCancelView = null;
    brandConditionCancelView.setOnClickListener(null);
    brandConditionCancelView = null;
    colorConditionCancelView.setOnClickListener(null);
    colorConditionCancelView = null;
    patternLayoutView.setOnClickListener(null);
    patternLayoutView = null;
    patternConditionCancelView.setOnClickListener(null);
    patternConditionCancelView = null;
    materialLayoutView.setOnClickListener(null);
    materialLayoutView = null;
    materialConditionCancelView.setOnClickListener(null);
    materialConditionCancelView = null;
    designLayoutView.setOnClickListener(null);
    designLayoutView = null;
    designConditionCancelView.setOnClickListener(null);
    designConditionCancelView = null;
    sleeveLengthLayoutView.setOnClickListener(null);
    sleeveLengthLayoutView = null;
    sleeveLengthConditionCancelView.setOnClickListener(null);
    sleeveLengthConditionCancelView = null;
    dressLengthLayoutView.setOnClickListener(null);
    dressLengthLayoutView = null;
    dressLengthConditionCancelView.setOnClickListener(null);
    dressLengthConditionCancelView = null;
    heelLayoutView.setOnClickListener(null);
    heelLayoutView = null;
    heelConditionCancelView.setOnClickListener(null);
    heelConditionCancelView = null;
    // The five listener-only views are detached last. Their fields are this binding's only
    // references to them.
    executeSearchView.setOnClickListener(null);
    executeSearchView = null;
    categoryLayoutView.setOnClickListener(null);
    categoryLayoutView = null;
    brandLayoutView.setOnClickListener(null);
    brandLayoutView = null;
    saleLayoutView.setOnClickListener(null);
    saleLayoutView = null;
    colorSelectView.setOnClickListener(null);
    colorSelectView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
