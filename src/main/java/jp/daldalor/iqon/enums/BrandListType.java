/*
 * Tags each brand list with a fixed identifier string, stored at construction and returned by
 * getFrom, with a distinct string for every constant.
 */
package jp.daldalor.iqon.enums;

public enum BrandListType {

    MY_PROFILE_LIKE("my_profile_like_list"),
    SEARCH_ALL("search_all_list"),
    SEARCH_LIKE("search_like_list"),
    STORE("store_search_list"),
    EDITOR_BRAND_FILTER("editor_brand_filter_list");

    private String from;

    BrandListType(String from) {
        this.from = from;
    }

    public String getFrom() {
        return from;
    }
}
