package com.elvovia.oemad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import jp.daldalor.iqon.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A Home tab's movie-ad slot: the SDK the application starts (IQonApplication.initFiveAd) fetches
 * the ad server's ad and its creatives, and a custom-layout slot then loads it and shows it, with
 * its preview picture, in the list's placeholder.
 */
@RunWith(RobolectricTestRunner.class)
public class OemFiveAdCustomLayoutTest {

    private static final String CLIPPING_TAB_SLOT = "676319";

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void aSlotLoadsTheServersAdAndShowsIt() throws Exception {
        // The SDK lives for the process; this asks it for ads again in case it started while the
        // server was down.
        OemFiveAd.getSingleton().services.dispatcher.onClosed();
        OemFiveAdCustomLayout slot = null;
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline
                && (slot == null || slot.getState() != OemFiveAdState.LOADED)) {
            Thread.sleep(200);
            slot = new OemFiveAdCustomLayout(context, CLIPPING_TAB_SLOT, 960);
            slot.loadAd();
        }
        FrameLayout placeholder = new FrameLayout(context);
        placeholder.addView(slot);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(OemFiveAdState.LOADED, slot.getState());
        OemAdView adView = (OemAdView) slot.getChildAt(0);
        assertEquals(960, adView.getLayoutParams().width);
        assertEquals(540, adView.getLayoutParams().height);
        assertNotNull(adView.backgroundImage.getDrawable());
    }
}
