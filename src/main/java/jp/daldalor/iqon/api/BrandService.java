/*
 * Retrofit endpoints for brand lookup: brand name search, brand name search limited to brands with
 * stores, and the selectable brand list.
 */
package jp.daldalor.iqon.api;

import io.reactivex.Observable;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Both searches call /brand by keyword, the second with store_exist=1 fixed in the path.
 * listUobSelectableBrand returns an RxJava Observable instead of a Call, so its request starts
 * when it is subscribed.
 */
public interface BrandService {

    /**
     * ブランド名称検索
     *
     * @param keyword 検索ワード
     */
    @GET("/brand")
    Call<JSONObject> keywordSearch(@Query("keyword") String keyword);

    /**
     * ブランド名称検索(実店舗有り)
     *
     * @param keyword 検索ワード
     */
    @GET("/brand?store_exist=1")
    Call<JSONObject> keywordStoreExistSearch(@Query("keyword") String keyword);

    /**
     * 選択可能なブランド取得
     */
    @GET("/brand/taste")
    Observable<JSONObject> listUobSelectableBrand();
}
