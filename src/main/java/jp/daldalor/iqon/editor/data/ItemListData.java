/*
 * Builds one item row from a JSON object and turns absent values into display strings. The JSON
 * constructor fills every field in order inside a single try block, while the empty constructor
 * leaves them all unset. getCategoryId and setCategoryId treat the two category fields as one
 * value whose length, two or five characters, decides the level.
 */
package jp.daldalor.iqon.editor.data;

import java.io.Serializable;

import jp.daldalor.iqon.libs.Util;

import org.json.JSONObject;

public class ItemListData implements Serializable {

    public String itemId;
    public String title;
    public String description;
    public String brandName;
    public String price;
    public String discountPrice;
    public int pickupFlag;
    public Boolean isLike;

    public String categoryId1;
    public String categoryId2;

    public ItemListData() {
    }

    public ItemListData(JSONObject itemJsonObject) {
        try {
            // A missing or non-numeric item_id throws here; the catch below only prints the error,
            // so this field and every later one keep their defaults.
            itemId = String.valueOf(itemJsonObject.getInt("item_id"));

            if (!itemJsonObject.isNull("title")) {
                title = String.valueOf(itemJsonObject.getString("title"));
            }

            if (!itemJsonObject.isNull("desc_long")) {
                // The long description goes through Util.roundString with a limit of 100. Title
                // and description stay null when absent, unlike brandName, which becomes an empty
                // string.
                description = Util.roundString(String.valueOf(itemJsonObject.getString("desc_long")),100);
            }

            if (!itemJsonObject.isNull("brand_name")) {
                brandName = String.valueOf(itemJsonObject.getString("brand_name"));
            } else {
                brandName = "";
            }

            if (!itemJsonObject.isNull("price_int")) {
                Integer priceInteger = itemJsonObject.getInt("price_int");
                // Three outcomes: 3000 is formatted by Util.getFormattedNumber, 0 or a negative
                // value gives "-", and a null or missing key gives an empty string.
                if (priceInteger > 0) {
                    price = Util.getFormattedNumber(priceInteger);
                } else {
                    // price無しの場合は-表示する。
                    price = "-";
                }
            } else {
                price = "";
            }

            if (!itemJsonObject.isNull("price_discount_price")) {
                discountPrice = Util.getFormattedNumber(itemJsonObject.getInt("price_discount_price"));
            } else {
                discountPrice = "";
            }

            // Only the number 1 counts as liked; 0, 2 or a missing key all give false.
            if (!itemJsonObject.isNull("is_like") && itemJsonObject.getInt("is_like") == 1) {
                isLike = true;
            } else {
                isLike = false;
            }

            // ピックアップフラグがある場合と無い場合がある。
            if (!itemJsonObject.isNull("pickup_flag")) {
                pickupFlag = itemJsonObject.getInt("pickup_flag");
            } else {
                pickupFlag = 0;
            }

            // Both ids must be present. If either is null, both become empty, so this constructor
            // never leaves the pair half set.
            if (!itemJsonObject.isNull("category_id1") && !itemJsonObject.isNull("category_id2")) {
                categoryId1 = itemJsonObject.getString("category_id1");
                categoryId2 = itemJsonObject.getString("category_id2");
            } else {
                categoryId1 = "";
                categoryId2 = "";
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public String getCategoryId(){
        // The finer id wins: with "12" and "12345" set, "12345" is returned; with neither set, an
        // empty string.
        if(categoryId2 != null && !categoryId2.equals("")){
            return categoryId2;
        }
        else if(categoryId1 != null && !categoryId1.equals("")){
            return categoryId1;
        }
        else{
            return "";
        }
    }

    public void setCategoryId(String cid){
        try{
            // A five-character id also fills categoryId1 from its first two characters, so "12345"
            // gives "12" and "12345". A null cid throws in length() and is caught, which leaves
            // both fields unchanged.
            if (cid.length() == 5) {
                categoryId2 = cid;
                categoryId1 = cid.substring(0, 2);
            } else if (cid.length() == 2) {
                categoryId2 = "";
                categoryId1 = cid;
            } else {
                categoryId2 = "";
                categoryId1 = "";
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
