package jp.daldalor.iqon.api;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * セットコーデ系、/sets/*
 */
public interface SetsService {
    /**
     * 指定したブランドのセットコーデの一覧を取得します.
     *
     * @param brandId a brand id.
     * @param fromUserId 一覧表示実行ユーザID.
     * @param page page of the result.
     * @return a set object list.
     */
    @GET("/sets")
    Call<JSONObject> listBrandSet(
          @Query("brand_id") String brandId,
          @Query("like_user_id") String fromUserId,
          @Query("page") int page
    );

    /**
     * 人気のセットコーデを取得します.
     *
     * @param fromUserId 一覧表示実行ユーザID.
     * @param page page of the result.
     * @return a set object list.
     */
    @GET("/sets?favorite=1")
    Call<JSONObject> listPopularSet(
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     * 指定したアイテムが含まれるセットコーデの一覧を取得します.
     *
     * @param itemId a item id.
     * @param fromUserId 一覧表示実行ユーザID.
     * @param page page of the result.
     * @return a set object list.
     */
    @GET("/sets")
    Call<JSONObject> listItemSet(
            @Query("item_id") String itemId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     * 最新のセットコーデの一覧を取得します.
     *
     * @param fromUserId a user id who is trying to view.
     * @param page page of the result.
     * @return a set object list.
     */
    @GET("/sets")
    Call<JSONObject> listNewSet(
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     * スタッフが選んだおすすめのセットコーデを取得します.
     *
     * @param fromUserId 一覧表示実行ユーザID.
     * @param page page of the result.
     * @return a set object list.
     */
    @GET("/sets/staff_recommend")
    Call<JSONObject> listStaffRecommendSet(
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     * 今日のテーマのセットコーデの一覧を取得します.
     *
     * @param fromUserId 一覧表示実行ユーザID.
     * @param page page of the result.
     * @return a set object list.
     */
    @GET("/sets/theme_today")
    Call<JSONObject> listThemeTodaySet(
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );


    /**
     * 指定したタグのセットコーデの一覧を取得します.
     * @param tag tag name
     * @param fromUserId 一覧表示実行ユーザID.
     * @param page page of the result.
     * @return a set object list.
     */
    @GET("/sets")
    Call<JSONObject> listTagSet(
            @Query("tag") String tag,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     * セットコーデを一つ削除します, sets/{セットコーデID}
     *
     * @param setId a set corde id to delete.
     * @return the delete response.
     */
    @DELETE("/sets/{set_id}")
    Call<JSONObject> deleteSet(
            @Path("set_id") String setId
    );
}
