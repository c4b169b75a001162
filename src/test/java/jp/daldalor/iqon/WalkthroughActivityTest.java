/*
 * Checks the first-run walkthrough: its pager has three pages and shows the first page's title on
 * open. Next moves through pages 1 and 2 without ending the screen, and next on the last page
 * finishes it.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * First-run onboarding: the walkthrough opens with its layout on the first page, next pages through
 * to the last, and next there ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughActivityTest {

    @Test
    public void nextPagesThroughAndEndsOnTheLastPage() {
        WalkthroughActivity activity = Robolectric.buildActivity(WalkthroughActivity.class).setup().get();
        // Idling after setup lets the pager lay out its pages before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager viewPager = activity.findViewById(R.id.view_pager);
        assertEquals(3, viewPager.getAdapter().getCount());
        // The first page's view is the pager's child 0, and its title must be page 1's string.
        TextView title = viewPager.getChildAt(0).findViewById(R.id.title);
        assertEquals(activity.getString(R.string.uob_walk_through_page_1_title), title.getText().toString());

        // Two taps move the current item to 1 and then to 2, the last of the three pages.
        for (int page = 1; page <= 2; page++) {
            activity.findViewById(R.id.walkthrough_next).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, viewPager.getCurrentItem());
        }
        assertFalse(activity.isFinishing());

        // A third tap on the last page finishes the activity instead of paging.
        activity.findViewById(R.id.walkthrough_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
