/*
 * Checks the ad Controller against the ad server. Loading a known placement delivers a Unit
 * through the listener's success callback, and an unknown placement reaches the empty callback.
 * Sending a Unit's impression twice adds exactly one call to the server's impression count.
 * Listener answers land in a one-slot array, which await polls while it idles the main looper.
 */
package jp.daldalor.iqon.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import jp.daldalor.iqon.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * House ads in the lists: a placement's ad loads from the ad server into a Unit, a placement with
 * none reports empty, and the ad's impression goes out once however often its row is bound.
 */
@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * One slot, written by whichever listener callback runs and read by await; null means no
     * answer yet.
     */
    private final Object[] result = new Object[1];

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void aPlacementsAdLoadsAndItsImpressionIsSentOnce() throws Exception {
        // Placement 5 must answer with the server's cpc ad, including its title and landing page
        // URL.
        new Controller(context).load("5", listener(), "1");
        Unit unit = (Unit) await();
        assertEquals("cpc", unit.getBidType());
        assertEquals("秋の新作コート", unit.getTitle());
        assertEquals("http://www.fashion.example/special/autumn/", unit.getUrlLp());

        // The slot is cleared so that await waits for the second request instead of returning the
        // first Unit.
        result[0] = null;
        new Controller(context).load("999", listener());
        assertEquals("empty", await());

        // The count is read before sending, so the check does not depend on impressions from other
        // tests.
        int before = impressions();
        unit.sendImpression(context);
        unit.sendImpression(context);
        // The server is polled for up to 10 s until the count moves, then the main looper is idled
        // so any pending work runs before the exact count is checked.
        long deadline = System.currentTimeMillis() + 10000;
        while (impressions() == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before + 1, impressions());
    }

    /**
     * Each callback writes its own marker into the slot: the Unit on success, or the strings empty
     * or failed.
     */
    private OnLoadListener listener() {
        return new OnLoadListener() {
            @Override
            public void onSucess(Unit unit) {
                result[0] = unit;
            }

            @Override
            public void onEmpty(String message) {
                result[0] = "empty";
            }

            @Override
            public void onFailed(String message) {
                result[0] = "failed";
            }
        };
    }

    /** Runs the main looper until the request's answer has arrived. */
    private Object await() throws InterruptedException {
        // The loop sleeps 50 ms and then idles the main looper, so callbacks posted there run;
        // after 10 s it returns null.
        long deadline = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    /** The impressions the ad server has been sent. */
    private int impressions() throws Exception {
        // Asks the ad server for its logged calls of kind impression and returns the total from
        // the info object.
        HttpRequest calls = new HttpRequest("ads.example");
        calls.setPath("ad/calls");
        calls.setParam("kind", "impression");
        calls.executeGet();
        return calls.getJSONResponse().getJSONObject("info").getInt("total");
    }
}
