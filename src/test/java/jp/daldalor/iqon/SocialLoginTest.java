/*
 * Each test starts on a new RegisterActivity. tap opens one of its dialogs, presses a login or
 * sign-up button, checks that the screen it starts uses SOCIAL_LOGIN_REQUEST_CODE, and returns
 * that intent. The register field is kept so results can be fed back to it. The matching
 * SocialConnectWith* activity is then built from that intent and awaited until it finishes. A
 * linked account ends in Home with SOCIAL_LOGIN_SUCCESS_RESULT_CODE and user "1" in the session,
 * checked by assertHomeOpensFor. An unlinked one ends with INTENT_SIGN_UP_INPUT_RESULT_CODE and a
 * profile intent that Register passes on to SignUpInputActivity.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.SocialConnectType;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Logging in from the register screen's dialogs with the sign-in stand-ins (the account of
 * stubs/signin.properties): an account linked on the stand-in server logs in and opens Home, an
 * unlinked one goes back to the register screen and on to sign-up with its profile.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialLoginTest {

    /**
     * Set by tap; read later to hand the register screen the result of the screen it started.
     */
    private RegisterActivity register;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Taps a button of one of the register screen's dialogs; returns the screen it starts for result. */
    private Intent tap(final int opener, final String dialogTag, final int button) {
        // A new RegisterActivity per call, so each route starts from the register screen.
        this.register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        this.register.findViewById(opener).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final DialogFragment dialog = (DialogFragment) this.register.getSupportFragmentManager().findFragmentByTag(dialogTag);
        dialog.getDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult started = shadowOf(this.register).getNextStartedActivityForResult();
        // Every social route out of the dialogs must carry the login request code, since that is
        // the result Register handles.
        assertEquals(RegisterActivity.SOCIAL_LOGIN_REQUEST_CODE, started.requestCode);
        return started.intent;
    }

    /**
     * Checks in order that Home was started, that the success result code was set and that the
     * session holds the expected user id.
     */
    private static void assertHomeOpensFor(final Activity activity, final String userId) {
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(RegisterActivity.SOCIAL_LOGIN_SUCCESS_RESULT_CODE, shadowOf(activity).getResultCode());
        assertEquals(userId, new UserSession(activity).getUserId());
    }

    @Test
    public void aLinkedTwitterAccountLogsInAndOpensHome() throws Exception {
        final Intent intent = tap(R.id.already_login_text, "login", R.id.login_with_twitter);
        final SocialConnectWithTwitterActivity twitter =
                Robolectric.buildActivity(SocialConnectWithTwitterActivity.class, intent).setup().get();
        final ShadowActivity.IntentForResult signIn = shadowOf(twitter).getNextStartedActivityForResult();
        // The Twitter screen starts its sign-in with request code 140; the test pins the literal.
        assertEquals(140, signIn.requestCode);
        // The result carries no data; the wait below shows that the screen goes on to log in
        // anyway.
        shadowOf(twitter).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        MainLooper.runUntil(twitter::isFinishing);

        assertHomeOpensFor(twitter, "1");
        // Handing the success code back to Register makes it finish, so the register screen does
        // not stay under Home.
        shadowOf(this.register).receiveResult(intent, shadowOf(twitter).getResultCode(), null);
        assertTrue(this.register.isFinishing());
    }

    @Test
    public void aLinkedFacebookAccountChosenToSignUpIsToldAndLogsIn() throws Exception {
        // The Facebook screen starts no sign-in for a result here and finishes on its own.
        final SocialConnectWithFacebookActivity facebook = Robolectric.buildActivity(SocialConnectWithFacebookActivity.class,
                tap(R.id.sign_in_button, "sign_in", R.id.sign_up_with_facebook)).setup().get();
        MainLooper.runUntil(facebook::isFinishing);

        // The account is already linked, so choosing sign-up shows this toast and logs in instead.
        assertEquals(facebook.getString(R.string.message_for_sns_id_present), ShadowToast.getTextOfLatestToast());
        assertHomeOpensFor(facebook, "1");
    }

    @Test
    public void anUnlinkedLineAccountSignsUpWithItsProfile() throws Exception {
        final Intent intent = tap(R.id.sign_in_button, "sign_in", R.id.sign_up_with_line);
        final SocialConnectWithLineActivity line = Robolectric.buildActivity(SocialConnectWithLineActivity.class, intent).setup().get();
        MainLooper.runUntil(line::isFinishing);
        // An unlinked account makes the LINE screen finish with the sign-up result code and put
        // its profile in the result intent.
        assertEquals(RegisterActivity.INTENT_SIGN_UP_INPUT_RESULT_CODE, shadowOf(line).getResultCode());

        // Given that result and intent, Register starts SignUpInputActivity for a result; that
        // intent builds the form below.
        shadowOf(this.register).receiveResult(intent, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
        final SignUpInputActivity input = Robolectric.buildActivity(SignUpInputActivity.class,
                shadowOf(this.register).getNextStartedActivityForResult().intent).setup().get();
        // The nickname is pre-filled from the LINE profile's name.
        assertEquals("Hanako Sato", input.nicknameForm.getText().toString());
        // The e-mail is not filled from LINE, so a new address per run is typed in.
        input.emailForm.setText("line" + System.nanoTime() + "@mail.example");
        input.sendSignUpRequestButton.performClick();
        MainLooper.runUntil(input::isFinishing);

        // The new user is created already linked: its line_id is the LINE account id.
        assertEquals("1000001", Users.user(new UserSession(input).getUserId()).getString("line_id"));
    }

    @Test
    public void anUnlinkedGoogleAccountHandsBackItsProfileWithItsAddress() throws Exception {
        final SocialConnectWithGoogleActivity activity = Robolectric.buildActivity(SocialConnectWithGoogleActivity.class,
                tap(R.id.already_login_text, "login", R.id.login_with_google)).setup().get();
        MainLooper.runUntil(activity::isFinishing);

        // Unlike the LINE case, the Google profile hands back the account's e-mail address with
        // its type and id.
        final Intent profile = shadowOf(activity).getResultIntent();
        assertEquals(RegisterActivity.INTENT_SIGN_UP_INPUT_RESULT_CODE, shadowOf(activity).getResultCode());
        assertEquals(SocialConnectType.GOOGLE, profile.getSerializableExtra("SNS_TYPE"));
        assertEquals("1000001", profile.getStringExtra("SNS_ID"));
        assertEquals("hanako@mail.example", profile.getStringExtra("EMAIL"));
    }
}
