/*
 * Opens SetsShareActivity with the ID and DESCRIPTION extras the editor passes after publishing,
 * for a set the test publishes on StubServer. The share helper opens the bottom sheet, clicks the
 * row with the given title and returns the intent that tap started. Each target screen is then
 * built from that intent to check what it does, and the cancel button ends the flow. StubServer
 * starts once per class.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import jp.daldalor.iqon.commons.UserSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * A set just published, as the editor hands it to the share screen: shares to Facebook, Twitter and
 * LINE through their stand-ins and intents, then Home and the set's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SetsShareActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Taps a row of the share sheet and gives back what it started. */
    private static Intent share(final SetsShareActivity share, final String target) {
        share.findViewById(R.id.show_share_menu).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is read as the first fragment the screen's fragment manager holds.
        final DialogFragment sheet = (DialogFragment) share.getSupportFragmentManager().getFragments().get(0);
        // The rows are siblings of the sheet's title view, so they are walked through its parent;
        // a child with no title view is skipped.
        final ViewGroup rows = (ViewGroup) sheet.getDialog().findViewById(R.id.bottom_sheet_title).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            final View row = rows.getChildAt(i);
            // There is no break, so every row whose title matches is clicked.
            if (row.findViewById(R.id.title) != null && target.equals(((TextView) row.findViewById(R.id.title)).getText().toString())) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(share).getNextStartedActivity();
    }

    @Test
    public void aPublishedSetIsSharedThenShownInItsDetail() throws Exception {
        final UserSession session = Users.signUp(this.context);
        final String setId = SetsOnServer.publish(session, "シェアするコーデ");
        final Intent published = new Intent().putExtra("ID", setId).putExtra("DESCRIPTION", "海に行きます");
        final SetsShareActivity share = Robolectric.buildActivity(SetsShareActivity.class, published).setup().get();

        final Intent facebook = share(share, "Facebook");
        // The Facebook screen is given the set id under SET_ID.
        assertEquals(setId, facebook.getStringExtra("SET_ID"));
        final SocialConnectWithFacebookActivity posted = Robolectric.buildActivity(SocialConnectWithFacebookActivity.class, facebook).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Built from that intent, the Facebook screen shows facebook_share_sent in a toast and
        // finishes.
        assertEquals(this.context.getString(R.string.facebook_share_sent), ShadowToast.getTextOfLatestToast());
        assertTrue(posted.isFinishing());

        final SocialConnectWithTwitterActivity tweeting = Robolectric.buildActivity(SocialConnectWithTwitterActivity.class,
                share(share, "Twitter")).setup().get();
        // The Twitter screen starts an ACTION_SEND intent for a result, whose text holds the set's
        // page path.
        final Intent tweet = shadowOf(tweeting).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("/sets/" + setId + "/"));

        // The LINE row starts the app's market page.
        assertEquals("market://details?id=jp.naver.line.android", share(share, "LINE").getDataString());

        // Cancel starts two screens, Home and the set's detail, and finishes the share screen.
        share.findViewById(R.id.share_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the latest first: the set's detail over Home
        assertEquals(setId, shadowOf(share).getNextStartedActivity().getStringExtra("ID"));
        assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
        assertTrue(share.isFinishing());
    }
}
