/*
 * Tests open NotificationDispatchActivity with an intent built from a push key and value, then
 * read the activities it queued on the application through next(). next() removes one intent per
 * call, until it returns null. The store test also polls the StubServer's notification log through
 * ApiRequest inside MainLooper.runUntil, because the logged open is not there at once.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a push: the open is logged with the server, and the screen the push's key names opens
 * with Home under it, or Home alone, on the named tab, for a Home key.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationDispatchActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Builds the dispatcher and runs create, start and resume in one step, so any starts made in
     * those callbacks are queued before the caller reads them.
     */
    private Activity open(final String key, final String value) {
        return Robolectric.buildActivity(NotificationDispatchActivity.class,
                NotificationDispatchActivity.createIntent(this.context, key, value)).setup().get();
    }

    /** The last screen started first. */
    private Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aStorePushIsLoggedAndOpensTheStoreAboveHome() throws Exception {
        final UserSession user = Users.signUp(this.context);
        assertTrue(open("sdp", "3").isFinishing());

        // Intents come out newest first: the store detail, started last, is read before Home, and
        // the null after Home shows that nothing else was started.
        final Intent store = next();
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("3", store.getStringExtra("ID"));
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        assertNull(next());

        // A one-slot array lets the lambda store the match, since a local captured by a lambda
        // must be effectively final.
        final String[] logged = new String[1];
        MainLooper.runUntil(() -> {
            // A new request is built on every poll, so each check reads the log as it stands at
            // that moment.
            final ApiRequest logs = new ApiRequest();
            logs.setPath("/notification/log");
            logs.execute();
            final JSONArray results = logs.getJSONResponse().optJSONArray("results");
            // A missing results array counts as no entries yet, and the poll repeats. Only an
            // entry for this test's new user counts, and a later match overwrites an earlier one.
            for (int i = 0; results != null && i < results.length(); i++) {
                if (user.getUserId().equals(results.optJSONObject(i).optString("user_id"))) {
                    logged[0] = results.optJSONObject(i).optString("options");
                }
            }
            return logged[0] != null;
        });
        // The logged options join the push key and value with a comma, here sdp and 3.
        assertEquals("sdp,3", logged[0]);
    }

    @Test
    public void aHomeTabPushOpensHomeAloneOnThatTab() {
        open("h", null);
        final Intent home = next();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // Key h with a null value opens Home on the clipping tab's ordinal; -1 as the default
        // makes a missing extra fail.
        assertEquals(HomeTab.CLIPPING.ordinal(), home.getIntExtra("INITIAL_POSITION", -1));
        assertNull(next());
    }
}
