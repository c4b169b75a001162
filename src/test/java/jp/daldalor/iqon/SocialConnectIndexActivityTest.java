/*
 * Each test signs up a fresh user on StubServer and reaches SocialConnectIndexActivity through
 * UserPreferenceActivity's row. It keeps the index's ActivityController so it can pause the index
 * while a connect screen runs and resume it afterwards. tap uses that controller and open sets it
 * together with userId, so open must run first in a test. Connect screens are built from the
 * intents the index starts and awaited until they finish. The link is then read back from the
 * server with Users.user, and the switch on the resumed index is awaited.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Connecting and disconnecting social accounts from the settings hub, with the sign-in stand-ins:
 * the link reaches the stand-in server and the switches show it; an account linked to someone else
 * is refused with the server's message.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialConnectIndexActivityTest {

    /**
     * Server id of the user that open signed up; used to read that user's record back from the
     * server.
     */
    private String userId;
    /**
     * A controller rather than the activity, so tests can drive pause and resume.
     */
    private ActivityController<SocialConnectIndexActivity> index;

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Opens the social connect screen from the settings hub for a fresh user, once it shows the links. */
    private SocialConnectIndexActivity open() throws Exception {
        this.userId = Users.signUp(RuntimeEnvironment.getApplication()).getUserId();
        // The hub is paused after setup, as it would be once it starts another screen.
        final UserPreferenceActivity hub = Robolectric.buildActivity(UserPreferenceActivity.class).setup().pause().get();
        hub.findViewById(R.id.social_connect_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Built from the intent the hub started, so the index gets whatever extras the hub adds.
        this.index = Robolectric.buildActivity(SocialConnectIndexActivity.class, shadowOf(hub).getNextStartedActivity()).setup();
        // The links load asynchronously; a single idle would return before the reply is shown.
        MainLooper.runUntil(() -> this.index.get().indexLayout.getVisibility() == View.VISIBLE);
        return this.index.get();
    }

    /** Taps a row and returns the screen it starts, this one paused behind it. */
    private Intent tap(final int row) {
        this.index.get().findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent started = shadowOf(this.index.get()).getNextStartedActivity();
        // Pausing mirrors the index going behind the started screen; the tests resume it
        // afterwards and wait for the switch to follow the server.
        this.index.pause();
        return started;
    }

    @Test
    public void googleIsConnectedThenDisconnected() throws Exception {
        final SocialConnectIndexActivity screen = open();
        // A fresh user starts with Google unlinked.
        assertFalse(screen.googleConnectStatus.isChecked());

        final Activity connect = Robolectric.buildActivity(SocialConnectWithGoogleActivity.class, tap(R.id.google_connect_layout)).setup().get();
        MainLooper.runUntil(connect::isFinishing);
        // 1000001 is the Google account id the sign-in returns in these tests; SocialLoginTest
        // expects the same value.
        assertEquals("1000001", Users.user(this.userId).getString("google_id"));
        this.index.resume();
        MainLooper.runUntil(screen.googleConnectStatus::isChecked);

        // Tapping an already linked row asks for confirmation through the "dialog_google" fragment
        // instead of starting a screen.
        screen.findViewById(R.id.google_connect_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final DialogFragment confirm = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog_google");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming starts SocialConnectWithGoogleActivity again, this time to unlink; it is
        // built from that intent.
        final Intent disconnect = shadowOf(screen).getNextStartedActivity();
        this.index.pause();
        final Activity disconnecting = Robolectric.buildActivity(SocialConnectWithGoogleActivity.class, disconnect).setup().get();
        MainLooper.runUntil(disconnecting::isFinishing);
        // isNull holds for a null or an absent google_id, so either way of clearing the link
        // passes.
        assertTrue(Users.user(this.userId).isNull("google_id"));
        this.index.resume();
        MainLooper.runUntil(() -> !screen.googleConnectStatus.isChecked());
    }

    @Test
    public void aTwitterAccountLinkedToSomeoneElseIsRefusedWithTheServersMessage() throws Exception {
        open();
        // The Twitter screen first starts its sign-in for a result. Answering RESULT_OK with no
        // data lets it go on to link the account.
        final SocialConnectWithTwitterActivity twitter =
                Robolectric.buildActivity(SocialConnectWithTwitterActivity.class, tap(R.id.twitter_connect_layout)).setup().get();
        final ShadowActivity.IntentForResult signIn = shadowOf(twitter).getNextStartedActivityForResult();
        shadowOf(twitter).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        MainLooper.runUntil(twitter::isFinishing);

        // The refusal is shown as a toast of the server's message, and tw_id stays unset.
        assertEquals("このアカウントは他のユーザーと連携済みです", ShadowToast.getTextOfLatestToast());
        assertTrue(Users.user(this.userId).isNull("tw_id"));
    }
}
