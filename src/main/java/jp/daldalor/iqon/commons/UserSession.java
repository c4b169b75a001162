/*
 * Keeps the signed-in user's credentials and profile data for the app. Only four values (cookie,
 * user id, login token and session key) are persisted, under fixed keys in the default
 * SharedPreferences; the constructor reloads them and save, load and delete act on them alone.
 * Profile fields and flags live only in memory and are filled by fetchUserData from the user API,
 * read through a DiscCache; activity counts come from fetchActivityCount. refreshSessionKey posts
 * the login token and hands the reply to setUserDataWithApiResponse, which replaces and saves the
 * three credentials. syncCookieManager copies the session key into the WebView cookie store as an
 * iqon_session cookie.
 */
package jp.daldalor.iqon.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ユーザーセッションを管理。
 * このクラスでユーザーセッションを保存・読み取りする事でセッションの受け渡し可能。
 */
public class UserSession {

    /**
     * Cookie(iqon_session=xxx)をもつ
     */
    private String cookie;

    /**
     * ユーザーID
     */
    private String userId;

    /**
     * ログイントークン
     */
    private String loginToken;

    /**
     * セッションキー
     */
    private String sessionKey;

    /**
     * アカウント
     */
    private String account;

    /**
     * Set by fetchUserData with every '/' turned into '-', e.g. "1990/01/02" becomes "1990-01-02";
     * null when the API sends null or an empty string.
     */
    private String birthday;

    /**
     * ユーザーの基本情報(GET user細部にわたる情報)
     */
    private String nickname;

    /**
     * Taken from image_links.image_link_m; isInputProfileImage counts a path containing "noimage"
     * as not set.
     */
    private String userImgPath;

    /**
     * 興味のあるブランド
     */
    private String brands;

    /**
     * Empty string, not null, when the API sends no twitter_account.
     */
    private String twitterAccount;

    /**
     * Decimal text of the integer push_weather_spot, e.g. 13 becomes "13"; null when absent.
     */
    private String weatherSpotId;

    /**
     * True only when authorized_flag is present and equal to 1.
     */
    private boolean isAuthorized;

    /**
     * ユーザーが有料会員かどうかのフラグ
     */
    private boolean isPremium;

    /**
     * メールアドレスを入力しているか
     */
    private boolean hasEmail;
    /**
     * パスワードを設定しているか
     */
    private boolean hasPassword = false;

    /**
     * Twitterアカウントと紐付いているか
     */
    private boolean hasTwId = false;

    /**
     * Facebookアカウントと紐付いているか
     */
    private boolean hasFbId = false;

    /**
     * Googleアカウントと紐付いているか
     */
    private boolean hasGoogleId = false;

    /**
     * Stays 0 until fetchUserData reads sets_draft_count, and is reset to 0 when that value is
     * null.
     */
    private int draftSetsCount;

    /**
     * An empty cover_image_url is stored as null, so callers need only a null check.
     */
    private String coverImageUrl;

    /**
     * Published set count from sets_count, 0 when absent.
     */
    private int publishSetsCount;

    /**
     * Seconds since the epoch of the newest set's publish_time; 0 when recent_sets is null.
     */
    private long lastPubDate;

    /**
     * Needed to build the DiscCache used by fetchUserData and cacheClear.
     */
    private Context context;

    /**
     * Null until fetchActivityCount parses a reply; a failed fetch keeps the previous object.
     */
    private ActivityCount activityCountObject;

    /**
     * Store for the keys cookie, user_id, login_token and session_key.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Sharedpreferenceにセッションやユーザーデータの保存・読込・破棄を行う。
     */
    public UserSession(Context context) {
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        // 初期化
        draftSetsCount = 0;

        // Restores only the four credentials; profile fields keep their defaults until
        // fetchUserData runs.
        load();
    }

    /**
     * セッションを保存。
     */
    public void save() {
        // Each put is committed at once on the same editor, so the four values are written one
        // after another; a null value is handed to putString as is.
        SharedPreferences.Editor ed = sharedPreferences.edit();

        ed.putString("cookie", cookie).commit();
        ed.putString("user_id", userId).commit();
        ed.putString("login_token", loginToken).commit();
        ed.putString("session_key", sessionKey).commit();
    }

