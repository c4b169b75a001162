/*
 * open builds StoreDetailActivity with the store id in its "ID" extra and waits until the scroll
 * container turns visible, which marks the loaded store. click taps a view, idles the main looper
 * and returns the intent the activity started, or null. The text helpers read a TextView by id.
 * The like test checks the count shown at once, then polls the server's liked-store list through a
 * Retrofit UserService. The last two tests cover a store-news Feedback's intent and a load
 * interrupted by stop and restart.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;

import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.fragments.GuestUserDialogFragment;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.Feedback;
import jp.daldalor.iqon.ui.StoreContentsFeedCellArticleView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A store as the store lists open it: its brand, name, address, phone and posts from the stand-in
 * server and the map at its place; a like reaches the server's list of the user's liked stores;
 * the phone row dials, the address opens the maps app and a post its page. A guest's
 * like asks to register first. A store-news entry about several stores lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailActivityTest {

    /**
     * The application context, used for intents, sessions and strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static String text(final View view, final int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(final Activity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the tap starts nothing; callers assert on the intent they expect.
     */
    private static Intent click(final Activity activity, final View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private StoreDetailActivity open(final String storeId) throws Exception {
        final StoreDetailActivity store = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(this.context, StoreDetailActivity.class).putExtra("ID", storeId)).setup().get();
        // The container turns VISIBLE only once the store's data is shown, so it serves as the
        // loaded signal.
        final View loaded = store.findViewById(R.id.container_scroll_view);
        MainLooper.runUntil(() -> loaded.getVisibility() == View.VISIBLE);
        return store;
    }

    @Test
    public void aStoreShowsAndItsLikeReachesTheServer() throws Exception {
        // A direct API client lets the test read the like list from the server without opening
        // another screen.
        final UserService users = new RetrofitApiClient.Builder().build().createService(UserService.class);
        final UserSession session = Users.signUp(this.context);

        final StoreDetailActivity store = open("1");
        assertEquals("Zelva", text(store, R.id.store_detail_header_brand_name));
        assertEquals("Zelva 渋谷店", text(store, R.id.store_detail_header_store_name));
        assertEquals("東京都渋谷区道玄坂1-1\n渋谷ビル3F", text(store, R.id.address));
        // Store 1 has three posts on StubServer, one cell each.
        assertEquals(3, ((ViewGroup) store.findViewById(R.id.store_detail_contents_container)).getChildCount());
        assertEquals(View.VISIBLE, store.findViewById(R.id.store_detail_card_same_spot_store).getVisibility());
        assertTrue(store.getSupportFragmentManager().findFragmentById(R.id.map) instanceof SupportMapFragment);
        // The starting count is read rather than fixed, so the check holds for whatever count the
        // server reports.
        final int likes = Integer.parseInt(text(store, R.id.store_detail_like_count));

        click(store, store.findViewById(R.id.store_detail_like_button));
        // The count changes at once on the tap; whether the like reached the server is polled
        // separately below.
        assertEquals(String.valueOf(likes + 1), text(store, R.id.store_detail_like_count));
        MainLooper.runUntil(() -> {
            try {
                // Each poll repeats the request until the returned list contains the store's name.
                return users.listLikeStore(session.getUserId(), session.getUserId(), 1).execute().body().toString().contains("Zelva 渋谷店");
            } catch (Exception e) {
                // A failing call fails the test at once instead of polling until the wait gives
                // up.
                throw new AssertionError(e);
            }
        });
        final Intent dial = click(store, store.findViewById(R.id.tel_layout));
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0300000001", dial.getDataString());
        final Intent map = click(store, store.findViewById(R.id.address_layout));
        assertEquals("com.google.android.apps.maps", map.getComponent().getPackageName());
        // Only the geo prefix with the store's coordinates is checked.
        assertTrue(map.getDataString().startsWith("geo:35.658,139.701"));
        View news = store.findViewById(R.id.feed_article_title);
        assertEquals("夏の新作が入荷しました", ((TextView) news).getText().toString());
        // The title is nested inside the post's cell, and the click that opens the post is on the
        // cell. The loop walks up parents until it finds the StoreContentsFeedCellArticleView.
        while (!(news instanceof StoreContentsFeedCellArticleView)) {
            news = (View) news.getParent();
        }
        // The post's screen gets its page address in the "URL" extra.
        assertEquals("http://www.app.example/store/1/news/", click(store, news).getStringExtra("URL"));
    }

    @Test
    public void aGuestsLikeAsksToRegisterFirst() throws Exception {
        // No user is signed up in this test, so the screen is used as a guest.
        final StoreDetailActivity store = open("2");
        assertEquals(this.context.getString(R.string.store_detail_label_appeal_request), text(store, R.id.store_detail_like_appeal_text));

        final String likes = text(store, R.id.store_detail_like_count);

        click(store, store.findViewById(R.id.store_detail_like_button));
        assertTrue(store.getSupportFragmentManager().findFragmentByTag("dialog_guest_user") instanceof GuestUserDialogFragment);
        // A guest's tap must leave the count unchanged.
        assertEquals(likes, text(store, R.id.store_detail_like_count));
    }

    @Test
    public void aStoreNewsEntryAboutSeveralStoresListsThem() throws Exception {
        // event_type 40 with update_store_ids makes the Feedback's action intent open
        // StoreListByIdsActivity for those ids.
        final Feedback news = new Feedback(new JSONObject("{\"event_type\": 40, \"feedback_id\": 900, \"update_time\": 1500000000,"
                + " \"event_value\": {\"update_store_ids\": [\"2\", \"5\"], \"image\": \"http://img.example/store/2.png\","
                + " \"message\": \"店舗からのお知らせ\", \"time\": \"2017/07/14 11:40\"}}"));
        final Intent intent = news.getActionIntent(this.context).getFeedbackBaseIntent();
        final StoreListByIdsActivity stores = Robolectric.buildActivity(StoreListByIdsActivity.class, intent).setup().get();
        final ViewGroup cells = stores.findViewById(R.id.store_list_container);
        // Two ids in update_store_ids give two cells once both stores have loaded.
        MainLooper.runUntil(() -> cells.getChildCount() == 2);
        assertEquals("Zelva 新宿店", text(cells.getChildAt(0), R.id.shop_name));
        assertEquals("Urban Line", text(cells.getChildAt(1), R.id.shop_city));
        // The second cell opens store "5", so the list keeps the order of update_store_ids.
        final Intent store = click(stores, cells.getChildAt(1));
        assertNotNull(store);
        assertEquals("5", store.getStringExtra("ID"));
    }

    @Test
    public void aStoreLeftWhileItLoadsIsShownOnReturn() throws Exception {
        Users.signUp(this.context);
        final ActivityController<StoreDetailActivity> controller = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(this.context, StoreDetailActivity.class).putExtra("ID", "1")).setup();
        // Stopped right after setup, before the store's reply can be shown.
        controller.pause().stop();
        final long end = System.currentTimeMillis() + 1000;
        // One second of looper time lets the reply arrive while the activity is stopped.
        MainLooper.runUntil(() -> System.currentTimeMillis() > end);
        // After restart and resume, the store must still come to show even though its reply
        // arrived while the screen was stopped.
        controller.restart().resume();
        final View loaded = controller.get().findViewById(R.id.container_scroll_view);
        MainLooper.runUntil(() -> loaded.getVisibility() == View.VISIBLE);
    }
}
