/*
 * Drives RegisterActivity's login dialog and checks what a login leaves behind. logIn opens the
 * dialog, types the address and password, taps the login button, and then runs the work in a fixed
 * order: the main looper, then the queued background tasks, then the main looper again. After
 * that, each test reads the outcome from the screen. The first test checks the UserSession saved
 * for the activity and the intent that was started. The second checks the latest toast and that no
 * user id was stored.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import jp.daldalor.iqon.commons.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Log in with e-mail and password in RegisterActivity's login dialog, against the stand-in web API. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private RegisterActivity logIn(final String email, final String password) {
        // AsyncTasks go to a paused executor, so their background work runs only at runAll below
        // and never races the clicks on the main thread.
        final PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        activity.findViewById(R.id.already_login_text).performClick();
        // A dialog fragment's commit is posted to the main looper, so without this idle
        // findFragmentByTag("login") would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        final RegisterActivity.LoginDialogFragment dialog =
                (RegisterActivity.LoginDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        dialog.accountFormEditText.setText(email);
        dialog.passwordFormEditText.setText(password);
        dialog.getDialog().findViewById(R.id.login_button).performClick();
        // The click's handler runs first and queues its task. runAll then performs the request,
        // and the last idle delivers the task's answer to the main thread, where the session is
        // saved or the toast is shown.
        shadowOf(Looper.getMainLooper()).idle();
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void theSessionIsSavedAndHomeOpens() {
        final RegisterActivity activity = logIn("hanako@mail.example", "hanako-pass");

        // A fresh UserSession over the same activity reads back whatever the login stored.
        final UserSession saved = new UserSession(activity);
        assertEquals("1", saved.getUserId());
        assertEquals("login-token-of-hanako", saved.getLoginToken());
        final Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        final RegisterActivity activity = logIn("hanako@mail.example", "wrong-pass");

        assertEquals("メールアドレスまたはパスワードが正しくありません", ShadowToast.getTextOfLatestToast());
        // With the wrong password the id stays null, so a failed login stores no session.
        assertNull(new UserSession(activity).getUserId());
    }
}
