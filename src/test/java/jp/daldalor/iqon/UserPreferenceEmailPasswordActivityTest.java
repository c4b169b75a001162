/*
 * Opens the e-mail and password screen the way a user does, from the settings hub's row, and
 * drives it through its public fields for edits, buttons, error layouts and result images. The
 * send helper treats either result image becoming visible as the server's answer, then advances
 * the main looper clock by 1.5 seconds so delayed follow-up work has run. Password changes are
 * confirmed by logging in against the server with a direct ApiRequest, not by the screen's own
 * state.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import jp.daldalor.iqon.libs.ApiRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The account's e-mail and password from the settings hub: a user without a password registers
 * one, then changes it and the address; the form's own check and the stand-in server's messages
 * show under the field they are about.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPreferenceEmailPasswordActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static UserPreferenceEmailPasswordActivity open() throws Exception {
        // The hub is paused after setup, as it would be when covered by the screen it starts. Only
        // the intent it starts is used.
        final UserPreferenceActivity hub = Robolectric.buildActivity(UserPreferenceActivity.class).setup().pause().get();
        hub.findViewById(R.id.modify_email_pass_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final UserPreferenceEmailPasswordActivity screen = Robolectric.buildActivity(UserPreferenceEmailPasswordActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // A visible baseLayout is taken as the screen having loaded the account's data.
        MainLooper.runUntil(() -> screen.baseLayout.getVisibility() == View.VISIBLE);
        return screen;
    }

    /** Taps the button, then waits for the answer and the delay after it. */
    private static void send(final UserPreferenceEmailPasswordActivity screen, final View button) throws Exception {
        button.performClick();
        MainLooper.runUntil(() -> screen.successImageView.getVisibility() == View.VISIBLE
                || screen.errorImageView.getVisibility() == View.VISIBLE);
        // idleFor advances the main looper's clock, running tasks posted with delays up to 1500
        // ms. The HomeActivity start that the first test checks is expected within that time.
        shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
    }

    private static void passwords(final UserPreferenceEmailPasswordActivity screen, final String password, final String confirm) {
        screen.newPasswordEdit.setText(password);
        screen.newConfirmPassword.setText(confirm);
    }

    /**
     * Posts the credentials to the login endpoint. Only a 200 counts as logged in; any other code
     * gives false.
     */
    private static boolean logsIn(final String email, final String password) {
        final ApiRequest login = new ApiRequest("www.shop.example");
        login.setSchema("https");
        login.setPath("api/v2/login");
        login.setParam("email", email);
        login.setParam("password", password);
        login.executePost();
        return login.getResponseCode() == 200;
    }

    @Test
    public void aPasswordIsRegisteredThenItAndTheAddressAreChanged() throws Exception {
        // The address signUp gave the new user is read back from the server and reused, so
        // registration keeps the account's own address.
        final String email = Users.user(Users.signUp(this.context).getUserId()).getString("email");
        final UserPreferenceEmailPasswordActivity register = open();
        assertEquals(View.VISIBLE, register.registerEmailPasswordButton.getVisibility());
        register.newEmailEdit.setText(email);
        passwords(register, "first-pass", "first-pass");
        send(register, register.registerEmailPasswordButton);
        // Registering a password is expected to move on to HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logsIn(email, "first-pass"));

        final UserPreferenceEmailPasswordActivity modify = open();
        // The second visit must show the registered address before any edit, which is also when
        // the modify buttons are used.
        MainLooper.runUntil(() -> email.equals(modify.newEmailEdit.getText().toString()));
        modify.oldPasswordEdit.setText("first-pass");
        passwords(modify, "second-pass", "second-pass");
        send(modify, modify.modifyPasswordButton);
        assertTrue(logsIn(email, "second-pass"));

        // nanoTime makes the new address unique against every address registered earlier on the
        // same server process.
        modify.newEmailEdit.setText("moved" + System.nanoTime() + "@mail.example");
        send(modify, modify.modifyEmailButton);
        // This screen's dialog uses the framework DialogFragment and getFragmentManager, not the
        // support classes the hub's dialogs use.
        final DialogFragment sent = (DialogFragment) modify.getFragmentManager().findFragmentByTag("dialog_modify_email_success");
        assertEquals(modify.getString(R.string.new_email_message),
                ((TextView) sent.getDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void eachMessageShowsUnderTheFieldItIsAbout() throws Exception {
        final String email = Users.user(Users.signUp(this.context).getUserId()).getString("email");
        final UserPreferenceEmailPasswordActivity screen = open();
        screen.newEmailEdit.setText("hanako@mail.example");
        passwords(screen, "third-pass", "other-pass");
        // The mismatch check runs on the device. A single idle after the click is enough for its
        // error to appear under the confirm field.
        screen.registerEmailPasswordButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.not_match_password), screen.newConfirmPasswordLayout.getError().toString());

        passwords(screen, "third-pass", "third-pass");
        send(screen, screen.registerEmailPasswordButton);
        // An address the server already holds brings back its message under the e-mail field, and
        // the earlier mismatch error under the confirm field is gone.
        assertEquals("このメールアドレスは既に登録されています", screen.newEmailEditLayout.getError().toString());
        assertTrue(TextUtils.isEmpty(screen.newConfirmPasswordLayout.getError()));

        screen.newEmailEdit.setText(email);
        passwords(screen, "abc", "abc");
        send(screen, screen.registerEmailPasswordButton);
        // A three-letter password is rejected by the server, with its message under the confirm
        // field, while the e-mail field's error is cleared.
        assertEquals("パスワードは6文字以上で入力してください", screen.newConfirmPasswordLayout.getError().toString());
        assertTrue(TextUtils.isEmpty(screen.newEmailEditLayout.getError()));
    }
}
