/*
 * Builds a GET URL from schema, host, path and the non-null params in the order they were set,
 * fetches it on the calling thread, and keeps the status code and body for the getters. The
 * setters must run before executeGet. The getters read only the last executeGet, so one instance
 * holds one response at a time.
 */
package jp.daldalor.iqon.ad;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Blocking GET client of the ad server. The URL is schema://host/path?params, or the absolute URL
 * given to executeGet. A null parameter value is left out.
 */
public class HttpRequest {
    private String host;
    private String schema = "http";
    private String path = "";
    /**
     * LinkedHashMap keeps the order the params were set in, so the query string follows it;
     * setting a key again replaces its value.
     */
    private final Map<String, String> params = new LinkedHashMap<>();
    private String userAgent;
    private int responseCode;
    private String responseBody;

    public HttpRequest() {
    }

    public HttpRequest(String host) {
        this.host = host;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public void setUserAgentString(String userAgent) {
        this.userAgent = userAgent;
    }

    public void executeGet() throws IOException {
        Uri.Builder builder = new Uri.Builder().scheme(schema).authority(host).path(path);
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                builder.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        executeGet(builder.build().toString());
    }

    public void executeGet(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            responseCode = connection.getResponseCode();
            // Codes of 400 and above are read from the error stream, which can be null, so an
            // error body still reaches responseBody instead of throwing.
            InputStream in = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            // Decoded as UTF-8; with no stream the body has no characters.
            responseBody = body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }

    public JSONObject getJSONResponse() throws JSONException {
        // Parses the body of the last executeGet; a body that is not a JSON object throws
        // JSONException.
        return new JSONObject(responseBody);
    }
}
