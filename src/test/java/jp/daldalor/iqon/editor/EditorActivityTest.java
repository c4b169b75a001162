/*
 * Drives EditorActivity through Robolectric against the stub server. It provides static helpers
 * that other editor tests reuse: open waits for the loading mask, search taps a category and waits
 * for results, results, rows and ids read the search grid's adapter, and tap clicks a view by its
 * text. The tests place two searched items on the canvas, work the canvas menu on them, delete one
 * and reopen from device data; narrow the search by brand, keyword and likes; and check that the
 * popularity sort opens the subscription screen for a free user but reorders results for a premium
 * one.
 */
package jp.daldalor.iqon.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.IabSubscriptionActivity;
import jp.daldalor.iqon.ItemSearchFilterContainerActivity;
import jp.daldalor.iqon.MainLooper;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.Users;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.adapter.EditorSearchGridAdapter;
import jp.daldalor.iqon.editor.api.EditorService;
import jp.daldalor.iqon.editor.data.ItemListData;
import jp.daldalor.iqon.libs.RetrofitApiClient;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The free editor: items found through its search are placed on the canvas, fitted, flopped,
 * ordered and removed, and the canvas is kept on the device for the next start; the search narrows
 * by filter, keyword and liked items (a long press likes one), and sorts by popularity for premium
 * users only.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

    /**
     * Users.signUp and the editor both use this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The editor as the template list's "blank" cell opens it, once its premium check has answered. */
    static EditorActivity open(final Intent intent) throws Exception {
        // setup runs the activity to resumed, then the main looper is run until the loading mask
        // is gone, so callers get an editor that can be used.
        final EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, intent).setup().get();
        MainLooper.runUntil(() -> editor.findViewById(R.id.editor_loading_mask).getVisibility() == View.GONE);
        return editor;
    }

    /** Taps a category button of the bottom bar and waits for the search's first results. */
    static RecyclerView search(final Activity editor, final String category) throws Exception {
        // The category button is found by its tag inside the bottom bar. Idling the looper runs
        // the click's posted work before waiting for results.
        editor.findViewById(R.id.category_default_buttons_layout).findViewWithTag(category).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return results(editor);
    }

    static RecyclerView results(final Activity editor) throws Exception {
        final RecyclerView grid = editor.findViewById(R.id.item_search).findViewById(R.id.recycler_view);
        // Waits until the adapter holds item rows, the grid has children and no layout is pending,
        // so getChildAt returns laid-out result views.
        MainLooper.runUntil(() -> !ids(grid).isEmpty() && grid.getChildCount() > 0 && !grid.isLayoutRequested());
        return grid;
    }

    static List<ItemListData> rows(final RecyclerView grid) {
        final List<ItemListData> rows = new ArrayList<>();
        if (grid.getAdapter() != null) {
            // Only ItemListData rows are kept from the adapter's objects. With no adapter yet the
            // list is empty, which keeps results' wait loop going.
            for (final Object row : ((EditorSearchGridAdapter) grid.getAdapter()).getObjects()) {
                if (row instanceof ItemListData) {
                    rows.add((ItemListData) row);
                }
            }
        }
        return rows;
    }

    static List<String> ids(final RecyclerView grid) {
        final List<String> ids = new ArrayList<>();
        for (final ItemListData row : rows(grid)) {
            // Ids come out in adapter order, so index 0 is the first result shown.
            ids.add(row.itemId);
        }
        return ids;
    }

    /** Taps the view showing a text (buttons the layouts wire by android:onClick). */
    static void tap(final Activity activity, final String text) {
        final ArrayList<View> views = new ArrayList<>();
        // Clicks the first view whose text contains the string. If no view matches, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.get(0).performClick();
    }

    /**
     * Lists canvas item ids in the canvas's list order, which the front and back buttons change.
     */
    private static List<String> canvas(final EditorActivity editor) {
        final List<String> ids = new ArrayList<>();
        for (final EditorItem item : editor.canvasView.items) {
            ids.add(item.itemId);
        }
        return ids;
    }

    @Test
    public void pickedItemsArePlacedFittedFloppedOrderedRemovedAndKeptOnTheDevice() throws Exception {
        Users.signUp(this.context);
        // use_local_data false starts the editor without the canvas kept on the device.
        final EditorActivity editor = open(new Intent(this.context, EditorActivity.class).putExtra("use_local_data", false));

        RecyclerView grid = search(editor, "10");
        final String top = ids(grid).get(0);
        // Tapping the first result places it on the canvas, hides the search panel and shows the
        // canvas menu mask.
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, editor.findViewById(R.id.item_search).getVisibility());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_canvas_menu_button_mask).getVisibility());
        // Taps the sub-category tagged "98" in category 10's bar before searching category "0" for
        // the second item.
        editor.findViewById(R.id.sub_category_buttons10).findViewWithTag("98").performClick();
        grid = search(editor, "0");
        final String second = ids(grid).get(1);
        grid.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits until both items' originalBitmap has left the ALPHA_8 config, so the menu actions
        // below work on the loaded images.
        MainLooper.runUntil(() -> editor.canvasView.items.get(0).originalBitmap.getConfig() != Bitmap.Config.ALPHA_8
                && editor.canvasView.items.get(1).originalBitmap.getConfig() != Bitmap.Config.ALPHA_8);
        // Items sit in the order they were placed, and with two on the canvas the menu mask hides.
        assertEquals(Arrays.asList(top, second), canvas(editor));
        assertEquals(View.GONE, editor.findViewById(R.id.editor_canvas_menu_button_mask).getVisibility());

        // Reverse flips the last placed item horizontally, so its matrix's x scale becomes exactly
        // -1.
        editor.findViewById(R.id.editor_canvas_reverse_layout).performClick();
        final float[] values = new float[9];
        editor.canvasView.items.get(1).getMatrix().getValues(values);
        assertEquals(-1f, values[Matrix.MSCALE_X], 0f);
        // Back moves that item to the start of the list and front moves it to the end again.
        editor.findViewById(R.id.editor_canvas_back_layout).performClick();
        assertEquals(Arrays.asList(second, top), canvas(editor));
        editor.findViewById(R.id.editor_canvas_front_layout).performClick();
        assertEquals(Arrays.asList(top, second), canvas(editor));
        tap(editor, "フィット");
        final RectF union = new RectF();
        for (final EditorItem item : editor.canvasView.items) {
            union.union(item.getRect());
        }
        // After fitting, the larger side of the union of all item rects equals the canvas width
        // minus 10, within 1 pixel. On a 480-wide canvas that is 470.
        assertEquals(editor.canvasView.getWidth() - 10, Math.max(union.width(), union.height()), 1f);

        // Delete removes the second item. With one item left the menu mask shows again.
        tap(editor, "削除");
        assertEquals(Arrays.asList(top), canvas(editor));
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_canvas_menu_button_mask).getVisibility());

        // use_local_data true restores the canvas that was kept, leaving only the first item.
        final EditorActivity again = open(new Intent(this.context, EditorActivity.class).putExtra("use_local_data", true));
        assertEquals(Arrays.asList(top), canvas(again));
    }

    @Test
    public void theSearchNarrowsByFilterKeywordAndLikedItems() throws Exception {
        final UserSession user = Users.signUp(this.context);
        final EditorActivity editor = open(new Intent(this.context, EditorActivity.class));
        search(editor, "0");
        final View panel = editor.findViewById(R.id.item_search);

        final Spinner filters = panel.findViewById(R.id.editor_item_search_result_filter_spinner);
        // The spinner's first drop-down row starts the filter screen in BRAND mode for a result.
        filters.getAdapter().getDropDownView(0, null, filters).performClick();
        final ShadowActivity.IntentForResult brand = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(ItemSearchFilterContainerActivity.class.getName(), brand.intent.getComponent().getClassName());
        assertEquals("BRAND", brand.intent.getStringExtra("MODE"));
        // The filter screen is built from that intent, its first brand is tapped, and its result
        // intent is handed back to the editor as if the screen had returned.
        final ItemSearchFilterContainerActivity brands = Robolectric.buildActivity(ItemSearchFilterContainerActivity.class,
                brand.intent).setup().get();
        final RecyclerView list = brands.findViewById(R.id.recycler_view);
        MainLooper.runUntil(() -> list.getChildCount() > 0);
        final String name = ((TextView) list.getChildAt(0).findViewById(R.id.brand_name)).getText().toString();
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).receiveResult(brand.intent, Activity.RESULT_OK, shadowOf(brands).getResultIntent());
        // The chosen brand name shows on the panel, and every result row carries it.
        assertEquals(name, ((TextView) panel.findViewById(R.id.editor_item_search_filter_brand_selected)).getText().toString());
        for (final ItemListData item : rows(results(editor))) {
            assertEquals(name, item.brandName);
        }

        // Cancelling the brand filter searches again, and results waits for that search before the
        // keyword form is opened.
        panel.findViewById(R.id.editor_item_search_filter_brand_cancel).performClick();
        results(editor);
        panel.findViewById(R.id.editor_item_search_search_keyword_form_dummy).performClick();
        final ShadowActivity.IntentForResult keyword = shadowOf(editor).getNextStartedActivityForResult();
        // The keyword screen's result is faked with an intent carrying "keyword". The form then
        // shows it and every title contains it.
        shadowOf(editor).receiveResult(keyword.intent, Activity.RESULT_OK, new Intent().putExtra("keyword", "スカート"));
        assertEquals("スカート", ((TextView) panel.findViewById(R.id.search_keyword_form)).getText().toString());
        for (final ItemListData item : rows(results(editor))) {
            assertTrue(item.title.contains("スカート"));
        }

        panel.findViewById(R.id.search_clear).performClick();
        final RecyclerView grid = results(editor);
        final String liked = ids(grid).get(0);
        // A long press likes the first result. The like is checked on the server because it
        // completes in the background.
        grid.getChildAt(0).performLongClick();
        final EditorService service = new RetrofitApiClient.Builder().build().createService(EditorService.class);
        MainLooper.runUntil(() -> {
            try {
                // Polls the user's first page of liked items until the body contains the id
                // written as a JSON number. An IOException becomes an AssertionError so the wait
                // fails instead of looping.
                return service.listLikeItem(user.getUserId(), 1, null, null, null, null, null, null, null, null, null)
                        .execute().body().toString().contains("\"item_id\":" + liked);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        panel.findViewById(R.id.editor_item_search_result_order_by_like_layout).performClick();
        // Ordering by likes leaves exactly the one liked item.
        assertEquals(Arrays.asList(liked), ids(results(editor)));
    }

    @Test
    public void thePopularitySortIsForPremiumUsersOnly() throws Exception {
        Users.signUp(this.context);
        EditorActivity editor = open(new Intent(this.context, EditorActivity.class));
        search(editor, "0");
        // For a user without premium, the popularity sort starts IabSubscriptionActivity for a
        // result.
        editor.findViewById(R.id.editor_item_search_result_order_by_popularity_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IabSubscriptionActivity.class.getName(),
                shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // A fresh sign-up marked premium, with a new editor, gets the sort instead: its overlay
        // shows and the ids differ from the newest-first order.
        Users.buyPremium(Users.signUp(this.context));
        editor = open(new Intent(this.context, EditorActivity.class));
        final List<String> newest = ids(search(editor, "0"));
        editor.findViewById(R.id.editor_item_search_result_order_by_popularity_layout).performClick();
        final RecyclerView grid = results(editor);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_item_search_result_order_by_popularity_layout_overlay).getVisibility());
        assertTrue(!newest.equals(ids(grid)));
    }
}