    /**
     * セッションをSharedPreferenceから読み込む
     */
    public void load() {
        // A key that was never saved, or was removed by delete, reads back as null.
        cookie = sharedPreferences.getString("cookie", null);
        userId = sharedPreferences.getString("user_id", null);
        loginToken = sharedPreferences.getString("login_token", null);
        sessionKey = sharedPreferences.getString("session_key", null);
    }

    /**
     * セッションを破棄
     */
    public void delete() {
        // Only the credentials are cleared; profile fields and flags keep their values in memory.
        cookie = null;
        userId = null;
        loginToken = null;
        sessionKey = null;

        SharedPreferences.Editor ed = sharedPreferences.edit();
        ed.remove("cookie").commit();
        ed.remove("user_id").commit();
        ed.remove("login_token").commit();
        ed.remove("session_key").commit();
        ed.commit();
    }

    public void setSession(String sessionString) {
        // Fills only the cookie field read by getCookie and saved under "cookie", e.g. "abc" gives
        // "iqon_session=abc"; getSessionCookie does not read this field.
        cookie = "iqon_session=" + sessionString;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public String getSessionCookie() {
        // Built from sessionKey, not from the cookie field; a null key gives the text
        // "iqon_session=null".
        return "iqon_session=" + sessionKey;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean hasEmail() {
        return hasEmail;
    }

    public boolean hasPassword() {
        return hasPassword;
    }

    public boolean isPremium() {
        return isPremium;
    }

    public boolean hasTwId() {
        return hasTwId;
    }

    public boolean hasFbId() {
        return hasFbId;
    }

    public boolean hasGoogleId() {
        return hasGoogleId;
    }

    public String getCookie() {
        return cookie;
    }

    public String getUserImgPath() {
        return userImgPath;
    }

    public String getAccount() {
        return account;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getWeatherSpotId() {
        return weatherSpotId;
    }

    public String getTwitterAccount() {
        return twitterAccount;
    }

    public String getBrands() {
        return brands;
    }

    public int getPublishSetsCount() {
        return publishSetsCount;
    }

    public long getLastPubDate() {
        return lastPubDate;
    }

    public int getDraftSetsCount() {
        return draftSetsCount;
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public ActivityCount getActivityCountObject() {
        return activityCountObject;
    }

    /**
     * ブランドのID配列を取得
     */
    public ArrayList<String> getBrandIds() {
        // Splits the comma list held in brands, e.g. "12,34" gives ["12","34"]; null or "" gives
        // an empty list. String.split drops trailing empty entries, so "12,34," also gives two
        // ids. A new ArrayList is returned, so callers may change it.
        ArrayList<String> brandIds;
        try {
            if (this.brands == null || this.brands.equals("")) {
                brandIds = new ArrayList<String>();
            } else {
                brandIds = new ArrayList<String>(Arrays.asList(this.brands.split(",")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            brandIds = new ArrayList<String>();
        }
        return brandIds;
    }

    public boolean isAuthorized() {
        return isAuthorized;
    }

    /**
     * 生年月日を入力しているかどうか
     */
    public boolean isInputBirthday() {
        // The literal text "null" also counts as not entered, alongside null and "".
        return this.birthday != null && !this.birthday.equals("") && !this.birthday.equals("null");
    }

    /**
     * 興味のあるブランドを入力しているかどうか
     */
    public boolean isInputBrand() {
        return this.brands != null && !this.brands.equals("");
    }

    /**
     * プロフィール画像を変更しているかどうか
     */
    public boolean isInputProfileImage() {
        // A null path counts as not changed, like a path containing "noimage".
        return this.userImgPath != null && !userImgPath.contains("noimage");
    }

    /**
     * アクティビティ件数を取得
     */
    public int fetchActivityCount() {
        // Returns the total count, or 0 when the request or parsing fails; e.g. total 5, user 2,
        // item 3 yields 5 and stores all three in activityCountObject.
        int result = 0;

        // ユーザ自身のアクティビティ件数を取得
        ApiRequest iqonApi = new ApiRequest();
        iqonApi.setPath("/activity/activity_count");
        iqonApi.setParam("user_id", userId);
        iqonApi.execute();
        JSONObject jsonObj = iqonApi.getJSONResponse();
        try {
            // Only the first element of results is read; a missing key or an empty array throws
            // and the method returns 0.
            JSONObject countObject = (JSONObject) jsonObj.getJSONArray("results").get(0);
            ActivityCount activityCount = new ActivityCount();
            activityCount.setTotal(countObject.getInt("total"));
            activityCount.setUser(countObject.getInt("user"));
            activityCount.setItem(countObject.getInt("item"));
            this.activityCountObject = activityCount;
            result = activityCount.getTotal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * UserSessionの内部変数のセッションCookieをCookieManagerに付与する
     */
    public void syncCookieManager(final String url) {
        // Nothing is changed when sessionKey is null; the cookie value comes from
        // getSessionCookie, so it carries the session key.
        final CookieManager cookieManager = CookieManager.getInstance();
        final String sessionString = getSessionCookie();

        try {
            if (sessionKey != null) {
                // Every cookie in the WebView store is cleared before the session cookie is set,
                // so cookies for other hosts are lost too. The session cookie is set at once, for
                // the page loaded next, and the Lollipop call, which is asynchronous, sets it again
                // once it completes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                        @Override
                        public void onReceiveValue(Boolean value) {
                            cookieManager.setCookie(url, sessionString);
                        }
                    });
                } else {
                    cookieManager.removeAllCookie();
                }
                cookieManager.setCookie(url, sessionString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * セッションキーを更新
     */
    public void refreshSessionKey() {
        try {
            // Logs in again with the stored login token over HTTPS by POST; any failure is only
            // logged and leaves the current credentials as they were.
            ApiRequest apiRequest = new ApiRequest("www.shop.example");
            apiRequest.setSchema("https");
            apiRequest.setPath("api/v2/login_by_login_token/");
            apiRequest.setParam("login_token", this.loginToken);

            apiRequest.executePost();

            setUserDataWithApiResponse(apiRequest.getJSONResponse());

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void setUserDataWithApiResponse(JSONObject jsonObj) throws JSONException {

        // All three values are read before any field is set, so a missing key throws JSONException
        // and leaves the session unchanged.
        JSONObject resultJsonObject = (JSONObject) jsonObj.getJSONArray("results").get(0);

        String sessionString = resultJsonObject.getString("session_key");
        String userId = resultJsonObject.getString("user_id");
        String loginToken = resultJsonObject.getString("login_token");

        // セッションキー, ユーザID, ログイントークンの3つを変数に設定
        this.setUserId(userId);
        this.setSessionKey(sessionString);
        this.setLoginToken(loginToken);

        // 値をセーブ
        this.save();
    }

    /**
     * ユーザー情報のキャッシュを削除
     */
    public void cacheClear() {
        try {
            String requestURL = "http://api.shop.example/v2/user/" + this.userId + "/?ignore_acl=1&api_key=YOUR_API_KEY";
            // Deletes the disc cache entry stored under this full user URL, built from the current
            // userId; errors are only logged.
            DiscCache discCache = new DiscCache(context);
            discCache.deleteCache(requestURL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * ユーザーデータを再取得
     */
    public void fetchUserData() {
        // The request goes through the disc cache; the response is read right after execute
        // returns, and a null response or missing results throws into the outer catch.
        DiscCache discCache = new DiscCache(context);

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setPath("v2/user/" + userId + "/");
        apiRequest.setParam("ignore_acl", "1");
        apiRequest.setCache(discCache);
        apiRequest.ignoreCache = false;
        apiRequest.execute();
        JSONObject jsonObj = apiRequest.getJSONResponse();

        try {
            JSONObject userObject = jsonObj.getJSONArray("results").getJSONObject(0);
            // With no stored user id, the id from the reply is adopted and saved; a failure here
            // is logged and parsing goes on.
            if (this.userId == null) {
                try {
                    this.userId = String.valueOf(userObject.getString("user_id"));
                    this.save();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            this.account = String.valueOf(userObject.getString("account"));
            this.nickname = String.valueOf(userObject.getString("nickname"));

            // When image_links is null the previous userImgPath is kept; a null image_link_m
            // inside it clears the path.
            if (!userObject.isNull("image_links")) {
                JSONObject imageList = userObject.getJSONObject("image_links");
                if (!imageList.isNull("image_link_m")) {
                    userImgPath = imageList.getString("image_link_m");
                } else {
                    userImgPath = null;
                }
            }

            if (!userObject.isNull("birthday") && !userObject.getString("birthday").equals("")) {
                birthday = userObject.getString("birthday").replace("/", "-");
            } else {
                birthday = null;
            }


            // An email counts only when non-null and non-empty.
            if (!userObject.isNull("email") && !userObject.getString("email").equals("")) {
                this.hasEmail = true;
            } else {
                this.hasEmail = false;
            }

            // Any non-null password value counts, even an empty string, unlike email.
            if (!userObject.isNull("password")) {
                this.hasPassword = true;
            } else {
                this.hasPassword = false;
            }
            // When premium_flag is null the previous isPremium value is kept; otherwise only 1
            // means premium.
            if (!userObject.isNull("premium_flag")) {
                this.isPremium = (userObject.getInt("premium_flag") == 1) ? true : false;
            }

            if (userObject.isNull("brand")) {
                // Null brand becomes "", which getBrandIds and isInputBrand both treat as no
                // brands.
                this.brands = "";
            } else {
                this.brands = userObject.getString("brand");
            }

            if (!userObject.isNull("twitter_account")) {
                this.twitterAccount = userObject.getString("twitter_account");
            } else {
                this.twitterAccount = "";
            }

            if (!userObject.isNull("push_weather_spot")) {
                this.weatherSpotId = String.valueOf(userObject.getInt("push_weather_spot"));
            } else {
                weatherSpotId = null;
            }

            if (!userObject.isNull("authorized_flag")) {
                if (userObject.getInt("authorized_flag") == 1) {
                    this.isAuthorized = true;
                } else {
                    this.isAuthorized = false;
                }
            } else {
                this.isAuthorized = false;
            }

            if (!userObject.isNull("tw_id")) {
                this.hasTwId = true;
            } else {
                this.hasTwId = false;
            }

            if (!userObject.isNull("fb_id")) {
                this.hasFbId = true;
            } else {
                this.hasFbId = false;
            }

            if (!userObject.isNull("google_id")) {
                this.hasGoogleId = true;
            } else {
                this.hasGoogleId = false;
            }

            if (!userObject.isNull("sets_draft_count")) {
                this.draftSetsCount = userObject.getInt("sets_draft_count");
            } else {
                this.draftSetsCount = 0;
            }

            if (!userObject.isNull("cover_image_url")) {
                this.coverImageUrl = userObject.getString("cover_image_url");
                if (this.coverImageUrl.equals("")) {
                    this.coverImageUrl = null;
                }
            } else {
                this.coverImageUrl = null;
            }

            if (!userObject.isNull("sets_count")) {
                this.publishSetsCount = userObject.getInt("sets_count");
            } else {
                this.publishSetsCount = 0;
            }

            if (!userObject.isNull("recent_sets")) {
                // Only the first recent set is read; its millisecond time is divided by 1000,
                // which drops the sub-second part.
                String date = userObject.getJSONArray("recent_sets").getJSONObject(0).getString("publish_time");
                SimpleDateFormat pattern = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.JAPAN);
                Date formattedDate = pattern.parse(date);
                this.lastPubDate = (formattedDate.getTime() / 1000);
            } else {
                this.lastPubDate = 0;
            }

        } catch (Exception e) {
            // ユーザー情報が取得できなかった場合
            e.printStackTrace();
        }
    }


    /**
     * Holds the counts parsed by fetchActivityCount; total, user and item all start at 0.
     */
    public static class ActivityCount {

        /**
         * アクティビティの合計
         */
        private int total;

        /**
         * ユーザーに対するお気に入り
         */
        private int user;

        /**
         * アイテムに対するお気に入り
         */
        private int item;

        public ActivityCount() {
            this.total = 0;
            this.user = 0;
            this.item = 0;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getUser() {
            return user;
        }

        public void setUser(int user) {
            this.user = user;
        }

        public int getItem() {
            return item;
        }

        public void setItem(int item) {
            this.item = item;
        }
    }
}
