package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The premium page from the drawer's premium entry, shown to a user who is not premium: a tour of
 * four pages, a tap turning to the next and the last back to the first; register opens the
 * purchase screen, and the page closes once the purchase went through.
 */
@RunWith(RobolectricTestRunner.class)
public class IabLpActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void theTourLeadsToThePurchaseAndClosesAfterIt() throws Exception {
        Users.signUp(this.context);
        final HelpIndexActivity help = Robolectric.buildActivity(HelpIndexActivity.class,
                new Intent(this.context, HelpIndexActivity.class)).setup().get();
        final View premium = help.findViewById(R.id.menu_iab_lp);
        final TextView userName = help.findViewById(R.id.profile_name);
        MainLooper.runUntil(() -> userName.getText().length() > 0);
        assertEquals(View.VISIBLE, premium.getVisibility());
        premium.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        final IabLpActivity lp = Robolectric.buildActivity(IabLpActivity.class,
                shadowOf(help).getNextStartedActivity()).setup().get();
        final ViewPager pages = lp.findViewById(R.id.iab_lp_viewpager);
        assertEquals(4, pages.getAdapter().getCount());
        for (int i = 0; i < 4; i++) {
            // each page's title and line stand above its picture, not under it
            final View page = pages.getChildAt(i);
            assertTrue(page.findViewById(R.id.line_1).getBottom() <= page.findViewById(R.id.content_image).getTop());
        }
        pages.getChildAt(0).performClick();
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(3);
        pages.getChildAt(3).performClick();
        assertEquals(0, pages.getCurrentItem());

        lp.findViewById(R.id.register_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult purchase = shadowOf(lp).getNextStartedActivityForResult();
        assertEquals(IabSubscriptionActivity.class.getName(), purchase.intent.getComponent().getClassName());
        shadowOf(lp).receiveResult(purchase.intent, Activity.RESULT_CANCELED, null);
        assertFalse(lp.isFinishing());
        shadowOf(lp).receiveResult(purchase.intent, Activity.RESULT_OK, null);
        assertTrue(lp.isFinishing());
    }
}
