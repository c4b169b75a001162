/*
 * Robolectric tests that start ItemGridActivity through its static starters from a bare caller,
 * then open the started intent through Screens and wait for the loading view to hide. items()
 * reads the adapter's backing list and keeps only the Item rows. Likes are made and checked
 * against StubServer with ApiRequest. The feed test builds a Feedback from JSON to get the intent
 * the activity feed would start. The last test calls onRefresh between create and start, to check
 * that items are not added twice when the first page and the refresh both load.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.adapters.ItemGridAdapter;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.models.Feedback;
import jp.daldalor.iqon.models.Item;

import org.json.JSONObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The item lists as their callers open them, with what the stand-in server holds: a user's liked
 * items, where a card's like button takes the like back, an item's similar items, and a liked
 * brand's new ones from the activity feed's summary.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemGridActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private final Screens screens = new Screens();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void closeScreens() throws Exception {
        this.screens.closeAll();
    }

    /**
     * This opens the intent the caller last started; a hidden loading view means the first page
     * has been handled.
     */
    private ItemGridActivity open(final Activity caller) throws Exception {
        final ItemGridActivity grid = this.screens.open(ItemGridActivity.class, shadowOf(caller).getNextStartedActivity()).get();
        MainLooper.runUntil(() -> !grid.findViewById(R.id.loading).isShown());
        return grid;
    }

    private static List<Item> items(final ItemGridActivity grid) {
        final List<Item> items = new ArrayList<>();
        // The adapter's list can hold other row types, and any row that is not an Item is skipped.
        for (final Object row : ((ItemGridAdapter) ((RecyclerView) grid.findViewById(R.id.recycler_view)).getAdapter()).getObjects()) {
            if (row instanceof Item) {
                items.add((Item) row);
            }
        }
        return items;
    }

    /**
     * This returns false once the user's liked-items list comes back without results, which the
     * test waits for after taking the like back.
     */
    private static boolean likesAny(final UserSession session) {
        final ApiRequest request = new ApiRequest();
        request.setPath("/v2/user/" + session.getUserId() + "/item/my");
        request.execute();
        return request.getJSONResponse().optJSONArray("results") != null;
    }

    @Test
    public void aUsersLikedItemsAreListedAndACardsLikeButtonTakesALikeBack() throws Exception {
        final UserSession session = Users.signUp(this.context);
        // Item 1006 is liked for the new user before the grid opens, so the list holds exactly
        // that item.
        final ApiRequest like = Users.request(session, "www.fashion-app.example", "/api/v2/item/like");
        like.setParam("user_id", session.getUserId());
        like.setParam("item_id", "1006");
        like.execute();
        final Activity profile = Robolectric.setupActivity(Activity.class);

        // The starter puts the user's id into the intent, and open() reads that intent from the
        // caller.
        ItemGridActivity.startUserLike(profile, session.getUserId());
        final ItemGridActivity grid = open(profile);
        assertEquals("1006", items(grid).get(0).getItemId());
        assertEquals(1, items(grid).size());

        final RecyclerView list = grid.findViewById(R.id.recycler_view);
        MainLooper.runUntil(() -> list.getChildCount() == 1);
        final TextView count = list.getChildAt(0).findViewById(R.id.like_count);
        // This reuses HomeActivityTest's check that the like count does not overlap its icon.
        HomeActivityTest.assertLikeCountClearOfIcon(list.getChildAt(0));
        final int before = Integer.parseInt(count.getText().toString());
        list.getChildAt(0).findViewById(R.id.like_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The test waits for the server to drop the like; the card should then show one less.
        MainLooper.runUntil(() -> !likesAny(session));
        assertEquals(String.valueOf(before - 1), count.getText().toString());
    }

    @Test
    public void anItemsSimilarItemsAndFromTheActivityFeedALikedBrandsNewItemsAreListed() throws Exception {
        Users.signUp(this.context);
        final Activity caller = Robolectric.setupActivity(Activity.class);

        ItemGridActivity.startSimilar(caller, "1001", false);
        final ItemGridActivity similar = open(caller);
        final List<String> ids = new ArrayList<>();
        for (final Item item : items(similar)) {
            ids.add(item.getItemId());
        }
        // These are item 1001's similar items, in the server's order.
        assertEquals(Arrays.asList("1017", "1033"), ids);
        assertEquals(this.context.getString(R.string.similar_item), similar.getSupportActionBar().getTitle().toString());

        // a row of the activity feed telling of new items of a liked brand
        final Feedback news = new Feedback(new JSONObject("{\"feedback_id\": 90, \"event_type\": 22, \"update_time\": 1500014400,"
                + " \"event_value\": {\"message\": \"new\", \"time\": \"2017/07/14 15:40\", \"item_info\": {\"item_id\": \"1002\"},"
                + " \"brand_ids\": [\"1\"], \"item_update_time\": \"2017-06-02\"}}"));
        // getFeedbackBaseIntent supplies the intent that tapping this feed row would start.
        final LikeBrandItemSummaryActivity summary = this.screens.open(LikeBrandItemSummaryActivity.class,
                news.getActionIntent(this.context).getFeedbackBaseIntent()).get();
        final RecyclerView brands = summary.findViewById(R.id.recycler_view);
        MainLooper.runUntil(() -> brands.getChildCount() == 1);
        // The liked brand's row shows three item thumbnails.
        assertEquals(3, ((ViewGroup) brands.getChildAt(0).findViewById(R.id.item_container)).getChildCount());
        // Tapping the brand name starts the grid for that brand's new items, which open(summary)
        // then reads.
        brands.getChildAt(0).findViewById(R.id.brand_name_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final List<Item> brandNew = items(open(summary));
        // There are four new items, and each must belong to brand 1.
        assertEquals(4, brandNew.size());
        for (final Item item : brandNew) {
            assertEquals("1", item.getBrandId());
        }
    }

    @Test
    public void aRefreshWhileTheFirstPageLoadsListsEachItemOnce() throws Exception {
        Users.signUp(this.context);
        final Activity caller = Robolectric.setupActivity(Activity.class);

        ItemGridActivity.startSimilar(caller, "1001", false);
        final ActivityController<ItemGridActivity> controller =
                Robolectric.buildActivity(ItemGridActivity.class, shadowOf(caller).getNextStartedActivity()).create();
        final ItemGridActivity similar = controller.get();
        // pulled down before the first page has come
        similar.onRefresh();
        controller.start().resume().visible();
        // The test waits until at least the two similar items are listed.
        MainLooper.runUntil(() -> items(similar).size() >= 2);
        // the answer to the first request, had it not been dropped, would come by now
        Thread.sleep(1000);
        // Idling delivers any late answer before the ids are read.
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> ids = new ArrayList<>();
        for (final Item item : items(similar)) {
            ids.add(item.getItemId());
        }
        // Pending AsyncTasks are allowed to finish before the activity is torn down.
        MainLooper.awaitAsyncTasks();
        controller.pause().stop().destroy();
        // Exactly these two ids, once each, show that the refresh did not add the first page a
        // second time.
        assertEquals(Arrays.asList("1017", "1033"), ids);
    }
}
