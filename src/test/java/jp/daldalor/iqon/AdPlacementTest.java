package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeContentAd;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.RecyclerBaseAdapter;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.libs.ApiRequest;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Ads where the lists and detail pages place them: the ad frequency the server gives puts the
 * house ad into Home's clipping list and a native ad into its ask list; a set's detail shows its
 * house ad; each house ad's impression is sent once it shows, and a tap opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class AdPlacementTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The impressions the ad server has had for a placement. */
    private static int impressions(final String placement) {
        final ApiRequest calls = new ApiRequest("ads.example");
        calls.setPath("/ad/calls");
        calls.setParam("kind", "impression");
        calls.execute();
        final JSONArray results = calls.getJSONResponse().optJSONArray("results");
        int count = 0;
        for (int i = 0; results != null && i < results.length(); i++) {
            count += placement.equals(results.optJSONObject(i).optString("placement")) ? 1 : 0;
        }
        return count;
    }

    private static List<Object> rows(final HomeActivity home, final HomeTab tab) {
        final RecyclerView list = HomeActivityTest.list(home, tab);
        return list == null ? Collections.emptyList() : ((RecyclerBaseAdapter) list.getAdapter()).getObjects();
    }

    /** Scrolls a Home tab's list to a row and waits until the list shows the text. */
    private static void showsAt(final HomeActivity home, final HomeTab tab, final int position, final String text)
            throws InterruptedException {
        HomeActivityTest.list(home, tab).scrollToPosition(position);
        MainLooper.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return Start.texts(HomeActivityTest.list(home, tab)).contains(text);
        });
    }

    @Test
    public void homesListsPlaceTheirAdsWhereTheServerSays() throws Exception {
        Users.signUp(this.context);
        Robolectric.buildActivity(NotificationDispatchActivity.class, NotificationDispatchActivity.createIntent(this.context, "h", null)).setup();
        final Intent clippingTab = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the server's positions have come: an ad after the header and three rows
        MainLooper.runUntil(() -> AdFrequency.getInstance().shouldShowListAdUsedHeader(4));
        final int before = impressions("131");

        final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, clippingTab).setup().get();
        MainLooper.runUntil(() -> rows(home, HomeTab.CLIPPING).size() > 4 && rows(home, HomeTab.CLIPPING).get(4) instanceof Unit);
        showsAt(home, HomeTab.CLIPPING, 4, "秋の新作コート");
        MainLooper.runUntil(() -> impressions("131") == before + 1);

        HomeActivityTest.showTab(home, HomeTab.ASK);
        MainLooper.runUntil(() -> rows(home, HomeTab.ASK).size() > 4 && rows(home, HomeTab.ASK).get(4) instanceof NativeContentAd);
        showsAt(home, HomeTab.ASK, 4, "Spring coats, new in");
    }

    @Test
    public void aSetsDetailShowsItsHouseAdAndSendsItsImpressionOnceScrolledTo() throws Exception {
        Users.signUp(this.context);
        final int before = impressions("2");
        final SetsDetailActivity set = Robolectric.buildActivity(SetsDetailActivity.class,
                new Intent(this.context, SetsDetailActivity.class).putExtra("ID", "121")).setup().get();
        final ViewGroup ad = set.findViewById(R.id.set_detail_ad_position);
        MainLooper.runUntil(() -> ad.getChildCount() > 0 && ad.getHeight() > 0);
        assertEquals(before, impressions("2"));

        MainLooper.runUntil(() -> {
            ad.requestRectangleOnScreen(new Rect(0, 0, ad.getWidth(), ad.getHeight()), true); // scrolls to it
            return Start.texts(ad).contains("今季の新作が揃いました") && impressions("2") == before + 1;
        });

        ad.findViewById(R.id.cpc_ad_card).performClick();
        final Intent page = shadowOf(set).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://www.fashion.example/special/autumn/", page.getStringExtra("URL"));
    }
}
