/*
 * Extends Item with one public mutable flag that starts false; both constructors only delegate to
 * Item.
 */
package jp.daldalor.iqon.models;

import org.json.JSONObject;

public class CollectionItem extends Item{
    public Boolean isDeleteFromCollection = false;

    public CollectionItem(String itemId) {
        super(itemId);
    }

    public CollectionItem(JSONObject itemJSONObject) {
        super(itemJSONObject);
    }
}
