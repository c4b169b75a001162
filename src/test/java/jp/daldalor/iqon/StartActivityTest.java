/*
 * route builds StartActivity, waits until it starts a next screen and returns that intent. Tests
 * either assert which class it names or build HomeActivity from it. setAppState posts to
 * StubServer's app-state path so that the next route sees maintenance, an emergency notice or a
 * newer latest version. Because that server state outlives a single test, every test that changes
 * it resets it in a finally block. Users.signIn and Users.signUp create the session StartActivity
 * reads before it chooses a screen.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import jp.daldalor.iqon.libs.ApiRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * StartActivity's route: Register for a new user, Home for a signed-in one, Maintenance while the app
 * state says so; Home then shows the app state's emergency notice, or offers a newer version.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * peekNextStartedActivity leaves the intent queued while polling; getNextStartedActivity then
     * takes it.
     */
    private static Intent route() throws InterruptedException {
        Robolectric.buildActivity(StartActivity.class).setup();
        MainLooper.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Changes the app state the server gives (AppState's test route), by names and values in turn. */
    static void setAppState(final String... namesAndValues) {
        final ApiRequest request = new ApiRequest("static-assets.example");
        request.setPath("/static/app/android-app-state.json");
        // Arguments are read as name/value pairs, so setAppState("emg", "true", "emg_title", t,
        // "emg_message", m) sets three values. An odd count throws on the last name.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.setParam(namesAndValues[i], namesAndValues[i + 1]);
        }
        request.executePost();
    }

    @Test
    public void aNewUserIsSentToRegister() throws Exception {
        assertEquals(RegisterActivity.class.getName(), route().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for the sets below a movie ad, when one is placed at the top
    public void aSignedInUserIsSentHomeWhereTheSetsTabShowsTheServersSets() throws Exception {
        // Signing in as user "1" gives StartActivity a session, so it routes to Home.
        Users.signIn(RuntimeEnvironment.getApplication(), "1", "hanako");

        final Intent home = route();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // Start.texts counts only views that are shown on screen, which is why the tall-screen
        // qualifier matters. The wait ends once a set author's name from the server is visible.
        MainLooper.runUntil(() -> Start.texts(activity.getWindow().getDecorView()).contains("あや"));
        assertTrue(Start.texts(activity.getWindow().getDecorView()).contains("今日のテーマ「夏コーデ」"));
    }

    @Test
    public void maintenanceInTheAppStateSendsToMaintenance() throws Exception {
        // Reset in finally so later tests are not routed to Maintenance if the assertion fails.
        setAppState("maintenance", "true");
        try {
            assertEquals(MaintenanceActivity.class.getName(), route().getComponent().getClassName());
        } finally {
            setAppState("maintenance", "false");
        }
    }

    @Test
    public void homeShowsTheEmergencyNoticeOfTheAppStateUntilItIsClosed() throws Exception {
        // Only the signed-in state matters; the returned session is not needed.
        Users.signUp(RuntimeEnvironment.getApplication());
        setAppState("emg", "true", "emg_title", "障害のお知らせ", "emg_message", "ただいま復旧作業中です");
        final Intent home;
        try {
            home = route();
        } finally {
            // The state is reset before Home is built. The notice Home shows therefore comes from
            // what was read during this launch.
            setAppState("emg", "false");
        }
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        final DialogFragment notice = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("emg_dialog");
        assertEquals("障害のお知らせ", ((TextView) notice.getDialog().findViewById(R.id.emg_title_text)).getText().toString());
        assertEquals("ただいま復旧作業中です", ((TextView) notice.getDialog().findViewById(R.id.emg_message_text)).getText().toString());

        // Closing must remove the fragment, not just hide its dialog.
        notice.getDialog().findViewById(R.id.close_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("emg_dialog"));
    }

    @Test
    public void aLaterLaunchOffersANewerVersionAndUpdatingOpensTheStore() throws Exception {
        Users.signUp(RuntimeEnvironment.getApplication());
        route(); // the first launch of this version notes it
        // Raising latest from the reset value "1" to "2" makes the server report a newer version
        // on this second launch.
        setAppState("latest", "2");
        final Intent home;
        try {
            home = route();
        } finally {
            setAppState("latest", "1");
        }
        final HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
        // The prompt is a plain AlertDialog rather than a tagged fragment, so it is taken as the
        // latest dialog shown.
        final AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("新しいバージョンがあります", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing update starts a market URI for the app's own package.
        assertEquals("market://details?id=jp.daldalor.iqon", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
