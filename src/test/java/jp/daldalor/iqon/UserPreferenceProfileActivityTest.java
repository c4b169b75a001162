/*
 * Drives the profile editor opened from the settings hub and checks what reaches the server.
 * Edited text fields, a birthday from the date picker and the birthday-public switch are saved
 * together by the register button, which then opens My page. An ID already in use is reported
 * under its field and in a toast. A cover taken from one of the user's own sets, and an icon
 * returned as a gallery result, are uploaded as soon as they are chosen.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing the profile from the settings hub: nickname, IQON ID, comment, birthday and its public
 * flag reach the stand-in server and My page opens; an IQON ID someone has is told under the
 * field; a cover chosen from the user's own sets and an icon picked from the gallery reach it too.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPreferenceProfileActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The server is started once for the class, before any user is signed up.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Opens the editor the way the hub does, then runs the main looper until the IQON ID field is
     * filled, which shows the profile has loaded.
     */
    private static UserPreferenceProfileActivity open() throws Exception {
        final UserPreferenceActivity hub = Robolectric.buildActivity(UserPreferenceActivity.class).setup().pause().get();
        hub.findViewById(R.id.modify_profile_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final UserPreferenceProfileActivity screen = Robolectric.buildActivity(UserPreferenceProfileActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        MainLooper.runUntil(() -> screen.iqonIdEditText.length() > 0);
        return screen;
    }

    /**
     * Clicks a view and idles the main looper, so any dialog or activity start it causes is
     * recorded before the next step.
     */
    private static void click(final View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theEditedProfileReachesTheServerAndMyPageOpens() throws Exception {
        final String userId = Users.signUp(this.context).getUserId();
        final UserPreferenceProfileActivity screen = open();
        screen.profileNickname.setText("へんこう");
        // The new ID includes the user's id, so it cannot collide with an ID that another test has
        // set.
        screen.iqonIdEditText.setText("edited" + userId);
        screen.profileComment.setText("きれいめが好きです");
        click(screen.profileBirthday);
        final DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from zero, so month 4 here is May, and the server stores
        // 1990/05/03.
        picker.updateDate(1990, 4, 3);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // Tapping the public row flips a new user's birthday flag, and the server then holds 1.
        click(screen.findViewById(R.id.birthday_open_on_off_layout));
        screen.findViewById(R.id.edit_profile_register_button).performClick();
        // The register call is asynchronous, so the main looper is run until a started activity is
        // queued.
        MainLooper.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null);

        assertEquals(MyProfileActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        final JSONObject user = Users.user(userId);
        assertEquals("へんこう", user.getString("nickname"));
        assertEquals("edited" + userId, user.getString("account"));
        assertEquals("きれいめが好きです", user.getString("comment"));
        assertEquals("1990/05/03", user.getString("birthday"));
        assertEquals(1, user.getInt("birthday_open"));
    }

    @Test
    public void anIdSomeoneHasIsToldUnderTheField() throws Exception {
        Users.signUp(this.context);
        final UserPreferenceProfileActivity screen = open();
        // This ID is already held by another user, so saving must fail.
        screen.iqonIdEditText.setText("hanako");
        screen.findViewById(R.id.edit_profile_register_button).performClick();
        MainLooper.runUntil(() -> screen.iqonIdErrorMessage.getVisibility() == View.VISIBLE);

        assertEquals("このIQON IDは既に使われています", screen.iqonIdErrorMessage.getText().toString());
        // Besides the message under the field, a toast with the profile edit error string is
        // shown.
        assertEquals(screen.getString(R.string.error_edit_profile_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCoverFromOneOfTheUsersSetsReachesTheServer() throws Exception {
        final UserSession user = Users.signUp(this.context);
        // a set of its own, published as the editor posts it
        final String setId = SetsOnServer.publish(user, "cover");
        final UserPreferenceProfileActivity screen = open();
        click(screen.findViewById(R.id.cover_image_layout));
        // The cover row shows a bottom sheet as the first fragment. Its options are siblings of
        // the sheet title, and child 3 of the title's parent is the one that opens the user's
        // sets.
        final DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        click(((ViewGroup) sheet.getDialog().findViewById(R.id.bottom_sheet_title).getParent()).getChildAt(3));

        final ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        final UserPreferenceCoverSetsListActivity sets =
                Robolectric.buildActivity(UserPreferenceCoverSetsListActivity.class, pick.intent).setup().get();
        MainLooper.runUntil(() -> sets.recyclerView.findViewHolderForAdapterPosition(0) != null);
        click(sets.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        // The set list's result code and intent are handed back to the editor, as the system would
        // do when it finished.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(sets).getResultCode(), shadowOf(sets).getResultIntent());
        // Once uploaded, the cover URL points at the chosen set's original image.
        MainLooper.runUntil(() -> Users.user(user.getUserId()).optString("cover_image_url").endsWith("/sets/" + setId + "_org.jpg"));
    }

    @Test
    public void anIconFromTheGalleryIsUploaded() throws Exception {
        final String userId = Users.signUp(this.context).getUserId();
        final UserPreferenceProfileActivity screen = open();
        // The write permission is granted before the icon is tapped, so the gallery option can
        // start its pick.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(screen.profileImage);
        final DialogFragment sheet = (DialogFragment) screen.getSupportFragmentManager().getFragments().get(0);
        // Child 2 under the sheet title's parent is the gallery option.
        click(((ViewGroup) sheet.getDialog().findViewById(R.id.bottom_sheet_title).getParent()).getChildAt(2));

        final ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        // An 80×80 PNG is written to the cache directory, and its file URI is returned as the
        // gallery's pick.
        final File photo = new File(screen.getCacheDir(), "icon.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The upload is polled until the user's profile image path holds an icon file name.
        MainLooper.runUntil(() -> Users.user(userId).optString("profile_image").contains("/icon_"));
    }
}
