/*
 * Lists the item search filters; each carries a facet column name, a facet response key and a
 * string resource for the filter's title. Only CATEGORY, PATTERN, MATERIAL, DESIGN, SLEEVE_LENGTH,
 * DRESS_LENGTH and HEEL set the two facet strings, so for every other constant both getters return
 * null and callers must check for it.
 */
package jp.daldalor.iqon.enums;

import jp.daldalor.iqon.R;

public enum ItemSearchFilterEnum {
    /**
     * Android never issues 0 as a resource id, so KEYWORD has no title and getFilterNameRes() must
     * not be passed to a resource lookup for it.
     */
    KEYWORD(null, null, 0),
    CATEGORY("category_tag", "category_tags", R.string.item_search_filter_category_title),
    BRAND(null, null, R.string.item_search_filter_brand_title),
    PRICE(null, null, R.string.item_search_filter_price_title),
    DISCOUNT(null, null, R.string.item_search_filter_discount_title),
    COLOR(null, null, R.string.item_search_filter_color_title),
    PATTERN("pattern", "patterns", R.string.item_search_filter_pattern_title),
    MATERIAL("material", "materials", R.string.item_search_filter_material_title),
    DESIGN("design", "designs", R.string.item_search_filter_design_title),
    SLEEVE_LENGTH("sleeve_length", "sleeve_lengths", R.string.item_search_filter_sleeve_length_title),
    DRESS_LENGTH("dress_length", "dress_lengths", R.string.item_search_filter_dress_length_title),
    HEEL("heel", "heels", R.string.item_search_filter_heel_title);

    private String facetColumnName;
    /**
     * For each facet filter the response key is the plural of the column name, for example pattern
     * and patterns.
     */
    private String facetResponseKey;
    private int filterNameRes;

    ItemSearchFilterEnum(String facetColumnName, String facetResponseKey, int filterNameRes) {
        this.facetColumnName = facetColumnName;
        this.facetResponseKey = facetResponseKey;
        this.filterNameRes = filterNameRes;
    }

    public String getFacetColumnName() {
        return facetColumnName;
    }

    public String getFacetResponseKey() {
        return facetResponseKey;
    }

    public int getFilterNameRes() {
        return filterNameRes;
    }
}
