/*
 * Drives the notification settings screen from the settings hub: switches start from the server's
 * flags and are saved when the screen is left; the weather area is set by prefecture and spot, or
 * from a simulated device position, and then shows on the reopened screen. Each test signs up a
 * fresh user, so the server rows it checks belong to that test alone. Screens are opened through
 * the same intents the app starts. The main looper is run until the awaited state appears, and
 * only then are values read back from the server.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Notification settings from the settings hub: the switches show the stand-in server's flags and
 * are saved when the screen is left; the weather area is set by prefecture and spot, or from the
 * device's position, and shows on the screen afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPreferenceNotificationActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The server is started once for the class, before any test signs up a user.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Builds the screen from the given intent and runs the main looper until its scroll view is
     * visible. The tests treat that as the point where the flags have arrived from the server and
     * the switches hold them.
     */
    private static ActivityController<UserPreferenceNotificationActivity> open(final Intent intent) throws Exception {
        final ActivityController<UserPreferenceNotificationActivity> screen =
                Robolectric.buildActivity(UserPreferenceNotificationActivity.class, intent).setup();
        MainLooper.runUntil(() -> screen.get().notificationScrollView.getVisibility() == View.VISIBLE);
        return screen;
    }

    private ActivityController<UserPreferenceNotificationActivity> openFromTheHub() throws Exception {
        // The hub is paused once set up, and its notification row is then tapped so that it starts
        // the screen the way a user would reach it.
        final UserPreferenceActivity hub = Robolectric.buildActivity(UserPreferenceActivity.class).setup().pause().get();
        hub.findViewById(R.id.modify_notice_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hub's started intent is taken off its queue and handed to open, so the screen gets
        // exactly the extras the hub put on it.
        return open(shadowOf(hub).getNextStartedActivity());
    }

    /** Taps a row of a list screen and returns the screen it starts. */
    private static Intent tapRow(final ViewGroup rows, final int index) {
        // The tap starts the next screen, and idling the main looper lets that start be recorded
        // before the application's queue is read.
        rows.getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void switchesShowTheServersFlagsAndAreSavedOnLeaving() throws Exception {
        final String userId = Users.signUp(this.context).getUserId();
        final ActivityController<UserPreferenceNotificationActivity> screen = openFromTheHub();
        // A new user's follow flag is 1 on the server, so a checked switch shows that the flags
        // were loaded.
        assertTrue(screen.get().pushFollowButton.isChecked());

        // The follow and ask-like rows are both tapped, turning both flags off, while sets-like is
        // left alone.
        screen.get().findViewById(R.id.push_follow_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.get().findViewById(R.id.push_ask_like_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.get().pushFollowButton.isChecked());
        // Leaving the screen is what sends the flags, and the save runs off the main thread, so
        // the server is polled until both turned-off flags read 0.
        screen.pause().stop();

        MainLooper.runUntil(() -> {
            final JSONObject user = Users.user(userId);
            return user.optInt("push_follow") == 0 && user.optInt("push_ask_like") == 0;
        });
        // The untouched sets-like flag must still be 1, so leaving does not clear switches the
        // user never changed.
        assertEquals(1, Users.user(userId).getInt("push_sets_like"));
    }

    @Test
    public void leavingBeforeTheFlagsArriveKeepsThemOnTheServer() throws Exception {
        final String userId = Users.signUp(this.context).getUserId();
        // a slow network: the screen's tasks wait behind this one until the screen is left
        final CountDownLatch network = new CountDownLatch(1);
        // The blocking task goes onto AsyncTask's serial executor before the screen exists, so the
        // screen's own tasks queue behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so that an interrupt during the wait is not
                // lost.
                Thread.currentThread().interrupt();
            }
        });
        // The screen is built and left at once, before its flags can load, so any save on leaving
        // runs without server values.
        Robolectric.buildActivity(UserPreferenceNotificationActivity.class).setup().pause().stop();
        network.countDown();
        // After the latch is released, the queued tasks are allowed to run to the end before the
        // server is read.
        MainLooper.awaitAsyncTasks();

        // Both flags still read 1, so leaving before the flags arrive does not overwrite them with
        // defaults.
        assertEquals(1, Users.user(userId).getInt("push_follow"));
        assertEquals(1, Users.user(userId).getInt("push_sets_like"));
    }

    @Test
    public void aSpotChosenByPrefectureBecomesTheWeatherArea() throws Exception {
        final String userId = Users.signUp(this.context).getUserId();
        final UserPreferenceNotificationActivity screen = openFromTheHub().get();
        // The spot button starts the prefecture list, which is built from the intent the
        // notification screen started.
        screen.findViewById(R.id.select_area_spot_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final AreaPrefectureSelectActivity prefectures = Robolectric.buildActivity(AreaPrefectureSelectActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        // The prefecture list is awaited at three rows, and row 1 is then tapped to open the spot
        // list for that prefecture.
        MainLooper.runUntil(() -> prefectures.containerLayout.getChildCount() == 3);
        final AreaSpotSelectActivity spots = Robolectric.buildActivity(AreaSpotSelectActivity.class,
                tapRow(prefectures.containerLayout, 1)).setup().get();
        // The spot screen's title is its base title string with the prefecture name from the
        // tapped row appended.
        assertEquals(spots.getString(R.string.area_spot_select_title) + "東京都", spots.getSupportActionBar().getTitle().toString());
        // The spot list is awaited at two rows, and row 1 is the spot that is chosen.
        MainLooper.runUntil(() -> spots.containerLayout.getChildCount() == 2);
        spots.containerLayout.getChildAt(1).performClick();
        // The success image marks the save as done, and the clock is then moved on 1500 ms so that
        // the delayed return to the settings screen fires.
        MainLooper.runUntil(() -> spots.progressLayout.findViewById(R.id.success_image_view).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);

        // The chosen spot's id is now the user's weather spot on the server.
        assertEquals(44112, Users.user(userId).getInt("push_weather_spot"));
        final Intent back = shadowOf(spots).getNextStartedActivity();
        assertEquals(UserPreferenceNotificationActivity.class.getName(), back.getComponent().getClassName());
        // The notification screen is reopened from the intent the spot screen started, and its
        // area label must show the spot's name.
        final UserPreferenceNotificationActivity reopened = open(back).get();
        assertEquals("八王子", ((TextView) reopened.findViewById(R.id.area_selected_spot)).getText().toString());
    }

    @Test
    public void aSpotChosenFromAnItemLeadsBackToTheItem() throws Exception {
        Users.signUp(this.context);
        // The spot screen is opened straight from an item's intent with a prefecture ID, a NAME
        // and an ITEM_ID, rather than through the settings.
        final AreaSpotSelectActivity spots = Robolectric.buildActivity(AreaSpotSelectActivity.class,
                new Intent(this.context, AreaSpotSelectActivity.class).putExtra("ID", "27").putExtra("NAME", "大阪府")
                        .putExtra("ITEM_ID", "1001")).setup().get();
        // With an ITEM_ID, the return starts two screens: first the item detail, carrying the
        // ITEM_ID as its ID, then the home screen.
        MainLooper.runUntil(() -> spots.containerLayout.getChildCount() == 1);
        spots.containerLayout.getChildAt(0).performClick();
        MainLooper.runUntil(() -> spots.progressLayout.findViewById(R.id.success_image_view).getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);

        final Intent item = shadowOf(spots).getNextStartedActivity();
        assertEquals(ItemDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("1001", item.getStringExtra("ID"));
        assertEquals(HomeActivity.class.getName(), shadowOf(spots).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theSpotNearestTheDeviceBecomesTheWeatherArea() throws Exception {
        final String userId = Users.signUp(this.context).getUserId();
        final UserPreferenceNotificationActivity screen = openFromTheHub().get();
        screen.findViewById(R.id.area_spot_auto_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The coarse location permission is granted and the network provider is enabled before the
        // auto-set screen is built, so both are in place when it sets itself up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        final LocationManager locations = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        final AreaSpotAutoSetActivity auto = Robolectric.buildActivity(AreaSpotAutoSetActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        final Location osaka = new Location(LocationManager.NETWORK_PROVIDER);
        osaka.setLatitude(34.7);
        osaka.setLongitude(135.49);
        // A network fix at latitude 34.7 and longitude 135.49 is simulated, and the screen
        // finishing marks that the nearest spot has been saved.
        shadowOf(locations).simulateLocation(osaka);
        MainLooper.runUntil(auto::isFinishing);

        // The server's weather spot is the one nearest that fix, and the screen then starts the
        // notification settings.
        assertEquals(62078, Users.user(userId).getInt("push_weather_spot"));
        assertEquals(UserPreferenceNotificationActivity.class.getName(),
                shadowOf(auto).getNextStartedActivity().getComponent().getClassName());
    }
}
