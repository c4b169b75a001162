package jp.daldalor.iqon;

import android.content.Context;

import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.json.JSONObject;

/**
 * Accounts of the account tests on the stand-in server: a fresh user signed up through the app's
 * UserService with its session saved as the app saves it, a seeded user with neither e-mail nor
 * linked account (users 25 to 27, one a test) signed in, and a user read back as the app reads
 * its own profile.
 */
final class Accounts {

    private Accounts() {
    }

    static UserSession signUp(final Context context) throws Exception {
        final String name = "user" + System.nanoTime();
        final JSONObject body = new RetrofitApiClient.Builder().schema("https").build().createService(UserService.class)
                .createUser("YOUR_API_CLIENT_CODE", 3, 0, name, name + "@mail.example").execute().body();
        final UserSession session = new UserSession(context);
        session.setUserDataWithApiResponse(body);
        return session;
    }

    static UserSession signInWithoutEmail(final Context context, final String userId) {
        final UserSession session = new UserSession(context);
        session.setUserId(userId);
        session.setSessionKey("session-of-user" + userId);
        session.setLoginToken("login-token-of-user" + userId);
        session.save();
        return session;
    }

    static JSONObject user(final String userId) {
        final ApiRequest request = new ApiRequest();
        request.setPath("/v2/user/" + userId);
        request.setParam("ignore_acl", "1");
        request.execute();
        return request.getJSONResponse().optJSONArray("results").optJSONObject(0);
    }
}
