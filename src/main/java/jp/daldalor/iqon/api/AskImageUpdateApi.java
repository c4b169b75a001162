/*
 * Uploads a JPEG photo together with a text body as a multipart form POST to a given URL, and
 * returns the ask_id from the reply. The request carries the session user's id as a form field,
 * and the session cookie and a user agent as headers, all read when upload runs. upload makes the
 * call synchronously through OkHttp's execute, so on Android it has to run off the main thread.
 */
package jp.daldalor.iqon.api;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;

import jp.daldalor.iqon.commons.UserSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskImageUpdateApi {

    private final MediaType TEXT = MediaType.parse("text/plain; charset=utf-8");
    private final MediaType JPEG = MediaType.parse("image/jpeg");

    /**
     * The boundary is this instance's construction time in milliseconds and is reused for every
     * upload it makes.
     */
    private final String BOUNDARY = String.valueOf(System.currentTimeMillis());

    private final OkHttpClient client;

    private String userAgent;

    private String url;

    private UserSession userSession;

    public AskImageUpdateApi(String url, UserSession userSession) {
        this.client = new OkHttpClient();
        // The default agent, used unless setUserAgent is called before upload.
        this.userAgent = "IQON from Android Mobile";
        this.url = url;
        this.userSession = userSession;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Returns null when the reply is not successful, or when building, sending or parsing throws.
     */
    public String upload(File file, String body) {
        String askId = null;
        try {
            RequestBody requestBody = new MultipartBuilder(BOUNDARY)
                    .type(MultipartBuilder.FORM)
                    .addPart(
                            Headers.of("Content-Disposition", "form-data; name=\"user_id\""),
                            RequestBody.create(TEXT, userSession.getUserId()))
                    .addPart(
                            Headers.of("Content-Disposition", "form-data; name=\"body\""),
                            RequestBody.create(TEXT, body))
                    .addPart(
                            Headers.of("Content-Disposition",
                                    "form-data; name=\"file[user_photo]; filename=user_photo\""),
                            RequestBody.create(JPEG, file))
                    .build();

            Request request = new Request.Builder()
                    .header("User-Agent", this.userAgent)
                    .header("Cookie", userSession.getSessionCookie())
                    .url(this.url)
                    .post(requestBody)
                    .build();

            // Blocks until the server answers or the call fails.
            Response response = client.newCall(request).execute();

            if (response.isSuccessful()) {
                // The id is read from results[0].result_set.ask_id; any missing level throws and
                // leaves askId null.
                JSONObject json = new JSONObject(response.body().string());

                JSONArray results = json.getJSONArray("results");
                json = (JSONObject) results.get(0);
                json = json.getJSONObject("result_set");
                askId = json.getString("ask_id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return askId;
    }
}
