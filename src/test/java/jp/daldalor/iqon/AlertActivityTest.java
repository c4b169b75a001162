/*
 * Each test builds AlertActivity from an intent made by AlertActivity.createIntent, lets setup()
 * run its whole start, then reads the shown dialog through ShadowDialog.getLatestDialog and finds
 * its views by id. The main looper is idled after a click, so that work the click posted has run
 * before the activity's state is checked.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The alert any screen shows through AlertActivity.createIntent: its title and body, the body
 * alone when there is no title, and closing it closes its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AlertActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Casts the view with this id to TextView; if the dialog has no such view, the null result
     * throws a NullPointerException and fails the test.
     */
    private static String text(final Dialog dialog, final int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void anAlertShowsItsTextsAndClosingItClosesItsScreen() {
        final AlertActivity alert = Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.createIntent(this.context, "ページを表示できません", "時間をおいてお試しください")).setup().get();
        // getLatestDialog returns the dialog shown most recently, so it is read right after setup
        // and read again after the second alert is built.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("ページを表示できません", text(dialog, R.id.alert_activity_title_text));
        assertEquals("時間をおいてお試しください", text(dialog, R.id.alert_activity_body_text));
        dialog.findViewById(R.id.close_alert_dialog).performClick();
        // Runs the work the close click posted to the main looper, so isFinishing reflects the
        // close.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alert.isFinishing());

        // A null title: the title layout is expected to be GONE while the body still shows its
        // text.
        Robolectric.buildActivity(AlertActivity.class, AlertActivity.createIntent(this.context, null, "この操作はできません")).setup();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.alert_activity_title_layout).getVisibility());
        assertEquals("この操作はできません", text(dialog, R.id.alert_activity_body_text));
    }

    @Test
    public void aTurnedAlertStillShowsOneDialog() {
        final ActivityController<AlertActivity> alert = Robolectric.buildActivity(AlertActivity.class,
                AlertActivity.createIntent(this.context, "ページを表示できません", "時間をおいてお試しください")).setup();
        // recreate destroys and rebuilds the activity, as on a rotation; a fragment count of one
        // shows the dialog fragment was not added a second time.
        alert.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, alert.get().getSupportFragmentManager().getFragments().size());
    }
}
