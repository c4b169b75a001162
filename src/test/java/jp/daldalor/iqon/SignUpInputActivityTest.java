/*
 * Drives the sign-up screen under Robolectric along the path a user takes. openFromRegister builds
 * RegisterActivity, taps through its "sign_in" dialog and builds SignUpInputActivity from the
 * intent Register started for a result. submit fills both forms, taps send and drains the main
 * looper. Because the server reply arrives asynchronously, each test then waits with
 * MainLooper.runUntil and checks the outcome against the StubServer user record (Users.user) or
 * the UserSession stored on the device.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.daldalor.iqon.commons.UserSession;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Sign-up from the register screen's "without SNS" route: nickname, e-mail and a photo from the
 * gallery reach the stand-in server, and Home opens marked FROM=REGISTER.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpInputActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Builds the activity from the exact intent RegisterActivity asked for, so any extras Register
     * adds reach the screen under test.
     */
    private static SignUpInputActivity openFromRegister() {
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.sign_in_button).performClick();
        // Idling lets the dialog fragment's transaction run; before that, findFragmentByTag would
        // not see "sign_in".
        shadowOf(Looper.getMainLooper()).idle();
        final DialogFragment dialog = (DialogFragment) register.getSupportFragmentManager().findFragmentByTag("sign_in");
        dialog.getDialog().findViewById(R.id.sign_up_with_no_sns).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Register starts sign-up for a result, so the intent is taken from the for-result queue
        // rather than getNextStartedActivity.
        final Intent intent = shadowOf(register).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SignUpInputActivity.class, intent).setup().get();
    }

    /**
     * Text is set before the click because the send button's visibility follows the fields, as the
     * second test shows. Idling runs only the work the click queued; the server reply still needs
     * a MainLooper.runUntil wait.
     */
    private static void submit(final SignUpInputActivity activity, final String nickname, final String email) {
        activity.nicknameForm.setText(nickname);
        activity.emailForm.setText(email);
        activity.sendSignUpRequestButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewUserWithAGalleryPhotoIsMadeAndHomeOpensFromRegister() throws Exception {
        final SignUpInputActivity activity = openFromRegister();
        // Granted before the tap, so choosing a photo is not held up by a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.profile_image_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is looked up without a tag, as the first fragment, so this relies on it being
        // the only fragment on the activity.
        final DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The rows are siblings of the title view, so child 2 is the third child counting the
        // title. The assertion below checks that this row opens the document picker.
        final ViewGroup rows = (ViewGroup) sheet.getDialog().findViewById(R.id.bottom_sheet_title).getParent();
        rows.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        final ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, gallery.intent.getAction());
        // A real 80x80 PNG is written so the activity has an image to read from the file Uri
        // returned as the picker's result.
        final File photo = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Drops the picker intent, so the later getNextStartedActivity returns the Home intent
        // rather than a leftover.
        shadowOf(activity).clearNextStartedActivities();

        // nanoTime makes the address new on every run; a taken address is refused, as the second
        // test shows.
        final String email = "new" + System.nanoTime() + "@mail.example";
        submit(activity, "しんき", email);
        // The activity finishes only after it has handled the server's reply, so this wait covers
        // the whole request.
        MainLooper.runUntil(activity::isFinishing);

        final Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("REGISTER", home.getStringExtra("FROM"));
        // Register receives result code 1 from this route; the test pins the literal.
        assertEquals(1, shadowOf(activity).getResultCode());
        final JSONObject user = Users.user(new UserSession(activity).getUserId());
        assertEquals("しんき", user.getString("nickname"));
        assertEquals(email, user.getString("email"));
        // The stored image path is set by the server, so only its "/icon_" part is checked.
        assertTrue(user.getString("profile_image").contains("/icon_"));
    }

    @Test
    public void theButtonWaitsForBothFieldsAndATakenAddressShowsTheServersMessage() throws Exception {
        final SignUpInputActivity activity = openFromRegister();
        // With only the e-mail filled and the nickname empty, the button stays GONE and the
        // required label shows.
        activity.emailForm.setText("hanako@mail.example");
        assertEquals(View.GONE, activity.sendSignUpRequestButton.getVisibility());
        assertEquals(View.VISIBLE, activity.nicknameRequiredLabel.getVisibility());

        submit(activity, "はなこ2", "hanako@mail.example");
        // The snackbar's text view exists only once the snackbar is shown, so the wait polls for
        // it by the support design library's id.
        MainLooper.runUntil(() -> activity.findViewById(android.support.design.R.id.snackbar_text) != null);
        assertEquals("このメールアドレスは既に登録されています",
                ((TextView) activity.findViewById(android.support.design.R.id.snackbar_text)).getText().toString());
        // A refused sign-up leaves no user id in the session.
        assertNull(new UserSession(activity).getUserId());
    }
}
