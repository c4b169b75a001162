/*
 * Retrofit endpoints for one contest's details by id and for the list of contests with status 0,
 * returning raw JSON.
 */
package jp.daldalor.iqon.api;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * The status=0 filter is fixed in the path of loadOpenContestList, and it takes no parameters.
 */
public interface ContestService {

    /**
     * コンテスト情報取得
     */
    @GET("/contest/{contest_id}")
    Call<JSONObject> fetchContestBanner(
            @Path("contest_id") String contestId
    );

    /**
     * 開催中コンテスト一覧取得
     */
    @GET("/contest?status=0")
    Call<JSONObject> loadOpenContestList();
}
