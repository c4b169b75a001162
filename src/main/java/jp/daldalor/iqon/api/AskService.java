/*
 * Retrofit endpoints for paged lists of asks, each returning the raw JSON reply as a Call.
 */
package jp.daldalor.iqon.api;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * listAsk and listTagAsk both call /ask, filtered by keyword or by tag; listPopularAsk calls
 * /ask/solved with order=score fixed in the path. Each sends like_user_id and page, and Retrofit
 * leaves out any query value passed as null.
 */
public interface AskService {

    /**
     * Ask一覧取得
     *
     * @param keyword     検索ワード
     */
    @GET("/ask")
    Call<JSONObject> listAsk(@Query("keyword") String keyword,
                             @Query("like_user_id") String likeUserId,
                             @Query("page") int page);

    /**
     * Ask一覧取得
     */
    @GET("/ask/solved?order=score")
    Call<JSONObject> listPopularAsk(@Query("like_user_id") String likeUserId,
                                    @Query("page") int page);

    /**
     * タグ毎のAsk一覧取得
     */
    @GET("/ask")
    Call<JSONObject> listTagAsk(@Query("tag") String tag,
                                @Query("like_user_id") String likeUserId,
                                @Query("page") int page);
}
