/*
 * Robolectric tests that drive StartActivity and WalkthroughActivity against StubServer and then
 * read back the analytics records the app posted there. Each test instance gives the device a
 * fresh ANDROID_ID, and sent() keeps only records whose uuid matches it, so records from other
 * tests on the shared server stay out of the assertions. The tests move the paused main looper's
 * clock forward to release the one-minute buffer. They then poll with MainLooper.runUntil until
 * the upload appears, because the post completes off the main thread.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * What the application sets up before any screen and the analytics that go out in the
 * background: the launch and each return to the foreground are logged, the push channel is
 * made; a screen's page views and events wait a minute in the log buffer, then reach the log
 * collector together with the device's fields, and reach Flurry with the user's id.
 */
@RunWith(RobolectricTestRunner.class)
public class IQonApplicationTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is unique to each test instance because System.nanoTime differs, for example
     * "device-123456789", so filtering by uuid isolates this test's records.
     */
    private final String device = "device-" + System.nanoTime();

    @BeforeClass
    public static void startServer() throws Exception {
        // The server starts once for the class, and every request from the app and from these
        // helpers goes to it.
        StubServer.start();
    }

    @Before
    public void nameTheDevice() {
        // This must run before any activity is built, because the uuid on each record is this
        // ANDROID_ID.
        Settings.Secure.putString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID, this.device);
    }

    /** The records of this device that the log collector keeps, oldest first. */
    private List<JSONObject> sent() {
        // This is a plain GET to the collector. If the "results" array is missing, the null check
        // in the loop guard yields an empty list instead of throwing.
        final ApiRequest request = new ApiRequest();
        request.setPath("/analytics/app/");
        request.execute();
        final JSONArray all = request.getJSONResponse().optJSONArray("results");
        final List<JSONObject> records = new ArrayList<>();
        for (int i = 0; all != null && i < all.length(); i++) {
            if (this.device.equals(all.optJSONObject(i).optString("uuid"))) {
                records.add(all.optJSONObject(i));
            }
        }
        return records;
    }

    /**
     * Names are kept in the server's order, so comparing whole lists checks both which records
     * went and their order.
     */
    private List<String> names() {
        final List<String> names = new ArrayList<>();
        for (final JSONObject record : sent()) {
            names.add(record.optString("name"));
        }
        return names;
    }

    @Test
    public void theLaunchAndAReturnToTheForegroundAreLoggedAndThePushChannelIsMade() throws Exception {
        final ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class).setup();
        // Pausing and stopping, then restarting and resuming, takes the app to the background and
        // back; the return is what should log event:/resume/.
        start.pause().stop();
        start.restart().start().resume();
        // Moving the clock a full minute releases the buffered records; the poll below then waits
        // for the upload itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        MainLooper.runUntil(() -> names().contains("event:/resume/"));
        // Comparing the whole list also checks that the launch is logged once and that one resume
        // is logged, in that order.
        assertEquals(Arrays.asList("event:/launch/", "event:/resume/"), names());

        final NotificationManager notifications = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(notifications.getNotificationChannel(this.context.getString(R.string.iqon_notification_channel_id)));
    }

    @Test
    public void aScreensPageViewAndEventWaitAMinuteThenGoTogether() throws Exception {
        final UserSession user = Users.signUp(this.context);
        final WalkthroughActivity walkthrough = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        walkthrough.findViewById(R.id.walkthrough_next).performClick();
        // At 59 seconds the buffer must still hold everything. The real half-second sleep gives
        // any upload already under way time to reach the server before the emptiness check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        Thread.sleep(500);
        assertTrue(sent().isEmpty());

        // This last second completes the minute, which releases the page view and events together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        MainLooper.runUntil(() -> !sent().isEmpty());
        // The page view comes first in the server's list, ahead of the launch and the two
        // walkthrough events.
        assertEquals(Arrays.asList("pv:walkthrough", "event:/launch/", "event:/tap/walkthrough/next/",
                "event:/selected/walkthrough/page/"), names());
        final JSONObject pageView = sent().get(0);
        assertEquals(user.getUserId(), pageView.getString("user_id"));
        // The custom field is compared as a raw JSON string, so its key order and quoting must
        // match exactly.
        assertEquals("{\"page\":\"1\"}", pageView.getString("custom"));
        assertEquals("Android", pageView.getString("platform"));
        // Flurry calls are checked through Robolectric's captured logcat under the FlurryAgent
        // tag. The event name must start the message, and the message must also carry
        // user_id=<id>.
        assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(log -> log.msg.startsWith(
                "event:/tap/walkthrough/next/") && log.msg.contains("user_id=" + user.getUserId())));
    }
}
