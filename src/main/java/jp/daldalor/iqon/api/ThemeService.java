/*
 * Declares a Retrofit GET on /theme with fixed theme_type, closed_flag and fieldgroup values,
 * adding caller-supplied sets_limit and page query parameters.
 */
package jp.daldalor.iqon.api;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * テーマ GET /theme
 */
public interface ThemeService {

    @GET("/theme?theme_type=1&closed_flag=1&fieldgroup=medium")
    Call<JSONObject> listTheme(
            @Query("sets_limit") int setsLimit,
            @Query("page") int page
    );
}
