/*
 * Collects request settings in fields: host, schema, path, ordered params, cookie, user agent and
 * cache. Each execute method except executeGet(String) builds its URL with buildUrl and hands it
 * to request(), which does the exchange and fills responseCode and rawResponse for the getters.
 * encodeParams builds both the query string and the POST body. The results belong to the last call
 * and are replaced by the next one, so read them before executing the same object again. Only
 * execute() reads and fills the DiscCache.
 */
package jp.daldalor.iqon.libs;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP client of the API. Run it off the main thread. The URL is
 * schema://host/path?params&amp;api_key=..., params in the order they were set; a POST sends the
 * params as a form body instead. The response is kept whatever its status, so an error body can
 * be read too.
 */
public class ApiRequest {

    private static final String DEFAULT_HOST = "api.shop.example";
    /**
     * Appended as the last query parameter of every URL buildUrl makes, for GET, POST and DELETE
     * alike; executeGet(String) does not add it.
     */
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * With a cache set, false lets execute() answer a GET from the cache, and stores a fresh 200
     * response there.
     */
    public boolean ignoreCache = true;

    private String host;
    private String schema = "http";
    private String path = "";
    /**
     * A LinkedHashMap, so encodeParams emits keys in first-insertion order; putting an existing
     * key again changes its value but keeps its place.
     */
    private HashMap<String, String> params = new LinkedHashMap<>();
    private String cookie;
    private String userAgent;
    private DiscCache cache;

    /**
     * Also set by a cache hit in execute(), which reports 200 and the cached text without any
     * network call.
     */
    private int responseCode;
    private String rawResponse;

    public ApiRequest() {
        this(DEFAULT_HOST);
    }

    public ApiRequest(String host) {
        this.host = host;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    /**
     * With or without a leading "/".
     */
    public void setPath(String path) {
        // Only one leading slash is removed because buildUrl always inserts one, so "/items" and
        // "items" both give host/items.
        this.path = path.startsWith("/") ? path.substring(1) : path;
    }

    /**
     * A null value is not sent.
     */
    public void setParam(String key, String value) {
        this.params.put(key, value);
    }

    public void setParam(String key, int value) {
        this.params.put(key, String.valueOf(value));
    }

    public void setParams(HashMap<String, String> params) {
        this.params.putAll(params);
    }

    public void deleteParam(String key) {
        this.params.remove(key);
    }

    public HashMap<String, String> getParams() {
        // Returns the live map, not a copy, so changes made through it alter the params of later
        // executes.
        return this.params;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setUserAgent(Context context) {
        this.userAgent = getIQONUserAgent(context, "IQON from Android Mobile");
    }

    public void setCache(DiscCache cache) {
        this.cache = cache;
    }

    /**
     * GET with the params in the query string.
     */
    public void execute() {
        // The cache key is this full URL, api_key included, so any change of param gives a
        // different entry.
        String url = buildUrl(true);
        if (cache != null && !ignoreCache) {
            String cached = cache.fetchCachedString(url);
            if (cached != null) {
                this.responseCode = HttpURLConnection.HTTP_OK;
                this.rawResponse = cached;
                return;
            }
        }
        request("GET", url, null);
        // Saving does not look at ignoreCache: with a cache set, every 200 GET that has a body is
        // stored, even when cache reads are skipped.
        if (cache != null && responseCode == HttpURLConnection.HTTP_OK && rawResponse != null) {
            cache.saveCache(url, rawResponse);
        }
    }

    /**
     * POST with the params as an application/x-www-form-urlencoded body.
     */
    public void executePost() {
        request("POST", buildUrl(false), encodeParams());
    }

    public void executeDelete() {
        request("DELETE", buildUrl(true), null);
    }

    /**
     * GET of an absolute URL as given, with the cookie and user agent.
     */
    public void executeGet(String url) {
        request("GET", url, null);
    }

    /**
     * 0 when no response came.
     */
    public int getResponseCode() {
        return this.responseCode;
    }

    public String getRawResponse() {
        return this.rawResponse;
    }

    /**
     * The body as JSON, of any status; null when there is none or it is not JSON.
     */
    public JSONObject getJSONResponse() {
        if (rawResponse == null) {
            return null;
        }
        try {
            // A new JSONObject is parsed on each call; a body that is a JSON array also throws
            // JSONException here and gives null.
            return new JSONObject(rawResponse);
        } catch (JSONException e) {
            return null;
        }
    }

    private String buildUrl(boolean withParams) {
        StringBuilder url = new StringBuilder(schema).append("://").append(host).append("/").append(path).append("?");
        if (withParams) {
            String query = encodeParams();
            if (query.length() > 0) {
                url.append(query).append("&");
            }
        }
        return url.append("api_key=").append(API_KEY).toString();
    }

    private String encodeParams() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null values are skipped before any separator is written, so a skipped first
                // entry leaves no leading "&".
                if (param.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(param.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    private void request(String method, String url, String body) {
        // Cleared before connecting, so a failed call leaves 0 and null, or the status with a null
        // body if only reading failed; IOExceptions below are just logged, so callers see failure
        // only through these two values.
        this.responseCode = 0;
        this.rawResponse = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream os = connection.getOutputStream()) {
                    os.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            this.responseCode = connection.getResponseCode();
            // HttpURLConnection throws from getInputStream() for statuses of 400 and up, so their
            // body comes from getErrorStream(), which may be null when the server sent none.
            InputStream is = responseCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            if (is != null) {
                try {
                    this.rawResponse = new String(readAll(is), StandardCharsets.UTF_8);
                } finally {
                    is.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * base, then " IQON/" and the app's version, as the web view's agent ends.
     */
    static String getIQONUserAgent(Context context, String base) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // With versionName V this gives base + " IQON/V A"; any failure reading the package
            // info falls back to base + " IQON".
            return base + " IQON/" + packageInfo.versionName + " A";
        } catch (Exception e) {
            return base + " IQON";
        }
    }

    static byte[] readAll(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int length;
        // Reads to end of stream in 8 KB chunks and leaves the stream open; request() and
        // DiscCache.fetchCachedString close it themselves.
        while ((length = is.read(buffer)) != -1) {
            out.write(buffer, 0, length);
        }
        return out.toByteArray();
    }
}
