package jp.daldalor.iqon.api;

import io.reactivex.Observable;

import jp.daldalor.iqon.models.collection.CollectionResponse;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Call-based user endpoints. List calls about sets, items and asks name the viewer like_user_id,
 * while user lists name it from_user_id. Keep each name as it is when copying a method.
 */
public interface UserService {
    /**
     * post new user account
     *
     * @param API_TOKEN an api token.
     * @param register_device_flag register device flag
     * @param identification identification
     * @param nickname a user nickname.
     * @param email a user email.
     * @return a json user information.
     */
    @FormUrlEncoded
    @POST("/v2/user/melmagauser")
    Call<JSONObject> createUser(
            @Header("X-IQON-API-TOKEN") String API_TOKEN,
            @Field("register_device_flag") int register_device_flag,
            @Field(("identification")) int identification,
            @Field("nickname") String nickname,
            @Field("email") String email
    );

    /**
     * Same endpoint and fields as createUser plus fb_id; the social sign-ups differ only in the
     * provider id field. The token goes in the X-IQON-API-TOKEN header, not the form body.
     */
    @FormUrlEncoded
    @POST("/v2/user/melmagauser")
    Call<JSONObject> createUserWithFacebook(
            @Header("X-IQON-API-TOKEN") String API_TOKEN,
            @Field("register_device_flag") int register_device_flag,
            @Field(("identification")) int identification,
            @Field("nickname") String nickname,
            @Field("email") String email,
            @Field("fb_id") String fb_id
    );

    /**
     * As createUser, with google_id added.
     */
    @FormUrlEncoded
    @POST("/v2/user/melmagauser")
    Call<JSONObject> createUserWithGoogle(
            @Header("X-IQON-API-TOKEN") String API_TOKEN,
            @Field("register_device_flag") int register_device_flag,
            @Field(("identification")) int identification,
            @Field("nickname") String nickname,
            @Field("email") String email,
            @Field("google_id") String google_id
    );

    /**
     * As createUser, with line_id added.
     */
    @FormUrlEncoded
    @POST("/v2/user/melmagauser")
    Call<JSONObject> createUserWithLine(
            @Header("X-IQON-API-TOKEN") String API_TOKEN,
            @Field("register_device_flag") int register_device_flag,
            @Field(("identification")) int identification,
            @Field("nickname") String nickname,
            @Field("email") String email,
            @Field("line_id") String line_id
    );

    /**
     * The only sign-up variant sending two provider fields, tw_id and tw_screen_name.
     */
    @FormUrlEncoded
    @POST("/v2/user/melmagauser")
    Call<JSONObject> createUserWithTwitter(
            @Header("X-IQON-API-TOKEN") String API_TOKEN,
            @Field("register_device_flag") int register_device_flag,
            @Field(("identification")) int identification,
            @Field("nickname") String nickname,
            @Field("email") String email,
            @Field("tw_id") String tw_id,
            @Field("tw_screen_name") String tw_screen_name
    );

    /**
     * Form-encoded POST. unlikeBrand sends the same brand_id field to the same path with DELETE.
     */
    @FormUrlEncoded
    @POST("/v2/user/{user_id}/brand")
    Call<JSONObject> likeBrand(
            @Path("user_id") String userId,
            @Field("brand_id") String brand_id
    );

    /**
     * Despite the name this only reads: a GET of the favorite store list capped by the fixed
     * limit=3, with no page parameter.
     */
    @GET("/v2/user/{user_id}/store/favorite?limit=3")
    Call<JSONObject> likeStore(
            @Path("user_id") String userId,
            @Query("like_user_id") String likeUserId
    );


    /** POST /v2/user/{user_id}/email_auto_password
     * メールアドレスを登録します.
     * @param userId a user id
     * @param email a user email
     * @return a success or failure response.
     */
    @FormUrlEncoded
    @POST("/v2/user/{user_id}/email_auto_password")
    Call<JSONObject> registerEmail(
            @Path("user_id") String userId,
            @Field("email") String email
    );

