/*
 * Retrofit endpoint that fetches the native-ad display interval for a user and returns the raw
 * JSON reply as a Call.
 */
package jp.daldalor.iqon.api;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface AdService {

    /**
     * 広告表示間隔を取得
     *
     * @return 表示間隔
     */
    @GET("/ad/app/nativead")
    Call<JSONObject> loadFrequency(@Query("user_id") String userId);
}
