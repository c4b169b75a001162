package jp.daldalor.iqon.presenter;

import io.reactivex.Observable;

import java.util.ArrayList;

import jp.daldalor.iqon.enums.ItemSearchFilterEnum;
import jp.daldalor.iqon.enums.ItemSearchSortEnum;
import jp.daldalor.iqon.interfaces.PresenterInterface;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;
import jp.daldalor.iqon.models.item.search.ItemSearchResultModel;
import jp.daldalor.iqon.ui.ItemPriceRangeSeekBar;

/**
 * Represents a presenter for {@code ItemSearchResultModel}.
 */
public class ItemSearchResultPresenter implements PresenterInterface {
    /**
     * The {@code PremiumPurchaseTypeEnum} instance that shows the type of premium feature functions which the users want to purchase.
     */
    private PremiumPurchaseTypeEnum purchaseType;
    /**
     * The {@code ItemSearchResultModel} instance to interact with.
     */
    private ItemSearchResultModel model;
    /**
     * The {@code ItemSearchResultPresenter.View} instance to interact with.
     */
    private View view;
    /**
     * The search filter {@code Observable<ItemSearchQuery>} taken from the model.
     */
    public Observable<ItemSearchQuery> searchFilterSubject;
    /**
     * The sort conditions {@code Observable<ItemSearchQuery>} taken from the model.
     */
    public Observable<ItemSearchQuery> sortConditionsSubject;

    /**
     * Constructor to set a View and a Model to be interacted.
     */
    public ItemSearchResultPresenter(View view, ItemSearchResultModel model) {
        this.view = view;
        this.model = model;
        // The model's observables are read once here and exposed publicly so the view can
        // subscribe to them directly.
        searchFilterSubject = model.searchFilterSubject;
        sortConditionsSubject = model.sortConditionsSubject;
    }

    /**
     * Performs an interaction between a View and a Model.
     *
     */
    @Override
    public void subscribe() {
        view.start();
    }

    /**
     * Cuts an interaction between a View and a Model.
     *
     */
    @Override
    public void unsubscribe() {
        // After this call every method that touches view or model throws a NullPointerException.
        // Only purchaseType keeps its value.
        this.searchFilterSubject = null;
        this.sortConditionsSubject = null;
        this.view = null;
        this.model = null;
    }

    /**
     * Reset the search design.
     *
     */
    @SuppressWarnings("WeakerAccess")
    public void reset(ItemSearchFilterEnum filterEnumFromTab) {
        this.model.reset(filterEnumFromTab);
    }

    /**
     * Change the related sort option for item search result.
     *
     * @param sort the sort enum instance related to the sort option
     */
    @SuppressWarnings("WeakerAccess")
    public void changeSortConditions(ItemSearchSortEnum sort) {
        // Popularity sort is premium-only. Non-premium users get the purchase flow instead, and
        // the sort conditions stay unchanged. purchaseType is recorded so getPurchaseType can tell
        // which feature triggered the prompt.
        if (sort == ItemSearchSortEnum.POPULARITY && !this.model.isPremium) {
            this.purchaseType = PremiumPurchaseTypeEnum.POPULARITY;
            this.view.startIabSubscription(this.purchaseType);
        } else {
            this.model.updateSortConditions(sort);
            this.view.execNarrowSearchResult();
        }
    }

    /**
     * Save the current assigned search conditions.
     */
    @SuppressWarnings("WeakerAccess")
    public void saveSearchConditions() {
        // Saving conditions is premium-only. Non-premium users get the purchase flow and nothing
        // is saved.
        if (!this.model.isPremium) {
            this.purchaseType = PremiumPurchaseTypeEnum.SAVE_SEARCH_CONDITIONS;
            this.view.startIabSubscription(this.purchaseType);
        } else {
            // Hides the save button once saved. execNarrowSearchResult sets the flag back to true
            // on the next search.
            this.model.isShowSaveSearchConditionsButton = false;
            this.view.saveSearchConditions();
        }
    }

    /**
     * Return a Boolean value of whether the save search design button should be shown.
     *
     * @return the Boolean value of whether the save search design button should be shown
     */
    public boolean isShowSaveSearchConditionsButton() {
        return this.model.isShowSaveSearchConditionsButton;
    }

    /**
     * Return a Boolean value of whether the user has bought the premium feature.
     *
     * @return the Boolean value of whether the user has bought the premium feature
     */
    @SuppressWarnings("WeakerAccess")
    public boolean isPremium() {
        return this.model.isPremium;
    }

