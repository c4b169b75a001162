/*
 * Retrofit endpoints for paged clipping lists: newest by tag, popular, and by brand.
 */
package jp.daldalor.iqon.api;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ClippingService {

    /**
     * 新着Clipping取得
     */
    @GET("/clipping?fieldgroup=small")
    Call<JSONObject> listNewClipping(
            @Query("tag") String tag,
            @Query("page") int page
    );

    /**
     * 人気Clipping取得
     */
    @GET("/clipping?fieldgroup=small&sort=score")
    Call<JSONObject> listPopularClipping(@Query("page") int page);

    /**
     * ブランドのClipping取得
     */
    @GET("/clipping")
    Call<JSONObject> listBrandClipping(@Query("brand_id") String brandId,
                                       @Query("page") int page);
}