    /** DELETE /v2/user/{user_id}/brand
     * @param userId an API caller user_id
     * @param brandId a brand_id is to deselect.
     * @return the response.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path="/v2/user/{user_id}/brand", hasBody = true)
    Call<JSONObject> unlikeBrand(
            @Path("user_id") String userId,
            @Field("brand_id") String brandId
    );


    // /v2/user/{user_id}/collection
    @GET("/v2/user/{user_id}/collection")
    Call<CollectionResponse> listCollections(
            @Path("user_id") String userId,
            @Query("limit") int limit);



    /**
     * 回答した質問一覧を取得します。 /v2/user/{ユーザーID}/ask/answered
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param page page of results.
     * @return the answered question list.
     */
    @GET("/v2/user/{user_id}/ask/answered")
    Call<JSONObject> listAnsweredAsk(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     *
     * /v2/user/{ユーザーID}/sets/commented
     * ユーザーがコメントしたコーデの一覧を取得します。
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param page page of results.
     * @return the commented set list.
     */
    @GET("/v2/user/{user_id}/sets/commented")
    Call<JSONObject> listCommentedSet(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );


    /**
     * The path is /answer, not /ask; listAskLikeUser is the /ask counterpart. The viewer goes in
     * from_user_id.
     */
    @GET("/answer/{answer_id}/user/favorite")
    Observable<JSONObject> listAskFavoriteUser(
            @Path("answer_id") String answerId,
            @Query("page") int page,
            @Query("from_user_id") String fromUserId
    );

    /**
     *
     * @param askId 質問ID
     * @param page page
     * @param fromUserId API caller user_id.
     * @return いいねしたユーザーの一覧
     */
    @GET("/ask/{ask_id}/user/favorite")
    Observable<JSONObject> listAskLikeUser(
            @Path("ask_id") String askId,
            @Query("page") int page,
            @Query("from_user_id") String fromUserId
    );


    /**
     * @param userId APIを実行するユーザID
     * @param page 表示ページ page
     * @return ベストアンサーを獲得した質問一覧
     */
    @GET("/v2/user/{user_id}/awards/best_answer")
    Call<JSONObject> listBestAnswerAsk(
            @Path("user_id") String userId,
            @Query("page") int page
    );

    /**
     *
     * @param userId APIを実行するユーザID
     * @param fromUserId 表示するユーザID
     * @param page  表示ページ
     * @return 終了した質問.
     */
    @GET("/v2/user/{user_id}/ask/closed")
    Call<JSONObject> listClosedAsk(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     * ユーザのコレクションを取得します。
     *
     * @param userId user id.
     * @param page page of a result.
     * @param collectionId an item id.
     * @return a collection list.
     */
    @GET("/v2/user/{user_id}/collection")
    Call<CollectionResponse> listCollections(
            @Path("user_id") String userId,
            @Query("page") int page,
            @Query("item_id") String collectionId);

    /**
     * 下書きのコーデ一覧を取得します。
     * @param userId user id
     * @param page page of results
     * @return json data response.
     */

    @GET("/v2/user/{user_id}/sets/draft")
    Call<JSONObject> listDraftSet(
            @Path("user_id") String userId,
            @Query("page") int page
    );


    /**
     * ユーザの質問へのいいね一覧を取得します。 /v2/user/{ユーザーID}/ask/favorite
     * @param userId API called user ID.
     * @param fromUserId 質問へのいいね 一覧表示実行ユーザーID.
     * @param page page of results.
     * @return gives a質問一覧
     */
    @GET("/v2/user/{user_id}/ask/favorite")
    Call<JSONObject> listFavoriteAsk(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );


    /**
     * Same fixed fieldgroup=small as the Observable version. It has no page or viewer id, so the
     * whole list comes back at once.
     */
    @GET("/v2/user/{user_id}/brand/favorite?fieldgroup=small")
    Call<JSONObject> listFavoriteBrand(
            @Path("user_id") String userId
    );

    /**
     *ユーザがいいねしたコーデの一覧を取得します。
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param page page of results.
     * @return gives a setオブジェクトリスト
     */
    @GET("/v2/user/{user_id}/sets/favorite")
    Call<JSONObject> listFavoriteSet(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     * page comes before the viewer id here, the reverse of the set and item lists, so positional
     * arguments must follow this order.
     */
    @GET("/v2/user/{user_id}/follower")
    Observable<JSONObject> listFollowerUser(
            @Path("user_id") String userId,
            @Query("page") int page,
            @Query("from_user_id") String fromUserId
    );


    /**
     * /follow lists the users this user follows; /follower is the reverse.
     */
    @GET("/v2/user/{user_id}/follow")
    Observable<JSONObject> listFollowingUser(
            @Path("user_id") String userId,
            @Query("page") int page,
            @Query("from_user_id") String fromUserId
    );

    /**
     * limit=5 is fixed in the URL, so each page holds at most five items.
     */
    @GET("/v2/user/{user_id}/item/friends?limit=5")
    Call<JSONObject> listFriendItem(
            @Path("user_id") String userId,
            @Query("page") int page
    );

    /**
     * No viewer parameter; only user and page vary.
     */
    @GET("/v2/user/{user_id}/sets/friends")
    Call<JSONObject> listFriendSet(
            @Path("user_id") String userId,
            @Query("page") int page
    );
    /**
     * fieldgroup=large is fixed. listUpcomingUser takes the same page and viewer parameters on a
     * sibling path without fieldgroup.
     */
    @GET("/v2/user/hot_users?fieldgroup=large")
    Observable<JSONObject> listHotUser(
            @Query("page") int page,
            @Query("from_user_id") String fromUserId
    );
    /**
     * Base of three calls on one path. This one sends no extra flag, while the next two fix
     * score_sort=1 and discount=1.
     */
    @GET("/v2/user/{user_id}/item/favorite_brand")
    Call<JSONObject> listLikeBrandNewItem(
            @Path("user_id") String userId,
            @Query("page") int page
    );

    /**
     * Same path as listLikeBrandNewItem with score_sort=1 fixed in the URL.
     */
    @GET("/v2/user/{user_id}/item/favorite_brand?score_sort=1")
    Call<JSONObject> listLikeBrandPopularItem(
            @Path("user_id") String userId,
            @Query("page") int page
    );
    /**
     * Same path with discount=1 fixed; score_sort is not sent.
     */
    @GET("/v2/user/{user_id}/item/favorite_brand?discount=1")
    Call<JSONObject> listLikeBrandSaleItem(
            @Path("user_id") String userId,
            @Query("page") int page
    );

    /**
     * Paged counterpart of likeStore without its fixed limit of 3.
     */
    @GET("/v2/user/{user_id}/store/favorite")
    Call<JSONObject> listLikeStore(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     * No viewer id, unlike the other liked lists; fieldgroup=small is fixed.
     */
    @GET("/v2/user/{user_id}/clipping/favorite?fieldgroup=small")
    Call<JSONObject> listLikedClipping(
            @Path("user_id") String userId,
            @Query("page") int page
    );


    /**
     * ユーザーがいいねしたアイテムを取得します。
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param page page of results.
     * @return gives a itemオブジェクトリスト.
     */
    @GET("/v2/user/{user_id}/item/my")
    Call<JSONObject> listLikedItem(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );

    /**
     *
     * /v2/user
     * ユーザー一覧を取得します。
     *
     * @param page page of results.
     * @param fromUserId API caller user_id.
     * @return gives an userオブジェクトリスト
     */
    @GET("/v2/user")
    Observable<JSONObject> listNewUser(
            @Query("page") int page,
            @Query("from_user_id") String fromUserId
    );


    /**
     * ユーザーが投稿した質問の一覧を取得します。
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param page page of results.
     * @return a質問一覧
     */
    @GET("/v2/user/{user_id}/ask")
    Call<JSONObject> listPublishAsk(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );
    /**
     * ユーザーが投稿したコーデの一覧を取得します。
     * @param userId API called user ID.
     * @param fromUserId request user_id.
     * @param page page of results.
     * @return a set object list.
     */
    @GET("/v2/user/{user_id}/sets")
    Call<JSONObject> listPublishSet(
            @Path("user_id") String userId,
            @Query("like_user_id") String fromUserId,
            @Query("page") int page
    );


    /**
     * fieldgroup=large is fixed; only user and page vary.
     */
    @GET("/v2/user/{user_id}/recommended_item?fieldgroup=large")
    Call<JSONObject> listRecommendedItem(
            @Path("user_id") String userId,
            @Query("page") int page
    );

    /**
     * キーワードでユーザ検索を実施します。
     * @param keyword 検索KW
     * @param page page of results.
     * @param fromUserId API caller user_id.
     * @return the user list.
     */
    @GET("/v2/user?fieldgroup=large")
    Observable<JSONObject> listSearchResult(
            @Query("keyword") String keyword,
            @Query("page") int page,
            @Query("from_user_id") String fromUserId
    );


    /**
     *
     * @param setId コーデID
     * @param page  ページNo
     * @param fromUserId API caller user_id.
     * @return このコーデにいいねを押したユーザーの一覧取得
     */
    @GET("/sets/{set_id}/user?order=desc&limit=10")
    Observable<JSONObject> listSetLikeUser(
            @Path("set_id") String setId,
            @Query("page") int page,
            @Query("from_user_id") String fromUserId
    );



    // return{object} user object
    @GET("/v2/user")
    Observable<JSONObject> listSpecificUser(
            @Query("user_id") String userId,
            @Query("from_user_id") String fromUserId
    );




    /**
     * Same parameters and order as listHotUser, but no fieldgroup is sent.
     */
    @GET("/v2/user/upcoming_users")
    Observable<JSONObject> listUpcomingUser(
            @Query("page") int page,
            @Query("from_user_id") String fromUserId
    );


    /**
     * The user id goes in the path here, while listSpecificUser sends it as a user_id query on
     * /v2/user. fieldgroup=large is fixed.
     */
    @GET("/v2/user/{user_id}?fieldgroup=large")
    Call<JSONObject> loadInfo(
            @Path("user_id") String userId,
            @Query("from_user_id") String fromUserId
    );
}
