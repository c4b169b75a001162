/*
 * Robolectric tests that open ItemDetailActivity the way an item card does, through
 * IntentController, and check what it loads from StubServer and where its buttons lead. open()
 * first clears the item from MemCache and then waits for the title, because the detail fills in
 * only after its request returns. Screens records each opened activity so @After can close them.
 * Server state is read back with plain ApiRequest calls or a Retrofit service, and
 * MainLooper.runUntil polls until a like, an unlike or a collection change shows up there. One
 * test posts a LoadSimilarItemListEvent on the app's bus to drive the similar-items section past
 * what the data holds.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.EditorTemplateListActivity;
import jp.daldalor.iqon.events.LoadSimilarItemListEvent;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.MemCache;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.Item;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An item opened from an item card: what the stand-in server holds about it (similar items, sets
 * and asks using it), its buy link, brand and the set editor; without an area the user is asked
 * to set one, with one the brand's stores nearby show; a like and unlike that reach the server,
 * the like leading to adding the item to a collection; a guest from a link who taps a user action.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemDetailActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * This keeps the activities this class opens, so closeScreens can end each one after its test.
     */
    private final Screens screens = new Screens();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void closeScreens() throws Exception {
        // This runs after every test, so screens from one test are closed before the next begins.
        this.screens.closeAll();
    }

    private ItemDetailActivity open(final String itemId) throws Exception {
        // another test's user may have left the item in the app's memory cache
        MemCache.removeItem(itemId);
        // A bare FragmentActivity hosts the card's call, so the intent it starts can be read from
        // its shadow.
        final Activity cell = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // "item_list" is passed as the origin that the card reports.
        new IntentController(cell).intentToItemDetail(itemId, "item_list");
        final ItemDetailActivity detail = this.screens.open(ItemDetailActivity.class, shadowOf(cell).getNextStartedActivity()).get();
        final TextView title = detail.findViewById(R.id.title);
        // A non-empty title marks that the item request has returned and the screen is filled.
        MainLooper.runUntil(() -> title.getText().length() > 0);
        return detail;
    }

    /**
     * This queries the item with like_user_id set, and is_like equal to 1 means this user's like
     * is stored.
     */
    private static boolean isLiked(final UserSession session, final String itemId) {
        final ApiRequest request = new ApiRequest();
        request.setPath("item/" + itemId);
        request.setParam("like_user_id", session.getUserId());
        request.execute();
        return request.getJSONResponse().optJSONArray("results").optJSONObject(0).optInt("is_like") == 1;
    }

    private static boolean inCollection(final ItemService items, final UserSession session) {
        try {
            // This returns true once listCollectionbyUser with "1002", the user's id and 1 comes
            // back with any results.
            return items.listCollectionbyUser("1002", session.getUserId(), 1).execute().body().results != null;
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so the polling lambda can call this without a
            // throws clause.
            throw new AssertionError(e);
        }
    }

    private static String text(final Activity activity, final int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theItemShowsWhatTheServerHoldsAndLeadsOn() throws Exception {
        Users.signUp(this.context);
        final ItemDetailActivity detail = open("1009");
        final ViewGroup similar = detail.findViewById(R.id.similar_item_layout);
        final ViewGroup usedSets = detail.findViewById(R.id.used_sets_layout);
        final ViewGroup asks = detail.findViewById(R.id.used_ask_container);
        // Similar items, sets and asks load separately, so the wait covers all three before any
        // check.
        MainLooper.runUntil(() -> similar.getChildCount() > 0 && usedSets.getChildCount() > 0 && asks.getChildCount() > 0);
        assertEquals("黒ワイドパンツ", detail.getSupportActionBar().getTitle().toString());
        assertEquals("Aster", text(detail, R.id.brand_name));
        // The price is shown with the yen sign and a thousands separator.
        assertEquals("¥32,590", text(detail, R.id.price_text));
        // The first row of the similar-items section holds two items.
        assertEquals(2, ((ViewGroup) similar.getChildAt(0)).getChildCount());

        detail.findViewById(R.id.item_ec_site_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // The buy button opens the shop's page for this item with ACTION_VIEW.
        assertTrue(buy.getDataString().startsWith("https://www.shop.example/item/1009/"));

        detail.findViewById(R.id.brand_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the brand starts the brand screen with the brand's id, 5, in the "ID" extra.
        assertEquals("5", shadowOf(detail).getNextStartedActivity().getStringExtra("ID"));

        detail.findViewById(R.id.item_detail_editor_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditorTemplateListActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutAnAreaTheItemAsksForOneAndWithOneShowsTheBrandsStoresNearby() throws Exception {
        final UserSession session = Users.signUp(this.context);
        final ItemDetailActivity detail = open("1009");
        // A newly signed-up user has no area set, so the detail shows the prompt to set one.
        MainLooper.runUntil(() -> detail.findViewById(R.id.input_spot_layout).isShown());
        detail.findViewById(R.id.input_spot_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent area = shadowOf(detail).getNextStartedActivity();
        assertEquals(AreaPrefectureSelectActivity.class.getName(), area.getComponent().getClassName());
        // ITEM_ID carries the item on to the area screen.
        assertEquals("1009", area.getStringExtra("ITEM_ID"));

        // the area as the area screen sets it: Osaka
        final ApiRequest spot = Users.request(session, "www.fashion-app.example", "api/v2/user/update/");
        spot.setParam("user_id", session.getUserId());
        spot.setParam("push_weather_spot", "62078");
        spot.executePost();
        // The detail is opened afresh so that it loads with the user's new area.
        final ItemDetailActivity again = open("1009");
        final ViewGroup stores = again.findViewById(R.id.nearly_store_container);
        MainLooper.runUntil(() -> stores.getChildCount() > 0);
        // The first nearby store is the brand's branch in the area.
        assertEquals("Aster 梅田店", ((TextView) stores.getChildAt(0).findViewById(R.id.shop_name)).getText().toString());
        stores.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent store = shadowOf(again).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), store.getComponent().getClassName());
        // A store row opens StoreDetailActivity with that store's id in "ID".
        assertEquals("7", store.getStringExtra("ID"));
    }

    @Test
    public void aLikeReachesTheServerAndTheItemGoesIntoACollection() throws Exception {
        final UserSession session = Users.signUp(this.context);
        // A collection is created before the item opens, so the selection dialog has one to offer.
        new RetrofitApiClient.Builder().schema("https").sessionKey(session.getSessionKey()).build()
                .createService(CollectionService.class).create("通勤用").execute();
        final ItemDetailActivity detail = open("1002");
        // The count is read before the tap, so that both the rise and the return can be checked.
        final int likes = Integer.parseInt(text(detail, R.id.like_count));

        detail.findViewById(R.id.like_button).performClick();
        // The collection-select button appears only after a like.
        MainLooper.runUntil(() -> detail.findViewById(R.id.simple_collection_select_button).isShown());
        // The count on screen is already one higher; the server's copy is polled separately on the
        // next line.
        assertEquals(String.valueOf(likes + 1), text(detail, R.id.like_count));
        MainLooper.runUntil(() -> isLiked(session, "1002"));

        detail.findViewById(R.id.simple_collection_select_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final CollectionSelectDialogFragment dialog = (CollectionSelectDialogFragment)
                detail.getSupportFragmentManager().findFragmentByTag("collection_select");
        final RecyclerView collections = dialog.getDialog().findViewById(R.id.recycler_view);
        // The test waits until the list shows two rows and then taps the second.
        MainLooper.runUntil(() -> collections.getChildCount() == 2);
        collections.getChildAt(1).performClick();
        // This client parses bodies with Gson into typed results, which inCollection reads.
        final ItemService items = new RetrofitApiClient.Builder().withGson().build().createService(ItemService.class);
        MainLooper.runUntil(() -> inCollection(items, session));
        // Closing the dialog makes the detail list the chosen collection under the item.
        dialog.getDialog().findViewById(R.id.dialog_button).performClick();
        final ViewGroup selected = detail.findViewById(R.id.collection_selected_list_container);
        MainLooper.runUntil(() -> selected.getChildCount() == 1);
        assertTrue(detail.findViewById(R.id.selected_collection_layout).isShown());

        // A second tap takes the like back; the count must return to its value before the first
        // tap.
        detail.findViewById(R.id.like_button).performClick();
        MainLooper.runUntil(() -> !isLiked(session, "1002"));
        assertEquals(String.valueOf(likes), text(detail, R.id.like_count));
    }

    /** A premium user goes on to all the similar items, any other user to the purchase. */
    @Test
    public void allSimilarItemsArePremiums() throws Exception {
        Users.signUp(this.context);
        final ItemDetailActivity free = withManySimilarItems(open("1009"));
        // A free user sees the purchase button, and tapping the label starts an activity for
        // result with request code 777.
        assertTrue(free.findViewById(R.id.purchase_premium_button).isShown());
        free.findViewById(R.id.similar_item_label).performClick();
        assertEquals(777, shadowOf(free).getNextStartedActivityForResult().requestCode);

        // A new user is signed up and buys premium before the same item is opened again.
        Users.buyPremium(Users.signUp(this.context));
        final ItemDetailActivity premium = withManySimilarItems(open("1009"));
        // For a premium user the button is not in the view tree at all, so findViewById returns
        // null.
        assertNull(premium.findViewById(R.id.purchase_premium_button));
        premium.findViewById(R.id.similar_item_label).performClick();
        final Intent all = shadowOf(premium).getNextStartedActivity();
        assertEquals(ItemGridActivity.class.getName(), all.getComponent().getClassName());
        // ItemGridActivity.ID carries the item whose similar items are listed.
        assertEquals("1009", all.getStringExtra(ItemGridActivity.ID));
    }

    /**
     * Once the detail has its similar items, tells it of more than it shows, as Item's similar-item
     * task would: no item of the stand-in data has that many.
     */
    private static ItemDetailActivity withManySimilarItems(final ItemDetailActivity detail) throws Exception {
        final ViewGroup similar = detail.findViewById(R.id.similar_item_layout);
        // The test waits for the detail's own similar items first, so the event posted below
        // arrives after that load.
        MainLooper.runUntil(() -> similar.getChildCount() > 0);
        final ApiRequest request = new ApiRequest();
        // Brand 5's items from the server become the event's list of similar items.
        request.setPath("/item");
        request.setParam("brand", "5");
        request.execute();
        final List<Item> items = new ArrayList<>();
        for (int i = 0; i < request.getJSONResponse().getJSONArray("results").length(); i++) {
            items.add(new Item(request.getJSONResponse().getJSONArray("results").getJSONObject(i)));
        }
        final LoadSimilarItemListEvent event = new LoadSimilarItemListEvent();
        event.setSuccess(true);
        event.setItemId("1009");
        // The count of 12 is set above the number of items passed in.
        event.setCount(12);
        event.setSimilarItemList(items);
        // Posting on the app's bus reaches the detail, and idling lets it handle the event before
        // this returns.
        BusHolder.get().post(event);
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void aGuestFromALinkIsAskedToRegister() throws Exception {
        // No user signs up in this test, so the detail is opened by a guest following the link.
        final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://item.fashion.example/item/1003/"));
        final ItemDetailActivity detail = this.screens.open(ItemDetailActivity.class, link).get();
        final TextView title = detail.findViewById(R.id.title);
        MainLooper.runUntil(() -> title.getText().length() > 0);
        assertEquals("ピンクニット", title.getText().toString());

        detail.findViewById(R.id.like_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A like tap by a guest shows the registration dialog instead of sending a like.
        assertTrue(detail.getSupportFragmentManager().findFragmentByTag("dialog_guest_user").isAdded());
    }
}
