/*
 * Holds one ranking category: its top-level id, its name and the items listed under it. Each item
 * is parsed into an Item, and the Item constructor also places it in MemCache.
 */
package jp.daldalor.iqon.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemRankingCategory implements Serializable {

    public String categoryId1;
    public String categoryName;
    /**
     * Initialized here, so the list is empty, never null, when the items key is absent or parsing
     * fails.
     */
    public ArrayList<Item> items = new ArrayList<>();

    public ItemRankingCategory(JSONObject jsonObject) {
        this.parse(jsonObject);
    }

    /**
     * A missing category_id1 or category_name throws before the items are read, leaving the list
     * empty. An error inside the loop keeps the items added so far.
     */
    private void parse(JSONObject jsonObject) {
        try {
            this.categoryId1 = jsonObject.getString("category_id1");
            this.categoryName = jsonObject.getString("category_name");
            if (!jsonObject.isNull("items")) {
                JSONArray itemsJsonArray = jsonObject.getJSONArray("items");
                for (int i = 0; i < itemsJsonArray.length(); i++) {
                    this.items.add(new Item(itemsJsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
