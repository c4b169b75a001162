/*
 * Walks a brand's store hierarchy through three screens, each built from the intent a cell click
 * started: divisions, then a prefecture's spots, then a spot's stores. `click` performs the click,
 * runs the main looper and returns the next started intent. Cells appear only after each screen
 * loads, so every screen first waits for its expected child count. A second test opens a brand
 * with no stores and waits for the empty message.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A brand's stores from the brand's "all stores" link: its divisions with their prefectures; a
 * prefecture with one store opens that store, one with several lists its spots, and a spot lists
 * its stores. A brand with no store says so.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandStoreListByDivActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Reads the text of a `TextView` inside a cell by its id.
     */
    private static String text(final View cell, final int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click started nothing, so callers that read extras from it would fail
     * with a `NullPointerException`.
     */
    private static Intent click(final Activity activity, final View cell) {
        cell.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void aBrandsStoresByDivisionPrefectureAndSpot() throws Exception {
        final BrandStoreListByDivActivity divisions = Robolectric.buildActivity(BrandStoreListByDivActivity.class,
                new Intent(this.context, BrandStoreListByDivActivity.class).putExtra("BRAND_ID", "1")).setup().get();
        final ViewGroup cards = divisions.findViewById(R.id.division_container);
        // Waits for both division cards; the first is expected to be the Kanto card.
        MainLooper.runUntil(() -> cards.getChildCount() == 2);
        assertEquals("関東", text(cards.getChildAt(0), R.id.division_name));
        final View tokyo = ((ViewGroup) cards.getChildAt(0).findViewById(R.id.store_list_container)).getChildAt(0);
        assertEquals("東京都", text(tokyo, R.id.name));
        // The prefecture cell shows its store count in parentheses, here "(3)".
        assertEquals("(3)", text(tokyo, R.id.count));
        final View osaka = ((ViewGroup) cards.getChildAt(1).findViewById(R.id.store_list_container)).getChildAt(0);
        // The first prefecture of the second division has a single store, so its click goes
        // straight to `StoreDetailActivity` with store id "3".
        final Intent store = click(divisions, osaka);
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("3", store.getStringExtra("ID"));

        final BrandStoreListByPrefActivity spots = Robolectric.buildActivity(BrandStoreListByPrefActivity.class,
                click(divisions, tokyo)).setup().get();
        final ViewGroup spotCells = spots.findViewById(R.id.store_list_container);
        MainLooper.runUntil(() -> spotCells.getChildCount() == 2);
        // The prefecture screen's title is built from the prefecture's name.
        assertEquals("東京都の店舗", spots.getSupportActionBar().getTitle().toString());
        assertEquals("渋谷", text(spotCells.getChildAt(0), R.id.name));
        // The first spot is expected to hold 2 stores.
        assertEquals("(2)", text(spotCells.getChildAt(0), R.id.count));

        final BrandStoreListBySpotActivity shibuya = Robolectric.buildActivity(BrandStoreListBySpotActivity.class,
                click(spots, spotCells.getChildAt(0))).setup().get();
        final ViewGroup storeCells = shibuya.findViewById(R.id.store_list_container);
        // Waits for the spot's two stores before checking their names in order.
        MainLooper.runUntil(() -> storeCells.getChildCount() == 2);
        assertEquals("渋谷の店舗", shibuya.getSupportActionBar().getTitle().toString());
        assertEquals("Zelva 渋谷店", text(storeCells.getChildAt(0), R.id.name));
        assertEquals("Zelva 原宿店", text(storeCells.getChildAt(1), R.id.name));
        // The second store in the spot opens store id "8".
        assertEquals("8", click(shibuya, storeCells.getChildAt(1)).getStringExtra("ID"));
    }

    @Test
    public void aBrandWithNoStoreSaysSo() throws Exception {
        // Brand "4" has no stores.
        final BrandStoreListByDivActivity divisions = Robolectric.buildActivity(BrandStoreListByDivActivity.class,
                new Intent(this.context, BrandStoreListByDivActivity.class).putExtra("BRAND_ID", "4")).setup().get();
        final View empty = divisions.findViewById(R.id.store_empty_message);
        // The test passes once the empty-store message becomes VISIBLE.
        MainLooper.runUntil(() -> empty.getVisibility() == View.VISIBLE);
    }
}
