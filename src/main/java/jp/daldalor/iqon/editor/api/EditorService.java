package jp.daldalor.iqon.editor.api;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit service for editor API access.
 */
public interface EditorService {
    /**
     * list item data.
     * @param page page
     * @param keyword keyword
     * @param sort sort
     * @param priceMin minimum price
     * @param priceMax maximum price
     * @param brand brand
     * @param theme theme
     * @param contest contest
     * @param cat1 cat1
     * @param cat2 cat2
     * @param color color
     * @param filter item_filter
     * @param likeUserId my likeuser id
     * @return JSONObject
     */
    @GET("/item?fieldgroup=large&face_exist_flag=0&from_editor=1&limit=12")
    Call<JSONObject> listItem(@Query("page") int page,
                              @Query("keyword") String keyword,
                              @Query("sort") String sort,
                              @Query("price_min") String priceMin,
                              @Query("price_max") String priceMax,
                              @Query("brand") String brand,
                              @Query("theme_item") String theme,
                              @Query("contest_id") String contest,
                              @Query("category_id1") String cat1,
                              @Query("category_id2") String cat2,
                              @Query("color_new") String color,
                              @Query("item_filter") String filter,
                              @Query("like_user_id") String likeUserId);

    /**
     * list like item
     * @param myId my User Id
     * @param page page
     * @param price price
     * @param brand brand
     * @param theme theme
     * @param contest contest
     * @param cat1 cat1
     * @param cat2 cat2
     * @param color color
     * @param filter item_filter
     * @param likeUserId my likeuser id
     * @return JSONObject
     */
    @GET("v2/user/{user_id}/item/my?from_editor=1&limit=12")
    Call<JSONObject> listLikeItem(@Path("user_id") String myId,
                                  @Query("page") int page,
                                  @Query("price") String price,
                                  @Query("brand") String brand,
                                  @Query("theme_item") String theme,
                                  @Query("contest_id") String contest,
                                  @Query("category_id1") String cat1,
                                  @Query("category_id2") String cat2,
                                  @Query("color_new") String color,
                                  @Query("item_filter") String filter,
                                  @Query("like_user_id") String likeUserId);
}
