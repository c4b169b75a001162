/*
 * Keeps a history of up to 50 items in the "editor_local_data" preferences. The history is one
 * string under "editor_history_item_list": comma-separated tokens, each a colon-separated item
 * record. Both putHistory overloads go through the ItemListData form. That form encodes a token,
 * adds it if it is new and rewrites the whole string. getHistory decodes the tokens back into
 * ItemListData objects, newest first.
 */
package jp.daldalor.iqon.editor;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;

import jp.daldalor.iqon.editor.data.ItemListData;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;

public class ItemHistoryManager {
    private SharedPreferences sharedPreferences;

    public ItemHistoryManager(Context context) {
        this.sharedPreferences = context.getSharedPreferences("editor_local_data", Context.MODE_PRIVATE);
    }

    /**
     * Maps an Item to ItemListData, turning prices into text with String.valueOf, then stores it
     * through the other overload.
     */
    public void putHistory(Item item) {
        try {
            ItemListData dto = new ItemListData();
            dto.itemId = item.getItemId();
            dto.setCategoryId(item.getCategoryId2());
            dto.brandName = item.getBrandName();
            dto.price = String.valueOf(item.getPrice());
            dto.discountPrice = String.valueOf(item.getDiscountPrice());
            putHistory(dto);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Token layout is itemId:categoryId:brand:price:discountPrice. Commas and colons are removed
     * from the brand, and commas from the prices, because they separate tokens and fields. Brand
     * "A,B:C" becomes "ABC" and price "1,200" becomes "1200". A null price throws and is caught,
     * so nothing is stored.
     */
    public void putHistory(ItemListData item) {
        try {
            ArrayList<String> historyList = getHistoryTokenList();
            // Only at exactly 50 is the oldest token dropped, and only when a new token is added.

            String newToken = item.itemId + ":" + item.getCategoryId() + ":" + String.valueOf(item.brandName).replace(",", "").replace(":", "") + ":" + item.price.replace(",", "") + ":" + item.discountPrice.replace(",", "");
            // Only an exact match of all fields counts as a duplicate. A duplicate is neither
            // added again nor moved to the end.
            if(historyList.contains(newToken) == false) {
                if (historyList.size() == 50) {
                    historyList.remove(0);
                }
                historyList.add(newToken);
            }

            String storeString = "";
            for (String token : historyList) {
                storeString += token + ",";
            }
            // Removes the trailing comma. The list is never empty here, since it holds at least
            // the token just built or its existing match.
            storeString = storeString.substring(0, storeString.length() - 1);

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("editor_history_item_list", storeString);
            // apply writes in the background. A later read in this process already sees the new
            // value.
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each token becomes one item, even if parsing stops part way. The fields after the failing
     * one keep their defaults, and the list is reversed so that newest entries come first.
     */
    public ArrayList<ItemListData> getHistory() {
        ArrayList<ItemListData> list = new ArrayList<>();
        for (String token : getHistoryTokenList()) {
            ItemListData item = new ItemListData();
            // split drops trailing empty strings. "id:cat:brand:100:" gives four parts, so
            // discountPrice stays unset.
            String[] tokenDataArray = token.split(":");
            item.itemId = tokenDataArray[0];
            try {
                String categoryId = tokenDataArray[1];
                item.setCategoryId(categoryId);
                item.brandName = tokenDataArray[2];
                String price = tokenDataArray[3];
                item.price = Util.getFormattedNumber(price);
                if (tokenDataArray.length > 4) {
                    String discountPrice = tokenDataArray[4];
                    item.discountPrice = Util.getFormattedNumber(discountPrice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            list.add(item);
        }
        Collections.reverse(list);
        return list;
    }

    private ArrayList<String> getHistoryTokenList() {
        // Returns an empty list when nothing is stored. Otherwise the tokens come back in
        // insertion order, oldest first.
        String historyData = sharedPreferences.getString("editor_history_item_list", null);
        ArrayList<String> historyList = new ArrayList<>();
        if(historyData != null) {
            String[] token = historyData.split(",");
            Collections.addAll(historyList, token);
        }
        return historyList;
    }
}
