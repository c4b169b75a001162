/*
 * Log record handed to Puree, whose serialized field names come from the SerializedName
 * annotations; the optional custom map is stored as a JSON string, not as a nested object.
 */
package jp.daldalor.iqon.logs;

import com.cookpad.puree.PureeLog;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class IQonLog implements PureeLog {

    /**
     * イベントの名称
     */
    @SerializedName("name")
    private String name;

    /**
     * ユーザのID
     */
    @SerializedName("user_id")
    private String userId;

    /**
     * 任意の追加データ(JSON文字列)
     */
    @SerializedName("custom")
    private String custom;

    /**
     * @param name   イベント名
     * @param userId ユーザのID
     * @param custom 任意の追加データ
     */
    public IQonLog(String name, String userId, HashMap<String, String> custom) {
        this.name = name;
        this.userId = userId;
        // A null map leaves custom null instead of encoding an empty object.
        if (custom != null) {
            this.custom = new Gson().toJson(custom);
        }
    }
}
