package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** StartActivity's route: Register for a new user, Home for a signed-in one, Maintenance while the app state says so. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static Intent route() throws InterruptedException {
        Robolectric.buildActivity(StartActivity.class).setup();
        MainLooper.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void setMaintenance(final boolean state) {
        final ApiRequest request = new ApiRequest("static-assets.example");
        request.setPath("/static/app/android-app-state.json");
        request.setParam("maintenance", String.valueOf(state));
        request.executePost();
    }

    @Test
    public void aNewUserIsSentToRegister() throws Exception {
        assertEquals(RegisterActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for the sets below a movie ad, when one is placed at the top
    public void aSignedInUserIsSentHomeWhereTheSetsTabShowsTheServersSets() throws Exception {
        final UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        session.setUserId("1");
        session.setLoginToken("login-token-of-hanako");
        session.setSessionKey("session-of-hanako");
        session.save();

        final Intent home = route();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        MainLooper.runUntil(() -> Start.texts(activity.getWindow().getDecorView()).contains("あや"));
        assertTrue(Start.texts(activity.getWindow().getDecorView()).contains("今日のテーマ「夏コーデ」"));
    }

    @Test
    public void maintenanceInTheAppStateSendsToMaintenance() throws Exception {
        setMaintenance(true);
        try {
            assertEquals(MaintenanceActivity.class.getName(), route().getComponent().getClassName());
        } finally {
            setMaintenance(false);
        }
    }
}
