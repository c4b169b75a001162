package com.elvovia.oemad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.MainLooper;
import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.Users;
import jp.daldalor.iqon.libs.NotificationIntentDispatcher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Home tab's movie-ad slot: the SDK the application starts (IQonApplication.initFiveAd) fetches
 * the ad server's ad and its creatives, and a custom-layout slot then loads it and shows it, with
 * its preview picture, in the list's placeholder; the clipping tab's list puts it in its header
 * (AdUtil.loadFiveAd).
 */
@RunWith(RobolectricTestRunner.class)
public class OemFiveAdCustomLayoutTest {

    private static final String CLIPPING_TAB_SLOT = "676319";

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * A new slot of the clipping tab, loaded once the SDK holds its ad. The SDK lives for the
     * process; this asks it for ads again in case it started while the server was down.
     */
    private OemFiveAdCustomLayout loadedSlot() throws InterruptedException {
        OemFiveAd.getSingleton().services.eventListener.onClosed();
        OemFiveAdCustomLayout slot = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline
                && (slot == null || slot.getState() != OemFiveAdState.LOADED)) {
            Thread.sleep(200);
            slot = new OemFiveAdCustomLayout(context, CLIPPING_TAB_SLOT, 960);
            slot.loadAd();
        }
        return slot;
    }

    /** The clipping tab's slot among the views under view, or null. */
    private static OemFiveAdCustomLayout clippingTabSlot(View view) {
        if (view instanceof OemFiveAdCustomLayout && CLIPPING_TAB_SLOT.equals(((OemFiveAdCustomLayout) view).getSlotId())) {
            return (OemFiveAdCustomLayout) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            OemFiveAdCustomLayout slot = clippingTabSlot(((ViewGroup) view).getChildAt(i));
            if (slot != null) {
                return slot;
            }
        }
        return null;
    }

    @Test
    public void aSlotLoadsTheServersAdAndShowsIt() throws Exception {
        OemFiveAdCustomLayout slot = loadedSlot();
        FrameLayout placeholder = new FrameLayout(context);
        placeholder.addView(slot);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OemFiveAdState.LOADED, slot.getState());
        OemAdView adView = (OemAdView) slot.getChildAt(0);
        assertEquals(960, adView.getLayoutParams().width);
        assertEquals(540, adView.getLayoutParams().height);
        assertNotNull(adView.backgroundImage.getDrawable());
    }

    @Test
    public void theClippingListShowsTheMovieAdInItsHeader() throws Exception {
        loadedSlot();
        Users.signUp(context);
        Intent clippingTab = new NotificationIntentDispatcher(context, "h", null).getPendingIntents()[0];
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, clippingTab).setup().get();
        MainLooper.runUntil(() -> {
            OemFiveAdCustomLayout slot = clippingTabSlot(home.getWindow().getDecorView());
            return slot != null && slot.getState() == OemFiveAdState.LOADED && slot.getChildAt(0) instanceof OemAdView;
        });
    }
}
