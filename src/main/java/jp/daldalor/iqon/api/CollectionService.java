/*
 * Retrofit endpoints for reading and editing collections: listing, detail, create, update, delete,
 * and adding or removing an item. listCollection is decoded into CollectionResponse, while the
 * rest return raw JSONObject. The form-encoded endpoints send their @Field values in the request
 * body.
 */
package jp.daldalor.iqon.api;

import jp.daldalor.iqon.models.collection.CollectionResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CollectionService {

    /**
     * コレクション一覧取得
     */
    @GET("/collection")
    Call<CollectionResponse> listCollection(@Query("page") int page);

    /**
     * コレクションアイテム一覧取得
     */
    @GET("/collection/{collection_id}/content")
    Call<JSONObject> listCollectionItem(@Path("collection_id") String collectionId,
                                        @Query("like_user_id") String likeUserId,
                                        @Query("page") int page);

    /**
     * コレクション詳細取得
     */
    @GET("/collection/{collection_id}")
    Call<JSONObject> collectionDetail(
            @Path("collection_id") String collectionId
    );

    /**
     * コレクション新規作成
     */
    @FormUrlEncoded
    @POST("/collection")
    Call<JSONObject> create(@Field("title") String title);


    /**
     * コレクション更新
     */
    @FormUrlEncoded
    @PUT("/collection/{collection_id}")
    Call<JSONObject> updateCollection(
            @Path("collection_id") String collectionId,
            @Field("user_id") String userId,
            @Field("title") String title,
            @Field("cover_content_id") String coverContentId
    );

    /**
     * コレクション作成
     */
    @FormUrlEncoded
    @POST("/collection")
    Call<JSONObject> createCollection(
            @Field("title") String title,
            @Field("cover_content_id") Integer contentId
    );

    /**
     * コレクション削除
     */
    @DELETE("/collection/{collection_id}")
    Call<JSONObject> deleteCollection(@Path("collection_id") String collectionId);


    /**
     * コレクションにアイテム追加
     */
    @FormUrlEncoded
    @POST("/collection/{collection_id}/content")
    Call<JSONObject> addItem(@Path("collection_id") String collectionId,
                             @Field("item_id") String itemId);

    /**
     * コレクションからアイテム削除
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "/collection/{collection_id}/content", hasBody = true)
    Call<JSONObject> deleteItem(@Path("collection_id") String collectionId,
                                @Field("item_id") String itemId);


}
