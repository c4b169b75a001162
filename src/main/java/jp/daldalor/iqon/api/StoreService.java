package jp.daldalor.iqon.api;

import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * ショップ系、/store
 */
public interface StoreService {

    /**
     * 近くのブランドショップを取得します.
     * @param brandId request brand_id
     * @param userId request user_id
     * @param limit use request limit value.
     * @return gives a store list
     */
    @GET("/store")
    Call<JSONObject> nearlyStore(
            @Query("brand_id") String brandId,
            @Query("user_id") String userId,
            @Query("limit") Integer limit
    );

    /**
     * All ids travel as one store_id value, so the caller has to join several ids into the form
     * the server accepts before passing them in.
     */
    @GET("/store")
    Call<JSONObject> selectStores(
            @Query("store_id") String storeIds
    );

    /**
     * Same /store path as nearlyStore but filtered by prefecture and spot. Any null argument is
     * left off the query, widening the filter.
     */
    @GET("/store")
    Call<JSONObject> storeBySpot(
            @Query("brand_id") String brandId,
            @Query("pref_id") String prefId,
            @Query("spot_id") String spotId
    );

    /**
     *
     * @param storeId a store id, returns SNS contents.
     * @return the SNS contents response.
     */
    @GET("/store/{store_id}/sns")
    Observable<JSONObject> storeContents(
            @Path("store_id") String storeId

    );


    /**
     * withRelatedStore is an int and is always sent, so the caller picks 0 or 1 explicitly.
     * like_user_id carries the viewing user.
     */
    @GET("/store/{store_id}")
    Observable<JSONObject> storeDetail(
            @Path("store_id") String storeId,
            @Query("with_related_store") int withRelatedStore,
            @Query("like_user_id") String fromUserId
    );

    /**
     * Unlike the other store lookups this hits /store/pref, and brand_id is its only filter.
     */
    @GET("/store/pref")
    Call<JSONObject> storeDiv(
            @Query("brand_id") String brandId
    );

    /**
     * 都道府県内のスポット一覧を取得します.
     * @param brandId request brand_id
     * @param prefId request pref_id
     * @return gives a spot list
     */
    @GET("/store/spot")
    Call<JSONObject> storeSpotByPref(
            @Query("brand_id") String brandId,
            @Query("pref_id") String prefId
    );

    /**
     * get nearly premium store ( premium_flag = 1 ).
     * @param brandId request brand_id
     * @param userId request user_id
     * @param limit use request limit value.
     * @return gives a store list
     */
    @GET("/store?premium_flag=1")
    Call<JSONObject> nearlyPremiumStore(
            @Query("brand_id") String brandId,
            @Query("user_id") String userId,
            @Query("limit") Integer limit
    );
}
