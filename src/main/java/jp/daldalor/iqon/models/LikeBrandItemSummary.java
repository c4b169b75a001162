/*
 * Summarizes a liked brand. Its id, name and item count come from the nested "brand" object, and
 * the items array is parsed into Items, each cached by the Item constructor.
 */
package jp.daldalor.iqon.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeBrandItemSummary implements Serializable {
    public String brandId;
    public String brandName;
    /**
     * The count the server reports, read separately from the items array, so it can differ from
     * items.size().
     */
    public int itemCount;

    public List<Item> items = new ArrayList<>();

    public LikeBrandItemSummary(JSONObject jsonObject) {
        this.parse(jsonObject);
    }

    private void parse(JSONObject jsonObject) {
        try {
            JSONObject brandJsonObject = jsonObject.getJSONObject("brand");
            this.brandId = brandJsonObject.getString("brand_id");
            this.brandName = brandJsonObject.getString("brand_name");
            this.itemCount = brandJsonObject.getInt("item_count");
            // Brand fields are read first, so any missing key there throws and leaves items empty.
            // An error partway through the loop keeps the items already added.
            JSONArray itemsJsonArray = jsonObject.getJSONArray("items");
            for (int i = 0; i < itemsJsonArray.length(); i++) {
                this.items.add(new Item(itemsJsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
