/*
 * Retrofit interface that POSTs the serialized log batch as the form-encoded field data to
 * /analytics/app/.
 */
package jp.daldalor.iqon.logs;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface SendLogService {
    @FormUrlEncoded
    @POST("/analytics/app/")
    Call<SendLogResponse> request(@Field("data") String logs);
}
