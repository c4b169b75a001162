package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The maintenance screen holds the user, back key included, while the app state says maintenance,
 * and checks again each time it comes back: once maintenance is over it goes on (to Register for a
 * guest).
 */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void theScreenHoldsDuringMaintenanceAndGoesOnAtTheFirstReturnAfterIt() throws Exception {
        final ActivityController<MaintenanceActivity> screen;
        StartActivityTest.setAppState("maintenance", "true");
        try {
            screen = Robolectric.buildActivity(MaintenanceActivity.class).setup();
            MainLooper.awaitAsyncTasks(); // the check on resume
        } finally {
            StartActivityTest.setAppState("maintenance", "false");
        }
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(screen.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(screen.get().isFinishing());

        screen.pause().resume();
        MainLooper.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.get().isFinishing());
    }
}
