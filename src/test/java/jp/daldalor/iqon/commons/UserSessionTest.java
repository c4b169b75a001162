/*
 * Exercises the user session stored for the Robolectric application. ApiRequest carries the
 * session cookie, and ApiControllerChecker, given a finished request and the session, refreshes a
 * rejected session and resends the call, or clears cached user data after a successful change. A
 * third test deletes the stored session while HomeActivity is stopped and checks that restarting
 * Home hands off to RegisterActivity.
 */
package jp.daldalor.iqon.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.RegisterActivity;
import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.Users;
import jp.daldalor.iqon.libs.ApiRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The session the web calls carry (ApiRequest with the iqon_session cookie): a stale one is
 * refreshed by the login token and the call sent again; the user data kept in the disc cache is
 * read again once a change clears it; Home, coming back after the session has ended, sends the user
 * to Register.
 */
@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    /**
     * UserSession instances built on this context share one store, so a fresh instance reads what
     * another saved.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void aStaleSessionIsRefreshedAndTheCallSentAgain() {
        // Saves a session with a user id, a login token and a session key the server will reject.
        UserSession session = new UserSession(context);
        session.setUserId("1");
        session.setLoginToken("login-token-of-hanako");
        session.setSessionKey("stale-session");
        session.save();

        ApiRequest follow = new ApiRequest("www.fashion-app.example");
        follow.setSchema("https");
        follow.setPath("api/v2/follow/7");
        follow.setCookie(session.getSessionCookie());
        follow.execute();
        // The stale cookie makes the server answer 401.
        assertEquals(401, follow.getResponseCode());

        ApiControllerChecker checker = new ApiControllerChecker(follow, session);
        checker.setHttpMethod("GET");
        // executeValidation uses the login token to get a new session and resends the same request
        // object, so its response code changes to 200.
        checker.executeValidation();

        assertEquals(200, follow.getResponseCode());
        // A new instance reads back the stored session: the key has changed and the user id is
        // kept.
        UserSession saved = new UserSession(context);
        assertNotEquals("stale-session", saved.getSessionKey());
        assertEquals("1", saved.getUserId());
    }

    @Test
    public void cachedUserDataIsReadAgainOnceAChangeClearsIt() throws Exception {
        ApiRequest login = new ApiRequest("www.shop.example");
        login.setSchema("https");
        login.setPath("api/v2/login");
        login.setParam("email", "ken@mail.example");
        login.setParam("password", "ken-pass");
        login.executePost();
        UserSession session = new UserSession(context);
        // The user object from the login response fills the session, and fetchUserData then
        // returns its nickname.
        session.setUserDataWithApiResponse(login.getJSONResponse().getJSONObject("user"));
        session.fetchUserData();
        assertEquals("けん", session.getNickname());

        ApiRequest update = new ApiRequest("www.fashion-app.example");
        update.setSchema("https");
        update.setPath("api/v2/user/update/");
        update.setCookie(session.getSessionCookie());
        update.setParam("user_id", session.getUserId());
        update.setParam("nickname", "けんじ");
        update.executePost();
        assertEquals(200, update.getResponseCode());

        session.fetchUserData();
        // Even after a successful update, fetchUserData still returns the old nickname, because
        // the cached user data has not been cleared yet.
        assertEquals("けん", session.getNickname());

        // Running the checker over the successful POST clears the cache, so the next fetch returns
        // the updated nickname.
        ApiControllerChecker checker = new ApiControllerChecker(update, session);
        checker.setHttpMethod("POST");
        checker.executeValidation();
        session.fetchUserData();
        assertEquals("けんじ", session.getNickname());
    }

    @Test
    public void homeSendsToRegisterWhenTheSessionEndedWhileItWasAway() throws Exception {
        Users.signUp(context);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home is paused and stopped before the session is deleted, so the deletion happens while
        // Home is in the background.
        home.pause().stop();
        new UserSession(context).delete();

        // On restart Home must start RegisterActivity and finish itself.
        home.restart();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.get().isFinishing());
    }
}
