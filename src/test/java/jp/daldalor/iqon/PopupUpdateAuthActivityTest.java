/*
 * One test takes a user without e-mail through a like on a set, then the prompt that opens, then
 * the e-mail screen the prompt leads to, and back to the prompt, which then closes. The like
 * counter is seeded in the default shared preferences so that the single click is the tenth like.
 * The popup_update_auth_ignore flag is read at the end to check that the prompt will not come
 * back.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The prompt to add a login method: a user with neither e-mail, Facebook nor Twitter is asked on
 * every tenth like, and the prompt closes for good once the stand-in server holds an address.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupUpdateAuthActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Reads from the application's queue, so an intent started by any activity is seen, newest
     * first.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theTenthLikeAsksAndARegisteredAddressClosesThePrompt() throws Exception {
        Users.signInWithoutEmail(this.context, "26");
        // nine likes made before
        PreferenceManager.getDefaultSharedPreferences(this.context).edit().putInt("popup_update_auth_like_count", 9).commit();
        final SetsDetailActivity set = Robolectric.buildActivity(SetsDetailActivity.class,
                new Intent(this.context, SetsDetailActivity.class).putExtra("ID", "124")).setup().get();
        // Waits for the set's title text before liking, so the like acts on a loaded set.
        MainLooper.runUntil(() -> Start.texts(set.getWindow().getDecorView()).contains("ブーツの日"));
        set.findViewById(R.id.like_button).performClick();
        MainLooper.runUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        final ActivityController<PopupUpdateAuthActivity> popup = Robolectric.buildActivity(PopupUpdateAuthActivity.class, next()).setup();
        popup.get().findViewById(R.id.popup_update_auth_email_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent emailPassword = next();
        // The prompt is paused while the e-mail screen is in front, so resuming it later runs its
        // check again.
        popup.pause();
        final UserPreferenceEmailPasswordActivity register =
                Robolectric.buildActivity(UserPreferenceEmailPasswordActivity.class, emailPassword).setup().get();
        MainLooper.runUntil(() -> register.baseLayout.getVisibility() == View.VISIBLE);
        register.newEmailEdit.setText("user26@mail.example");
        register.newPasswordEdit.setText("user26-pass");
        register.newConfirmPassword.setText("user26-pass");
        register.registerEmailPasswordButton.performClick();
        MainLooper.runUntil(() -> register.successImageView.getVisibility() == View.VISIBLE);
        // Lets the delayed work after success run, 1.5 seconds on the looper's clock, before the
        // test goes back to the prompt.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);

        popup.resume();
        // After the resume, the test waits for the prompt to finish itself once the address is on
        // the server.
        MainLooper.runUntil(popup.get()::isFinishing);
        assertEquals("user26@mail.example", Users.user("26").getString("email"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(this.context).getBoolean("popup_update_auth_ignore", false));
    }
}
