/*
 * Builds a user and that user's items from one JSON object. The constructor creates an empty item
 * list before parse runs. user_info and items_info are each read only when present and not JSON
 * null. A JSON error is logged and swallowed, so the object keeps whatever was read before the
 * error, and no error flag is set.
 */
package jp.daldalor.iqon.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザ情報とそのアイテム情報を表すクラス
 */
public class FriendItem implements Serializable {

    public String userId;

    public String nickName;

    public String profileImage;

    public ArrayList<Item> itemsInfo;

    public FriendItem(JSONObject jo) {
        // Created before parse, so itemsInfo is never null, even when items_info is absent or
        // parsing fails.
        itemsInfo = new ArrayList<>();
        parse(jo);
    }

    private void parse(JSONObject jo) {
        try {
            if (!jo.isNull("user_info")) {
                JSONObject userInfo = jo.getJSONObject("user_info");
                this.userId = userInfo.getString("user_id");
                // Newlines are removed from the nickname, the same as in Feedback.FeedbackUser.
                this.nickName = userInfo.getString("nickname").replace("\n", "");
                this.profileImage = userInfo.getString("profile_image");
            }

            if (!jo.isNull("items_info")) {
                JSONArray itemInfo = jo.getJSONArray("items_info");
                for (int i = 0; i < itemInfo.length(); i++) {
                    JSONObject it = itemInfo.getJSONObject(i);
                    // Each element is passed to the Item constructor, in array order.
                    itemsInfo.add(new Item(it));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
