/*
 * Builds HelpIndexActivity with Robolectric and checks, through the activity's shadow, which
 * screen each of its two entries starts.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Help from the drawer: the inquiry entry opens the form that mails the support desk, the FAQ entry
 * the FAQ page in the web view.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpIndexActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theEntriesOpenTheInquiryFormAndTheFaq() {
        final HelpIndexActivity help = Robolectric.buildActivity(HelpIndexActivity.class,
                new Intent(this.context, HelpIndexActivity.class)).setup().get();

        help.findViewById(R.id.help_index_inquiry).performClick();
        // Idling the main looper runs the click's posted work before the started intent is read;
        // each getNextStartedActivity call takes one intent, so the two checks stay in order.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(UserFeedbackActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());

        help.findViewById(R.id.help_index_faq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent faq = shadowOf(help).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), faq.getComponent().getClassName());
        // The web view gets its address as the URL extra, taken from the inquiry_faq string
        // resource.
        assertEquals(this.context.getString(R.string.inquiry_faq), faq.getStringExtra("URL"));
    }
}