    /**
     * Return the count of search results based on the current searching options
     *
     * @return Observable which produces the string for the count of search results
     */
    @SuppressWarnings("WeakerAccess")
    public Observable<String> getSearchResultNumber() {
        // A missing "info" object or "total" field makes the lambda print the exception and return
        // null. RxJava 2 does not allow map to emit null, so subscribers then get an error instead
        // of a count.
        return this.model.getSearchResultNumber().map((jsonObject) -> {
            String number = null;
            try {
                number = jsonObject.getJSONObject("info").getString("total");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return number;
        });
    }

    /**
     * Update the provisional item search query with the given keyword.
     *
     * @param keyword the keyword for search
     */
    @SuppressWarnings("WeakerAccess")
    public void updateKeyword(String keyword) {
        // Edits go to the provisional query, which stays separate from the applied one until
        // execNarrowSearchResult syncs them or cancelItemSearchFilter restores it.
        ItemSearchQuery itemSearchQuery = this.model.getProvItemSearchQuery();
        itemSearchQuery.keyword = keyword;
        this.model.updateConditions(itemSearchQuery);
    }

    /**
     * Update the related brand conditions for item search result.
     *
     * @param brandId   the related brand ID
     * @param brandName the related brand name
     */
    @SuppressWarnings("WeakerAccess")
    public void updateBrandConditionsOnActivityResult(String brandId, String brandName) {
        ItemSearchQuery itemSearchQuery = this.model.getProvItemSearchQuery();
        itemSearchQuery.brandId = brandId;
        itemSearchQuery.brandName = brandName;
        this.model.updateConditions(itemSearchQuery);
    }

    /**
     * Update the assigned color conditions for item search result.
     *
     * @param colorId the assigned color code
     */
    @SuppressWarnings("WeakerAccess")
    public void updateColorConditionsOnActivityResult(String colorId) {
        ItemSearchQuery itemSearchQuery = this.model.getProvItemSearchQuery();
        itemSearchQuery.color = colorId;
        this.model.updateConditions(itemSearchQuery);
    }

    /**
     * Update the current set assigned conditions with the given item search query from activity result.
     *
     * @param itemSearchQueryFromActivity the item search query returned from the activity result
     */
    @SuppressWarnings("WeakerAccess")
    public void updateConditionsOnActivityResult(ItemSearchQuery itemSearchQueryFromActivity) {
        this.model.updateConditions(itemSearchQueryFromActivity);
    }

    /**
     * Update the current assigned filter conditions with the given category positions from activity result.
     *
     * @param parent the parent category position
     * @param child  the child category position, or 0 or less when only the parent category is chosen
     */
    @SuppressWarnings("WeakerAccess")
    public void updateConditionsOnActivityResult(int parent, int child) {
        // A child position of 0 or less selects the parent category alone.
        if (child > 0) {
            this.model.updateCategoryConditions(parent, child);
        } else {
            this.model.updateCategoryConditions(parent);
        }
    }

    /**
     * Update the provisional price conditions with the prices at the given indexes of the price range.
     * Prices that have a text label in the price map are treated as no limit.
     *
     * @param minData the index of the minimum price in the price range
     * @param maxData the index of the maximum price in the price range
     */
    @SuppressWarnings("WeakerAccess")
    public void updatePriceConditions(Integer minData, Integer maxData) {
        // Both indexes must lie within PRICE_RANGE, or the lookup throws. A null argument throws
        // when it is unboxed.
        Integer minPrice = ItemPriceRangeSeekBar.PRICE_RANGE[minData];
        Integer maxPrice = ItemPriceRangeSeekBar.PRICE_RANGE[maxData];
        // An endpoint whose price has a text label becomes null, meaning that side has no bound.
        if (ItemPriceRangeSeekBar.PRICE_JA_TEXT_MAP.containsKey(minPrice)) {
            minPrice = null;
        }
        if (ItemPriceRangeSeekBar.PRICE_JA_TEXT_MAP.containsKey(maxPrice)) {
            maxPrice = null;
        }
        ItemSearchQuery itemSearchQuery = this.model.getProvItemSearchQuery();
        itemSearchQuery.priceMin = minPrice;
        itemSearchQuery.priceMax = maxPrice;
        this.model.updateConditions(itemSearchQuery);
    }

    /**
     * Update the current assigned filter conditions to either be or not be at a discount state.
     *
     */
    @SuppressWarnings("WeakerAccess")
    public void updateDiscountConditions() {
        ItemSearchQuery itemSearchQuery = this.model.getProvItemSearchQuery();
        // Toggles the flag, so two calls cancel each other out.
        itemSearchQuery.discount = !itemSearchQuery.discount;
        this.model.updateConditions(itemSearchQuery);
    }

    /**
     * Return a list of category objects either be parent category or child category.
     *
     * @return an array list of category objects
     */
    @SuppressWarnings("WeakerAccess")
    public ArrayList<Object> getItemCategoryList() {
        return this.model.getItemCategoryList();
    }

    /**
     * Return the {@code ItemSearchQuery} object to be used for API request.
     *
     * @return an {@code ItemSearchQuery} instance to function as being for the building of API query parameters
     */
    @SuppressWarnings("WeakerAccess")
    public ItemSearchQuery getItemSearchQueryForApiRequest() {
        return this.model.getNewItemSearchQuery();
    }

    /**
     * Return the {@code ItemSearchQuery} object to be used in the filter activity as the current searching design.
     *
     * @return an {@code ItemSearchQuery} instance to function as being new data to be set to the active filter-searching tab
     */
    @SuppressWarnings("WeakerAccess")
    public ItemSearchQuery getItemSearchQueryForFilterActivity() {
        return this.model.getProvItemSearchQuery();
    }

    /**
     * Handle a dismiss from the filter design dialog.
     *
     */
    @SuppressWarnings("WeakerAccess")
    public void cancelItemSearchFilter() {
        // Judge if there has been any difference between provisional search conditions and assigned filter conditions before.
        ItemSearchQuery currentItemSearchQuery = this.model.getItemSearchQuery();
        ItemSearchQuery provisionalItemSearchQuery = this.model.getProvItemSearchQuery();
        // With pending changes, a dismiss only reverts them to the applied query and leaves the
        // drawer open. A second dismiss then finds them equal and closes it.
        if (provisionalItemSearchQuery.equals(currentItemSearchQuery)) {
            // No difference there, directly close the search filter drawer.
            this.view.closeDrawer();
        } else {
            // The provisional search conditions are different to the assigned filter ones,
            // restore the provisional search conditions to be equal to the assigned ones.
            this.model.restoreItemSearchQuery();
        }
    }

    /**
     * Execute the search process with the current set filter design after reviewing the Boolean value that should be set for the save search conditions button.
     *
     */
    @SuppressWarnings("WeakerAccess")
    public void execNarrowSearchResult() {
        // Compute the Boolean value for the save search conditions button.
        if (!this.model.isShowSaveSearchConditionsButton) {
            this.model.isShowSaveSearchConditionsButton = true;
        }
        // Applies the provisional query before the view runs the search, so the search and
        // getItemSearchQuery see the new conditions.
        this.model.syncItemSearchQuery();
        this.view.showSaveSearchConditionsButton();
        this.view.showSortOption();
        this.view.execNarrowSearchResult();
    }

    /**
     * Start the item search design activity, the socalled item filter activity.
     *
     */
    @SuppressWarnings("WeakerAccess")
    public void startItemSearchFilterActivity(ItemSearchFilterEnum filterEnum) {
        this.view.startItemSearchFilterActivity(filterEnum);
    }

    /**
     * Return the search design that is currently been set.
     *
     * @return ItemSearchQuery the item searching design that is currently applied
     */
    @SuppressWarnings("WeakerAccess")
    public ItemSearchQuery getItemSearchQuery() {
        return this.model.getItemSearchQuery();
    }

    /**
     * Returns null until a premium prompt has been shown, then the most recent purchase type.
     */
    @SuppressWarnings("WeakerAccess")
    public PremiumPurchaseTypeEnum getPurchaseType() {
        return this.purchaseType;
    }

    /**
     * Represents the View that the presenter interacts with.
     */
    public interface View {
        /**
         * Start the view by launching data of it
         *
         */
        void start();

        /**
         * Save the current search conditions.
         *
         */
        void saveSearchConditions();

        void startItemSearchFilterActivity(ItemSearchFilterEnum filter);

        void execNarrowSearchResult();

        void closeDrawer();

        void showSaveSearchConditionsButton();

        void showSortOption();

        void startIabSubscription(PremiumPurchaseTypeEnum purchaseType);
    }

    /**
     * Each constant carries the string returned by getWhere, which identifies the feature that
     * opened the subscription purchase.
     */
    public enum PremiumPurchaseTypeEnum {
        POPULARITY("search_item_popular_sort"),
        SAVE_SEARCH_CONDITIONS("search_item_save_condition");
        private String where;

        PremiumPurchaseTypeEnum(String where) {
            this.where = where;
        }

        public String getWhere() {
            return this.where;
        }
    }
}
