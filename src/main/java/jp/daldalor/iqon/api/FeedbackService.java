/*
 * Retrofit endpoints for a user's paged item feedback and user feedback, returning raw JSON.
 */
package jp.daldalor.iqon.api;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Item feedback has limit=20 fixed in its path; user feedback sends no limit, leaving the page
 * size to the server.
 */
public interface FeedbackService {

    /**
     * アイテムフィードバック一覧取得
     */
    @GET("/feedback/item?limit=20")
    Call<JSONObject> listFeedbackItem(@Query("user_id") String userId, @Query("page") int page);

    /**
     * ユーザーフィードバック一覧取得
     */
    @GET("/feedback/user")
    Call<JSONObject> listFeedbackUser(@Query("user_id") String userId, @Query("page") int page);
}
