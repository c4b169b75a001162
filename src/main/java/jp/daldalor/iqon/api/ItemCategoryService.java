/*
 * Retrofit endpoint that fetches the item category list as raw JSON.
 */
package jp.daldalor.iqon.api;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ItemCategoryService {

    /**
     * カテゴリ一覧取得
     */
    @GET("/item_category")
    Call<JSONObject> listItemCategory();
}
