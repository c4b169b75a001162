/*
 * Holds the item-search conditions chosen in the editor and turns them into a string map of
 * request parameters. Callers set the public fields directly; the constructor fixes only the
 * editor type, which getContestId checks. getParamsForIntent and the category and theme getters
 * filter categoryId and themeItem the same way, so a value a getter rejects is also left out of
 * the map.
 */
package jp.daldalor.iqon.editor.data;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;

import jp.daldalor.iqon.enums.ItemSearchSortEnum;

/**
 * Serializable, so a whole query can travel in a Bundle or Intent extra; its enum fields serialize
 * by constant name.
 */
public class EditorItemSearchQuery implements Serializable {
    public enum ItemSortType {
        NEW,
        LIKE_ITEM,
        POPULARITY
    }

    public enum EditorType {
        NORMAL,
        TEMPLATE
    }

    @Nullable
    public String contestId;
    @Nullable
    public String themeItem;
    @Nullable
    public String userId;
    @Nullable
    public String categoryId;
    @Nullable
    public String keyword;
    @Nullable
    public String price;
    @Nullable
    public String priceMin;
    @Nullable
    public String priceMax;
    @Nullable
    public String priceView;
    @Nullable
    public String brandId;
    @Nullable
    public String brandName;
    @Nullable
    public String colorCode;
    /**
     * Starts at NEW; only LIKE_ITEM changes what getParamsForIntent produces.
     */
    public ItemSortType itemSortType = ItemSortType.NEW;
    public ItemSearchSortEnum sort = ItemSearchSortEnum.NEW;
    public boolean isPremium;

    public EditorItemSearchQuery(@NonNull EditorType type) {
        this.type = type;
    }

    @NonNull
    public EditorType type;

    @Nullable
    public String itemFilterFlag;

    public String getContestId() {
        // Returns contestId only for a TEMPLATE editor, and only when it is non-null and not "0";
        // a NORMAL editor always gets null.
        return (this.type == EditorType.TEMPLATE && (this.contestId != null) && (!this.contestId.equals("0"))) ? this.contestId : null;
    }

    public String getThemeItem() {
        // Any value other than exactly "1" is reported as null, for example "0" or "true".
        return (this.themeItem != null && this.themeItem.equals("1")) ? this.themeItem : null;
    }

    public String getCategoryId1() {
        if(this.categoryId != null){
            // The length of categoryId decides its level: two characters such as "12" come back
            // here, five such as "12345" come from getCategoryId2, and any other length from
            // neither.
            if (this.categoryId.length() == 2) return this.categoryId;
        }
        return null;
    }

    public String getCategoryId2() {
        if(this.categoryId != null) {
            if (this.categoryId.length() == 5) return this.categoryId;
        }
        return null;
    }

    public HashMap<String, String> getParamsForIntent() {

        HashMap<String, String> searchConditionHashMap = new HashMap<String, String>();

        // "99", the value isHistoryCategory checks for, and "0" add no category parameter. For
        // example, "12" becomes category_id1=12, "12345" becomes category_id2=12345, and "123"
        // adds nothing.
        if(this.categoryId != null && !this.categoryId.equals("99") && !this.categoryId.equals("0")) {
            if(this.categoryId.length() == 2) {
                searchConditionHashMap.put("category_id1", this.categoryId);
            } else if (this.categoryId.length() == 5) {
                searchConditionHashMap.put("category_id2", this.categoryId);
            }
        }
        if(this.itemSortType == ItemSortType.LIKE_ITEM) {
            searchConditionHashMap.put("mode", "like_item");
        }
        // An empty keyword is skipped, but the price, brand, color and filter fields are added
        // whenever they are non-null, even when empty.
        if(this.keyword != null && this.keyword.length() > 0) {
            searchConditionHashMap.put("keyword", this.keyword);
        }
        if(this.price != null) {
            searchConditionHashMap.put("price", this.price);
        }
        if(this.priceMin != null) {
            searchConditionHashMap.put("price_min", this.priceMin);
        }
        if(this.priceMax != null) {
            searchConditionHashMap.put("price_max", this.priceMax);
        }
        if(this.brandId != null) {
            searchConditionHashMap.put("brand", this.brandId);
        }
        if(this.themeItem != null && this.themeItem.equals("1")) {
            searchConditionHashMap.put("theme_item", this.themeItem);
        }
        if(this.colorCode != null) {
            searchConditionHashMap.put("color_new", this.colorCode);
        }
        if(this.itemFilterFlag != null) {
            searchConditionHashMap.put("item_filter", this.itemFilterFlag);
        }
        // Added on every call, so the map is never empty even when no condition is set.
        searchConditionHashMap.put("from_editor", "1");

        return searchConditionHashMap;
    }

    public boolean isHistoryCategory() {
        return (this.categoryId != null) && (this.categoryId.equals("99"));
    }
}
