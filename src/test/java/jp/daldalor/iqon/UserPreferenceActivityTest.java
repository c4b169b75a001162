/*
 * Tests the settings hub by reading its fields directly (indexLayout, profileName) and driving its
 * confirmation dialogs through the fragment manager. Each flow taps a row, finds the
 * DialogFragment by tag and presses its positive button, idling the main looper after each click
 * so the dialog and then its action have run. Logout is checked on both ends: the local
 * UserSession loses its id, and the old session cookie stops being accepted by the API.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The settings hub: it shows the user from the stand-in server, clears the disc cache, and logs out
 * (the session ends on the server and on the device), except that a user with neither e-mail nor
 * linked account is sent to register an e-mail address first.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPreferenceActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static UserPreferenceActivity open() throws Exception {
        final UserPreferenceActivity hub = Robolectric.buildActivity(UserPreferenceActivity.class).setup().get();
        // A visible indexLayout is taken as the hub having shown its user, so tests start from a
        // loaded screen.
        MainLooper.runUntil(() -> hub.indexLayout.getVisibility() == View.VISIBLE);
        return hub;
    }

    /** Taps a row whose dialog is shown under the tag, and the dialog's positive button. */
    private static AlertDialog confirm(final UserPreferenceActivity hub, final int row, final String tag) {
        hub.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If the tag's fragment is missing, this throws a NullPointerException. If it is not a
        // support DialogFragment holding an AppCompat AlertDialog, the cast fails.
        final AlertDialog dialog = (AlertDialog) ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void logoutEndsTheSessionOnTheServerAndTheDevice() throws Exception {
        // The cookie is kept before logout so the server can later be asked whether that session
        // still works.
        final String cookie = Users.signUp(this.context).getSessionCookie();
        final UserPreferenceActivity hub = open();
        assertTrue(hub.profileName.getText().toString().startsWith("user"));

        confirm(hub, R.id.logout_layout, "logout");
        assertTrue(hub.isFinishing());
        // A new UserSession is built here so the check does not depend on any instance the hub
        // holds.
        assertNull(new UserSession(this.context).getUserId());
        // The old cookie must stop getting a 200 from current_user_email. The check repeats
        // because the server-side logout can finish after the hub does.
        MainLooper.runUntil(() -> {
            final ApiRequest request = new ApiRequest("www.shop-api.example");
            request.setSchema("https");
            request.setPath("api/v2/current_user_email/");
            request.setCookie(cookie);
            request.executePost();
            return request.getResponseCode() != 200;
        });
    }

    @Test
    public void aUserWithNoWayToLogInAgainIsSentToRegisterAnAddress() throws Exception {
        // User 27 signs in without an e-mail address, the case in which logout is refused.
        Users.signInWithoutEmail(this.context, "27");
        final UserPreferenceActivity hub = open();

        final AlertDialog dialog = confirm(hub, R.id.logout_layout, "logout");
        // The positive button reads logout_register here. Pressing it opens the e-mail and
        // password screen, while the hub stays open with the session intact.
        assertEquals(hub.getString(R.string.logout_register), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(UserPreferenceEmailPasswordActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertFalse(hub.isFinishing());
        assertEquals("27", new UserSession(this.context).getUserId());
    }

    @Test
    public void clearingTheDiscEmptiesTheCache() throws Exception {
        Users.signUp(this.context);
        final DiscCache cache = new DiscCache(this.context);
        // A 4x4 bitmap is enough to create an entry, and the assert confirms it was written before
        // the clear.
        cache.saveCache("http://img.example/cached.png", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertNotNull(cache.fetchCachedBitmap("http://img.example/cached.png"));

        confirm(open(), R.id.clear_disc_layout, "clear_disc");
        // The cache is awaited, not checked once, because the entry can be removed after the
        // dialog's click has returned.
        MainLooper.runUntil(() -> cache.fetchCachedBitmap("http://img.example/cached.png") == null);
    }
}
