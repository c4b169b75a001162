/*
 * Retrofit endpoints for item search, facets, rankings, similar items and per-item history. All
 * return raw JSON except the collection history, which is decoded into CollectionResponse. The
 * three search methods share one filter set (keyword, category, brand, color, discount, price
 * range, pattern, material, design, sleeve length, dress length and heel), so the same filter
 * values can drive the results, the facet counts for one facet_column, and the hit count alone.
 * Fixed flags such as fieldgroup, facet_only and score_sort are written into each path, and
 * Retrofit appends the @Query values after them.
 */
package jp.daldalor.iqon.api;

import io.reactivex.Observable;

import jp.daldalor.iqon.models.collection.CollectionResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Nullable Integer and String filters are left out of the URL when null, because Retrofit skips
 * null query values, while the primitive page is always sent. itemSearchResultNum returns an
 * Observable, so its request starts on subscription. listCollection and listCollectionbyUser call
 * the same path and differ only in the user_id filter. listBrandItemSummary takes brand_ids as a
 * single string, and listNewBrandItem filters /item by one brand and create_date.
 */
public interface ItemService {

    /**
     * アイテムキーワード検索
     *
     * @param page          ページ番号
     * @param keyword       検索キーワード
     */
    @GET("/item?fieldgroup=large")
    Call<JSONObject> listSearchResult(@Query("page") int page,
                                      @Query("keyword") String keyword,
                                      @Query("sort") String sort,
                                      @Query("order") String order,
                                      @Query("category_tag") String categoryId,
                                      @Query("brand") String brandId,
                                      @Query("color_new") String color,
                                      @Query("discount") Integer discount,
                                      @Query("price_min") Integer priceMin,
                                      @Query("price_max") Integer priceMax,
                                      @Query("pattern") String pattern,
                                      @Query("material") String material,
                                      @Query("design") String design,
                                      @Query("sleeve_length") String sleeveLength,
                                      @Query("dress_length") String dressLength,
                                      @Query("heel") String heel,
                                      @Query("like_user_id") String likeUserId);

    /**
     * アイテムキーワード検索のファセット情報取得
     */
    @GET("/item?fieldgroup=large&facet=1&facet_only=1&facet_all=1")
    Call<JSONObject> listFacet(@Query("facet_column") String facetColumn,
                               @Query("keyword") String keyword,
                               @Query("category_tag") String categoryId,
                               @Query("brand") String brandId,
                               @Query("color_new") String color,
                               @Query("discount") Integer discount,
                               @Query("price_min") Integer priceMin,
                               @Query("price_max") Integer priceMax,
                               @Query("pattern") String pattern,
                               @Query("material") String material,
                               @Query("design") String design,
                               @Query("sleeve_length") String sleeveLength,
                               @Query("dress_length") String dressLength,
                               @Query("heel") String heel);

    /**
     * アイテムキーワード検索結果の件数取得用
     */
    @GET("/item?fieldgroup=large&facet=1&facet_only=1")
    Observable<JSONObject> itemSearchResultNum(@Query("keyword") String keyword,
                                               @Query("category_tag") String categoryId,
                                               @Query("brand") String brandId,
                                               @Query("color_new") String color,
                                               @Query("discount") Integer discount,
                                               @Query("price_min") Integer priceMin,
                                               @Query("price_max") Integer priceMax,
                                               @Query("pattern") String pattern,
                                               @Query("material") String material,
                                               @Query("design") String design,
                                               @Query("sleeve_length") String sleeveLength,
                                               @Query("dress_length") String dressLength,
                                               @Query("heel") String heel);

    /**
     * アイテムランキング取得
     */
    @GET("/item?score_sort=1")
    Call<JSONObject> listRankingItem(@Query("like_user_id") String likeUserId,
                                     @Query("page") int page);

    /**
     * カテゴリ内ランキング取得
     */
    @GET("/item?score_sort=1&fieldgroup=large")
    Call<JSONObject> listCategoryRankingItem(@Query("like_user_id") String likeUserId,
                                             @Query("page") int page,
                                             @Query("category_id1") String categoryId1,
                                             @Query("category_id2") String categoryId2);

    /**
     * アイテムランキングパネル取得
     */
    @GET("/item/ranking?fieldgroup=large&mode=category_id1_panel&item_limit=4")
    Call<JSONObject> itemRankingByCategory(@Query("like_user_id") String likeUserId);

    /**
     * 似ているアイテム取得
     */
    @GET("/item/{item_id}/similar?fieldgroup=large&strict=1")
    Call<JSONObject> listSimilarItem(@Path("item_id") String id,
                                     @Query("like_user_id") String likeUserId,
                                     @Query("page") int page);

    /**
     * Ask履歴取得
     */
    @GET("/item/{item_id}/ask")
    Call<JSONObject> listUsedAsk(@Path("item_id") String id,
                                 @Query("like_user_id") String likeUserId,
                                 @Query("page") int page);

    /**
     * Collection履歴取得
     */
    @GET("/item/{item_id}/collection")
    Call<CollectionResponse> listCollection(@Path("item_id") String id,
                                            @Query("page") int page);

    /**
     * ユーザーCollection履歴取得
     */
    @GET("/item/{item_id}/collection")
    Call<CollectionResponse> listCollectionbyUser(@Path("item_id") String id,
                                                  @Query("user_id") String userId,
                                                  @Query("page") int page);

    /**
     *  ブランドアイテムサマリー取得
     *
     * @param brandIds ブランドID
     */
    @GET("/item/brand/panel?fieldgroup=large")
    Call<JSONObject> listBrandItemSummary(@Query("brand_ids") String brandIds,
                                          @Query("create_date") String createDate,
                                          @Query("like_user_id") String likeUserId,
                                          @Query("page") int page);

    /**
     *  新着ブランドアイテム取得
     */
    @GET("/item?fieldgroup=large")
    Call<JSONObject> listNewBrandItem(@Query("brand") String brand,
                                      @Query("create_date") String createDate,
                                      @Query("like_user_id") String likeUserId,
                                      @Query("page") int page);

    /**
     * アイテム検索サジェスチョン
     */
    @GET("/item/search/suggest")
    Call<JSONObject> searchSuggestText(@Query("term") String term);
}
