/*
 * Ties each keyword search type to a SharedPreferences key, a hint string resource and an int
 * request code.
 */
package jp.daldalor.iqon.enums;

import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import jp.daldalor.iqon.R;

public enum KeywordSearchType {

    /**
     * Request codes are distinct across all constants, so a code identifies exactly one type.
     */
    ITEM_SEARCH("item_search_history", R.string.search_top_hint, 101),
    BRAND_SEARCH("brand_search_history", R.string.search_brand_hint, 111),
    /**
     * STORE_SEARCH and ITEM_SEARCH_FILTER carry the same key string as BRAND_SEARCH, so any
     * storage looked up by that key holds one shared entry for all three.
     */
    STORE_SEARCH("brand_search_history", R.string.search_store_hint, 112),
    ITEM_SEARCH_FILTER("brand_search_history", R.string.search_brand_hint, 113),
    USER_SEARCH("user_search_history", R.string.search_user_hint, 121),
    SETS_SEARCH("sets_search_history", R.string.search_hint, 131),
    ASK_SEARCH("ask_search_history", R.string.search_hint, 141);

    private String sharedPreferencesKey;
    @StringRes
    private int hintResId;
    private int requestCode;

    KeywordSearchType(@NonNull String sharedPreferencesKey, @StringRes int hintResId, int requestCode) {
        this.sharedPreferencesKey = sharedPreferencesKey;
        this.hintResId = hintResId;
        this.requestCode = requestCode;
    }

    public String getSharedPreferencesKey() {
        return sharedPreferencesKey;
    }

    public int getHintResId() {
        return hintResId;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
