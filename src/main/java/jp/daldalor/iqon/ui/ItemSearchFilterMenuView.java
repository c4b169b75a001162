/*
 * Shows the current item-search filter conditions in a menu and passes the user's taps on it to an
 * ItemSearchResultPresenter. The owner inflates the view, which binds its children in
 * onFinishInflate. It then calls setItemSearchResultPresenter, then buildFilterMenuLayout, and
 * finally onDestroy. buildFilterMenuLayout and every click handler use the presenter, so it must
 * be set first. For each query the presenter's searchFilterSubject emits, the menu fetches the
 * result count again and redraws every condition row. Click handlers never change the labels
 * themselves; they ask the presenter to open a filter screen, reset a condition or run the search.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.enums.ItemSearchFilterEnum;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.presenter.ItemSearchResultPresenter;

public class ItemSearchFilterMenuView extends RelativeLayout {

    @BindView(R.id.item_search_result_filter_menu_search)
    AutoCompleteTextView searchForm;
    @BindView(R.id.item_search_result_filter_menu_search_mask)
    FrameLayout searchFormMask;
    @BindView(R.id.item_search_filter_keyword_clear)
    FrameLayout filterKeywordClear;
    @BindView(R.id.item_search_filter_result_count)
    AppCompatTextView itemSearchResultCount;
    @BindView(R.id.item_search_filter_category_condition)
    AppCompatTextView filterCategoryCondition;
    @BindView(R.id.item_search_filter_category_condition_cancel)
    FrameLayout filterCategoryConditionCancel;
    @BindView(R.id.item_search_filter_brand_condition)
    AppCompatTextView filterBrandCondition;
    @BindView(R.id.item_search_filter_brand_condition_cancel)
    FrameLayout filterBrandConditionCancel;
    @BindView(R.id.item_search_filter_price_seek_bar)
    ItemPriceRangeSeekBar priceRangeSeekBar;
    @BindView(R.id.item_search_filter_sale_switch)
    SwitchCompat filterSaleSwitch;
    /**
     * A plain View whose background colour is the chosen colour swatch. filterColorConditionLayout
     * frames it, and filterColorConditionDefault shows the "all" text in its place when no colour
     * is chosen.
     */
    @BindView(R.id.item_search_filter_color_condition)
    View filterColorCondition;
    @BindView(R.id.item_search_filter_color_condition_layout)
    FrameLayout filterColorConditionLayout;
    @BindView(R.id.item_search_filter_color_condition_cancel)
    FrameLayout filterColorConditionCancel;
    @BindView(R.id.item_search_filter_color_condition_default)
    AppCompatTextView filterColorConditionDefault;
    @BindView(R.id.item_search_filter_pattern_condition)
    AppCompatTextView filterPatternCondition;
    @BindView(R.id.item_search_filter_pattern_condition_cancel)
    FrameLayout filterPatternConditionCancel;
    /**
     * Pattern, material, design, sleeve length, dress length and heel each have three views: a row
     * layout that is hidden when the query marks the option as not enabled, a condition label, and
     * a cancel button that shows only while an option is selected.
     */
    @BindView(R.id.item_search_filter_pattern_layout)
    RelativeLayout filterPatternLayout;
    @BindView(R.id.item_search_filter_material_condition)
    AppCompatTextView filterMaterialCondition;
    @BindView(R.id.item_search_filter_material_layout)
    RelativeLayout filterMaterialLayout;
    @BindView(R.id.item_search_filter_material_condition_cancel)
    FrameLayout filterMaterialConditionCancel;
    @BindView(R.id.item_search_filter_design_condition)
    AppCompatTextView filterDesignCondition;
    @BindView(R.id.item_search_filter_design_layout)
    RelativeLayout filterDesignLayout;
    @BindView(R.id.item_search_filter_design_condition_cancel)
    FrameLayout filterDesignConditionCancel;
    @BindView(R.id.item_search_filter_sleeve_length_condition)
    AppCompatTextView filterSleeveLengthCondition;
    @BindView(R.id.item_search_filter_sleeve_length_layout)
    RelativeLayout filterSleeveLengthLayout;
    @BindView(R.id.item_search_filter_sleeve_length_condition_cancel)
    FrameLayout filterSleeveLengthConditionCancel;
    @BindView(R.id.item_search_filter_dress_length_condition)
    AppCompatTextView filterDressLengthCondition;
    @BindView(R.id.item_search_filter_dress_length_layout)
    RelativeLayout filterDressLengthLayout;
    @BindView(R.id.item_search_filter_dress_length_condition_cancel)
    FrameLayout filterDressLengthConditionCancel;
    @BindView(R.id.item_search_filter_heel_condition)
    AppCompatTextView filterHeelCondition;
    @BindView(R.id.item_search_filter_heel_layout)
    RelativeLayout filterHeelLayout;
    @BindView(R.id.item_search_filter_heel_condition_cancel)
    FrameLayout filterHeelConditionCancel;

    /**
     * Subscription to searchFilterSubject, assigned only in buildFilterMenuLayout and disposed in
     * onDestroy.
     */
    private Disposable disposable;
    /**
     * Count request for the most recent emitted query; each new emission disposes the previous one
     * and replaces it, so at most one request is live at a time.
     */
    private Disposable resultNumberDisposable;
    /**
     * Target of every click and seek-bar callback. onDestroy sets it to null, so callbacks that
     * arrive after that have no presenter to call.
     */
    private ItemSearchResultPresenter itemSearchResultPresenter;


    /**
     * Chains to the three-argument constructor with null attributes and default style 0.
     */
    public ItemSearchFilterMenuView(Context context) {
        this(context, null);
    }

    public ItemSearchFilterMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemSearchFilterMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding has to wait until here because the child views exist only after inflation has
        // finished.
        ButterKnife.bind(this);
    }

    /**
     * Releases both subscriptions and drops the presenter reference.
     */
    public void onDestroy() {
        // disposable is set only by buildFilterMenuLayout, so this dereference requires that
        // method to have run first. resultNumberDisposable stays null if no query was ever
        // emitted, which is why only it gets a null check.
        disposable.dispose();
        if (resultNumberDisposable != null) {
            resultNumberDisposable.dispose();
        }
        itemSearchResultPresenter = null;
    }

    public void setItemSearchResultPresenter(ItemSearchResultPresenter itemSearchResultPresenter) {
        this.itemSearchResultPresenter = itemSearchResultPresenter;
    }

    /**
     * フィルターメニューのレイアウト作成
     */
    public void buildFilterMenuLayout() {
        // The mask sits over the search form and takes its taps, so the keyword is changed in the
        // KEYWORD filter screen instead of being typed inline.
        searchFormMask.setOnClickListener(view ->
                itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.KEYWORD));
        // The lambda's minValue and maxValue arguments are ignored; both ends are read back from
        // the bar and handed to the presenter as a pair.
        priceRangeSeekBar.setOnRangeSeekBarChangeListener((rangeSeekBar, minValue, maxValue) -> {
            // These are positions in the bar's price table, not prices. The code below turns
            // prices into positions with getPriceRangeIndex before setting them, so the presenter
            // receives indices.
            Integer minIndex = rangeSeekBar.getSelectedMinValue();
            Integer maxIndex = rangeSeekBar.getSelectedMaxValue();

            itemSearchResultPresenter.updatePriceConditions(minIndex, maxIndex);
        });
        // The subject's work runs on a new thread and results come back on the main thread, which
        // is required because the subscriber changes views directly. Every emission rewrites every
        // row, so the menu always matches the latest query, whatever earlier emissions set.
        disposable = itemSearchResultPresenter.searchFilterSubject
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> null)
                .subscribe(itemSearchQuery -> {
                    if (itemSearchQuery != null) {

                        // Cancelling the older request stops a slow response for a previous query
                        // from overwriting the count for the current one.
                        if (resultNumberDisposable != null && !resultNumberDisposable.isDisposed()) {
                            resultNumberDisposable.dispose();
                        }
                        // The label text is whatever Util.getFormattedNumber returns for the
                        // count, followed by 件. Errors are only printed, so the previous count
                        // stays on screen.
                        resultNumberDisposable = itemSearchResultPresenter.getSearchResultNumber()
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        s -> itemSearchResultCount.setText(String.format("%s件", Util.getFormattedNumber(s))),
                                        Throwable::printStackTrace
                                );

                        // キーワード条件
                        String keyword = itemSearchQuery.keyword;
                        // TextUtils.isEmpty treats both null and "" as empty. onClickKeywordClear
                        // sends "", so after the next emission the clear button is GONE.
                        searchForm.setText(itemSearchQuery.keyword);
                        if (!TextUtils.isEmpty(keyword)) {
                            filterKeywordClear.setVisibility(VISIBLE);
                        } else {
                            filterKeywordClear.setVisibility(GONE);
                        }

                        // カテゴリ条件
                        if (itemSearchQuery.categoryName != null) {
                            // Category and brand use the same rule: a non-null name is shown in
                            // the iqon colour with its cancel button, and null shows the "all"
                            // string in gray with no cancel button.
                            filterCategoryCondition.setText(itemSearchQuery.categoryName);
                            filterCategoryCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                            filterCategoryConditionCancel.setVisibility(VISIBLE);
                        } else {
                            filterCategoryCondition.setText(R.string.all);
                            filterCategoryCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                            filterCategoryConditionCancel.setVisibility(GONE);
                        }

                        // ブランド条件
                        if (itemSearchQuery.brandName != null) {
                            filterBrandCondition.setText(itemSearchQuery.brandName);
                            filterBrandCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                            filterBrandConditionCancel.setVisibility(VISIBLE);
                        } else {
                            filterBrandCondition.setText(R.string.all);
                            filterBrandCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                            filterBrandConditionCancel.setVisibility(GONE);
                        }

                        // 価格帯条件
                        if (itemSearchQuery.priceMin != null) {
                            // Without a minimum the left thumb goes to index 0, the cheapest end
                            // of the table.
                            priceRangeSeekBar.setSelectedMinValue(priceRangeSeekBar.getPriceRangeIndex(itemSearchQuery.priceMin));
                        } else {
                            priceRangeSeekBar.setSelectedMinValue(0);
                        }
                        if (itemSearchQuery.priceMax != null) {
                            priceRangeSeekBar.setSelectedMaxValue(priceRangeSeekBar.getPriceRangeIndex(itemSearchQuery.priceMax));
                        } else {
                            // Without a maximum the right thumb goes to the last index. For
                            // example, a PRICE_RANGE of 10 entries gives index 9, so a query with
                            // no price bounds spans the whole bar.
                            priceRangeSeekBar.setSelectedMaxValue(ItemPriceRangeSeekBar.PRICE_RANGE.length - 1);
                        }

                        // セール条件
                        filterSaleSwitch.setChecked(itemSearchQuery.discount);

                        // カラー条件
                        if (itemSearchQuery.color != null) {
                            // The colour is stored without '#'. A value such as "ff0000" becomes
                            // "#ff0000" for Color.parseColor, which throws
                            // IllegalArgumentException if the text is not a colour it accepts.
                            filterColorCondition.setVisibility(VISIBLE);
                            filterColorConditionLayout.setVisibility(VISIBLE);
                            int color = Color.parseColor(String.format("#%s", itemSearchQuery.color));
                            // A white swatch would vanish against a white frame. For "ffffff" the
                            // parsed value equals Color.WHITE, so the frame turns gray (#bababa);
                            // any other colour gets a white frame.
                            if (color == Color.WHITE) {
                                filterColorCondition.setBackgroundColor(color);
                                filterColorConditionLayout.setBackgroundColor(Color.parseColor("#bababa"));
                            } else {
                                filterColorCondition.setBackgroundColor(color);
                                filterColorConditionLayout.setBackgroundColor(Color.WHITE);
                            }
                            filterColorConditionCancel.setVisibility(VISIBLE);
                            filterColorConditionDefault.setVisibility(GONE);
                        } else {
                            // With no colour, the swatch, its frame and the cancel button all go
                            // away and the gray "all" text takes their place.
                            filterColorCondition.setVisibility(GONE);
                            filterColorConditionLayout.setVisibility(GONE);
                            filterColorConditionCancel.setVisibility(GONE);
                            filterColorConditionDefault.setText(R.string.all);
                            filterColorConditionDefault.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                            filterColorConditionDefault.setVisibility(VISIBLE);
                        }

                        // パターン条件
                        if (itemSearchQuery.pattern.isOptionEnable) {
                            // A row exists only while the query enables the option. Inside it, a
                            // selected option name is shown in the iqon colour with a cancel
                            // button, and a null name falls back to gray "all" with no cancel
                            // button.
                            filterPatternLayout.setVisibility(VISIBLE);
                            String selectedOption = itemSearchQuery.pattern.selectedOptionName;
                            if (selectedOption != null) {
                                filterPatternCondition.setText(selectedOption);
                                filterPatternCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                                filterPatternConditionCancel.setVisibility(VISIBLE);
                            } else {
                                filterPatternCondition.setText(R.string.all);
                                filterPatternCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                                filterPatternConditionCancel.setVisibility(GONE);
                            }
                        } else {
                            filterPatternLayout.setVisibility(GONE);
                        }

                        // 素材条件
                        if (itemSearchQuery.material.isOptionEnable) {
                            filterMaterialLayout.setVisibility(VISIBLE);
                            String selectedOption = itemSearchQuery.material.selectedOptionName;
                            if (selectedOption != null) {
                                filterMaterialCondition.setText(selectedOption);
                                filterMaterialCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                                filterMaterialConditionCancel.setVisibility(VISIBLE);
                            } else {
                                filterMaterialCondition.setText(R.string.all);
                                filterMaterialCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                                filterMaterialConditionCancel.setVisibility(GONE);
                            }
                        } else {
                            filterMaterialLayout.setVisibility(GONE);
                        }

                        // デザイン条件
                        if (itemSearchQuery.design.isOptionEnable) {
                            filterDesignLayout.setVisibility(VISIBLE);
                            String selectedOption = itemSearchQuery.design.selectedOptionName;
                            if (selectedOption != null) {
                                filterDesignCondition.setText(selectedOption);
                                filterDesignCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                                filterDesignConditionCancel.setVisibility(VISIBLE);
                            } else {
                                filterDesignCondition.setText(R.string.all);
                                filterDesignCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                                filterDesignConditionCancel.setVisibility(GONE);
                            }
                        } else {
                            filterDesignLayout.setVisibility(GONE);
                        }

                        // 袖丈条件
                        if (itemSearchQuery.sleeveLength.isOptionEnable) {
                            // Same rule as the pattern row. The label is first given
                            // selectedOptionName directly, then overwritten by the branch below,
                            // so the final text depends only on whether the name is null.
                            filterSleeveLengthLayout.setVisibility(VISIBLE);
                            filterSleeveLengthCondition.setText(itemSearchQuery.sleeveLength.selectedOptionName);
                            String selectedOption = itemSearchQuery.sleeveLength.selectedOptionName;
                            if (selectedOption != null) {
                                filterSleeveLengthCondition.setText(selectedOption);
                                filterSleeveLengthCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                                filterSleeveLengthConditionCancel.setVisibility(VISIBLE);
                            } else {
                                filterSleeveLengthCondition.setText(R.string.all);
                                filterSleeveLengthCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                                filterSleeveLengthConditionCancel.setVisibility(GONE);
                            }
                        } else {
                            filterSleeveLengthLayout.setVisibility(GONE);
                        }

                        // 丈条件
                        if (itemSearchQuery.dressLength.isOptionEnable) {
                            filterDressLengthLayout.setVisibility(VISIBLE);
                            String selectedOption = itemSearchQuery.dressLength.selectedOptionName;
                            if (selectedOption != null) {
                                filterDressLengthCondition.setText(selectedOption);
                                filterDressLengthCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                                filterDressLengthConditionCancel.setVisibility(VISIBLE);
                            } else {
                                filterDressLengthCondition.setText(R.string.all);
                                filterDressLengthCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                                filterDressLengthConditionCancel.setVisibility(GONE);
                            }
                        } else {
                            filterDressLengthLayout.setVisibility(GONE);
                        }

                        // ヒール条件
                        if (itemSearchQuery.heel.isOptionEnable) {
                            filterHeelLayout.setVisibility(VISIBLE);
                            String selectedOption = itemSearchQuery.heel.selectedOptionName;
                            if (selectedOption != null) {
                                filterHeelCondition.setText(selectedOption);
                                filterHeelCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
                                filterHeelConditionCancel.setVisibility(VISIBLE);
                            } else {
                                filterHeelCondition.setText(R.string.all);
                                filterHeelCondition.setTextColor(ContextCompat.getColor(getContext(), R.color.gray));
                                filterHeelConditionCancel.setVisibility(GONE);
                            }
                        } else {
                            filterHeelLayout.setVisibility(GONE);
                        }
                    }
                });
    }

    // region onClick

    @OnClick(R.id.item_search_result_filter_menu_execute)
    public void onClickExecuteSearch() {
        // Runs the search with the current conditions.
        itemSearchResultPresenter.execNarrowSearchResult();
    }

    @OnClick(R.id.item_search_filter_category_condition_layout)
    public void onClickCategorySelect() {
        // Each "select" handler opens the filter screen for its own ItemSearchFilterEnum value;
        // the menu changes only when the presenter emits a new query.
        itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.CATEGORY);
    }

    @OnClick(R.id.item_search_filter_keyword_clear)
    public void onClickKeywordClear() {
        // An empty string clears the keyword, and the emission that follows hides
        // filterKeywordClear.
        itemSearchResultPresenter.updateKeyword("");
    }

    @OnClick(R.id.item_search_filter_category_condition_cancel)
    public void onClickCategoryCancel() {
        // Each "cancel" handler asks the presenter to reset its own condition; the row returns to
        // gray "all" once the reset query is emitted.
        itemSearchResultPresenter.reset(ItemSearchFilterEnum.CATEGORY);
    }

    @OnClick(R.id.item_search_filter_brand_condition_layout)
    public void onClickBrandSelect() {
        itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.BRAND);
    }

    @OnClick(R.id.item_search_filter_brand_condition_cancel)
    public void onClickBrandCancel() {
        itemSearchResultPresenter.reset(ItemSearchFilterEnum.BRAND);
    }

    @OnClick(R.id.item_search_result_filter_menu_sale_menu_layout)
    public void onClickSaleSelect() {
        // Takes no argument, so the presenter decides the new discount state; filterSaleSwitch is
        // updated from the emitted query's discount field.
        itemSearchResultPresenter.updateDiscountConditions();
    }

    @OnClick(R.id.item_search_filter_color_condition_layout)
    public void onClickColorSelect() {
        // Opens the colour screen; a chosen colour returns as text without '#', which the
        // subscriber parses when drawing the swatch.
        itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.COLOR);
    }

    @OnClick(R.id.item_search_filter_color_condition_cancel)
    public void onClickColorCancel() {
        itemSearchResultPresenter.reset(ItemSearchFilterEnum.COLOR);
    }

    @OnClick(R.id.item_search_filter_pattern_layout)
    public void onClickPatternSelect() {
        itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.PATTERN);
    }

    @OnClick(R.id.item_search_filter_pattern_condition_cancel)
    public void onClickPatternCancel() {
        itemSearchResultPresenter.reset(ItemSearchFilterEnum.PATTERN);
    }

    @OnClick(R.id.item_search_filter_material_layout)
    public void onClickMaterialSelect() {
        itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.MATERIAL);
    }

    @OnClick(R.id.item_search_filter_material_condition_cancel)
    public void onClickMaterialCancel() {
        itemSearchResultPresenter.reset(ItemSearchFilterEnum.MATERIAL);
    }

    @OnClick(R.id.item_search_filter_design_layout)
    public void onClickDesignSelect() {
        itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.DESIGN);
    }

    @OnClick(R.id.item_search_filter_design_condition_cancel)
    public void onClickDesignCancel() {
        itemSearchResultPresenter.reset(ItemSearchFilterEnum.DESIGN);
    }

    @OnClick(R.id.item_search_filter_sleeve_length_layout)
    public void onClickSleeveLengthSelect() {
        // Sleeve length, dress length and heel rows can be tapped only while their layouts are
        // VISIBLE, that is, while the current query enables that option.
        itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.SLEEVE_LENGTH);
    }

    @OnClick(R.id.item_search_filter_sleeve_length_condition_cancel)
    public void onClickSleeveLengthCancel() {
        itemSearchResultPresenter.reset(ItemSearchFilterEnum.SLEEVE_LENGTH);
    }

    @OnClick(R.id.item_search_filter_dress_length_layout)
    public void onClickDressLengthSelect() {
        itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.DRESS_LENGTH);
    }

    @OnClick(R.id.item_search_filter_dress_length_condition_cancel)
    public void onClickDressLengthCancel() {
        itemSearchResultPresenter.reset(ItemSearchFilterEnum.DRESS_LENGTH);
    }

    @OnClick(R.id.item_search_filter_heel_layout)
    public void onClickHeelSelect() {
        itemSearchResultPresenter.startItemSearchFilterActivity(ItemSearchFilterEnum.HEEL);
    }

    @OnClick(R.id.item_search_filter_heel_condition_cancel)
    public void onClickHeelCancel() {
        itemSearchResultPresenter.reset(ItemSearchFilterEnum.HEEL);
    }

    @OnClick(R.id.item_search_filter_close)
    public void onClickFilteringCancel() {
        // Closes the filter menu through the presenter without running the search, unlike
        // onClickExecuteSearch.
        itemSearchResultPresenter.cancelItemSearchFilter();
    }

    // endregion
}
