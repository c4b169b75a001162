/*
 * Pairs a brand the user likes with its items, both parsed from one JSON object that has "brand"
 * and "items" keys. Each item goes through the Item constructor and so is also cached. The setters
 * let callers replace either part after construction.
 */
package jp.daldalor.iqon.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeBrandItem {

    private Brand likeBrand;
    private ArrayList<Item> likeBrandItems;

    public LikeBrandItem(JSONObject likeBrandItemJSONObject) {
        this.parse(likeBrandItemJSONObject);
    }

    public void setLikeBrand(Brand likeBrand) {
        this.likeBrand = likeBrand;
    }

    public void setLikeBrandItems(ArrayList<Item> likeBrandItems) {
        this.likeBrandItems = likeBrandItems;
    }

    public Brand getLikeBrand() {
        return likeBrand;
    }

    public ArrayList<Item> getLikeBrandItems() {
        return likeBrandItems;
    }

    /**
     * getJSONObject and getJSONArray throw JSONException for a missing key, so parsing then ends
     * in the catch. A missing brand also skips the items, and likeBrandItems stays null because it
     * is assigned only after the loop finishes.
     */
    private void parse(JSONObject likeBrandItemJSONObject) {
        try {
            JSONObject likeBrandObject = likeBrandItemJSONObject.getJSONObject("brand");
            if (likeBrandObject != null) {
                Brand likeBrand = new Brand(likeBrandObject);
                this.setLikeBrand(likeBrand);
            }

            JSONArray brandNewItems = likeBrandItemJSONObject.getJSONArray("items");
            ArrayList<Item> brandNewItemList = new ArrayList<>();
            if (brandNewItems != null) {
                for (int i = 0; i < brandNewItems.length(); i++) {
                    JSONObject itemData = brandNewItems.getJSONObject(i);
                    brandNewItemList.add(new Item(itemData));
                }
            }
            this.setLikeBrandItems(brandNewItemList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
