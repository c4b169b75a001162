package jp.daldalor.iqon.api;

import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * RxJava twin of the matching UserService list calls, with the same paths and parameter names plus
 * a limit. Because limit is an Integer, a null limit drops the query parameter and leaves the page
 * size to the server. page is a primitive int, so it is always sent. like_user_id carries
 * fromUserId in every call that takes one.
 */
public interface ObservableUserService {
    /**
     * 回答した質問一覧を取得します。 /v2/user/{ユーザーID}/ask/answered
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param limit count of a result.
     * @param page page of results.
     * @return the answered question list.
     */
    @GET("/v2/user/{user_id}/ask/answered")
    Observable<JSONObject> listAnsweredAsk(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page,
            @Query("limit") Integer limit
    );

    /**
     *
     * /v2/user/{ユーザーID}/sets/commented
     * ユーザーがコメントしたコーデの一覧を取得します。
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param limit count of a result.
     * @param page page of results.
     * @return the commented set list.
     */
    @GET("/v2/user/{user_id}/sets/commented")
    Observable<JSONObject> listCommentedSet(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page,
            @Query("limit") Integer limit
    );


    /**
     * ユーザの質問へのいいね一覧を取得します。 /v2/user/{ユーザーID}/ask/favorite
     * @param userId API called user ID.
     * @param fromUserId 質問へのいいね 一覧表示実行ユーザーID.
     * @param limit count of a result.
     * @param page page of results.
     * @return gives a質問一覧
     */
    @GET("/v2/user/{user_id}/ask/favorite")
    Observable<JSONObject> listFavoriteAsk(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page,
            @Query("limit") Integer limit
    );

    /**
     * fieldgroup=small is fixed in the URL. Only the user id varies: no page, limit or viewer id
     * is sent, so the whole list comes back in one response.
     */
    @GET("/v2/user/{user_id}/brand/favorite?fieldgroup=small")
    Observable<JSONObject> listFavoriteBrand(
            @Path("user_id") String userId
    );

    /**
     *ユーザがいいねしたコーデの一覧を取得します。
     * @param userId API called user ID.
     * @param fromUserId いいねの or お気に入りの 一覧表示実行ユーザID.
     * @param limit count of a result.
     * @param page page of results.
     * @return gives a setオブジェクトリスト
     */
    @GET("/v2/user/{user_id}/sets/favorite")
    Observable<JSONObject> listFavoriteSetO(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page,
            @Query("limit") Integer limit
    );
    /**
     * Same parameter set as the other paged lists here. A null fromUserId or limit is left off the
     * query, but page is always sent.
     */
    @GET("/v2/user/{user_id}/store/favorite")
    Observable<JSONObject> listLikeStore(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page,
            @Query("limit") Integer limit
    );
    /**
     * Unlike the other liked lists this sends no like_user_id. fieldgroup=small is fixed in the
     * URL, so only user, page and limit vary.
     */
    @GET("/v2/user/{user_id}/clipping/favorite?fieldgroup=small")
    Observable<JSONObject> listLikedClipping(
            @Path("user_id") String userId,
            @Query("page") int page,
            @Query("limit") Integer limit
    );


    /**
     * ユーザーがいいねしたアイテムを取得します。
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param limit count of a result.
     * @param page page of results.
     * @return gives a itemオブジェクトリスト.
     */
    @GET("/v2/user/{user_id}/item/my")
    Observable<JSONObject> listLikedItem(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page,
            @Query("limit") Integer limit
    );

    /**
     * ユーザーが投稿した質問の一覧を取得します。
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param limit count of a result.
     * @param page page of results.
     * @return a質問一覧
     */
    @GET("/v2/user/{user_id}/ask")
    Observable<JSONObject> listPublishAsk(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page,
            @Query("limit") Integer limit
    );
    /**
     * ユーザーが投稿したコーデの一覧を取得します。
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param limit count of a result.
     * @param page page of results.
     * @return a set object list.
     */
    @GET("/v2/user/{user_id}/sets")
    Observable<JSONObject> listPublishSet(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page,
            @Query("limit") Integer limit
    );
}
