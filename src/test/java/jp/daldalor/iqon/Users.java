package jp.daldalor.iqon;

import android.content.Context;

import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.json.JSONObject;

/** Users a test makes for itself through the app's own calls, so that no test leans on another's data. */
public final class Users {

    private Users() {
    }

    /** Signs up a new user as SignUpInputActivity does and keeps its session, the one the app then uses. */
    public static UserSession signUp(final Context context) throws Exception {
        final String name = "user" + System.nanoTime();
        final JSONObject answer = new RetrofitApiClient.Builder().build().createService(UserService.class)
                .createUser("YOUR_API_CLIENT_CODE", 3, 0, name, name + "@mail.example").execute().body();
        final UserSession session = new UserSession(context);
        session.setUserDataWithApiResponse(answer);
        return session;
    }

    /** A request on https://host/path with the user's session, as the app's signed-in calls make it. */
    public static ApiRequest request(final UserSession user, final String host, final String path) {
        final ApiRequest request = new ApiRequest(host);
        request.setSchema("https");
        request.setPath(path);
        request.setCookie(user.getSessionCookie());
        return request;
    }

    /** Registers a bought subscription with the server, as IabSubscriptionActivity does after a purchase. */
    public static void buyPremium(final UserSession session) {
        final ApiRequest register = request(session, "www.shop.example",
                "/api/v2/user/" + session.getUserId() + "/premium/register/android/");
        register.setParam("android_purchase_product_id", "iqon.premium.production.1");
        register.setParam("android_purchase_token", "token-" + session.getUserId());
        register.executePost();
    }

    public static void follow(final UserSession user, final String userId) {
        request(user, "www.fashion-app.example", "api/v2/follow/" + userId).execute();
    }

    /** Signs in a seeded user with neither e-mail nor linked account (users 25 to 27, one a test) with its seeded session. */
    public static UserSession signInWithoutEmail(final Context context, final String userId) {
        return signIn(context, userId, "user" + userId);
    }

    /** Signs in a seeded user with its seeded session (session-of-NAME, login-token-of-NAME). */
    public static UserSession signIn(final Context context, final String userId, final String name) {
        final UserSession session = new UserSession(context);
        session.setUserId(userId);
        session.setSessionKey("session-of-" + name);
        session.setLoginToken("login-token-of-" + name);
        session.save();
        return session;
    }

    /** The user as the app reads its own profile (ignore_acl=1). */
    public static JSONObject user(final String userId) {
        final ApiRequest request = new ApiRequest();
        request.setPath("/v2/user/" + userId);
        request.setParam("ignore_acl", "1");
        request.execute();
        return request.getJSONResponse().optJSONArray("results").optJSONObject(0);
    }
}
