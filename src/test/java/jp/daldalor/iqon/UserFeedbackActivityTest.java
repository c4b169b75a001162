/*
 * Signs up, opens the inquiry form, types a message and checks the chooser intent the send button
 * starts, then the URL extra the FAQ button passes. The mail intent is taken from the chooser's
 * EXTRA_INTENT. Its text is checked only by its prefix and by contained lines, so device values
 * that vary between runs do not matter.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import jp.daldalor.iqon.commons.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The inquiry form from help: once the user's data is in, sending hands the mail app the text
 * with the account, device and app details below it; the FAQ button opens the FAQ page.
 */
@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void theInquiryGoesToTheMailAppWithTheAccountAndDevice() throws Exception {
        // The session is kept so the account and id lines can be built from the same user id the
        // form is expected to report.
        final UserSession session = Users.signUp(this.context);
        final UserFeedbackActivity inquiry = Robolectric.buildActivity(UserFeedbackActivity.class,
                new Intent(this.context, UserFeedbackActivity.class)).setup().get();
        final View send = inquiry.findViewById(R.id.user_feedback_submit);
        // A non-null tag on the send button is the signal used here that the user's data has
        // arrived.
        MainLooper.runUntil(() -> send.getTag() != null);

        ((EditText) inquiry.findViewById(R.id.user_feedback_text)).setText("ログインできません");
        send.performClick();
        final Intent chooser = shadowOf(inquiry).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        final Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail goes to the address in the inquiry_email_address resource, as a mailto data
        // URI.
        assertEquals("mailto:" + this.context.getString(R.string.inquiry_email_address), mail.getDataString());
        final String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.startsWith("ログインできません\n"));
        // The account name is "user" followed by the id, and the id line must follow it directly,
        // each line ending in a newline.
        assertTrue(text.contains("アカウント:user" + session.getUserId() + "\nユーザーID:" + session.getUserId() + "\n"));
        assertTrue(text.contains("SDKバージョン:"));

        // The FAQ click's work is posted, so the looper is idled before the started intent's URL
        // is read.
        inquiry.findViewById(R.id.inquiry_faq_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(this.context.getString(R.string.inquiry_faq), shadowOf(inquiry).getNextStartedActivity().getStringExtra("URL"));
    }
}
