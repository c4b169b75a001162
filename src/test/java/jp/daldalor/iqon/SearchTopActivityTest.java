/*
 * The tests run against the server started once per class. Most of them use a user newly signed up
 * through Users. Robolectric only records the activities a screen starts, so each test reads the
 * next started intent from the shadow and builds that screen itself, or hands a result back with
 * receiveResult. Views are found by their exact shown text (find, shows, tap), by id, or by tag.
 * Result lists are read from the grid adapter's Item rows, and answers from the server are awaited
 * with MainLooper.runUntil on a condition over the views. Conditions saved through
 * ItemSearchConditionsHelper are shared between the tests' own helper and the screens.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.adapters.ItemGridAdapter;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.ItemSearchConditionsHelper;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;
import jp.daldalor.iqon.ui.ItemPriceRangeSeekBar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The search top opened from Home's search icon and the item search it leads to: the categories
 * and results come from the stand-in server, each category of the grid opens its child categories
 * and then its items, the price sort reorders results, each filter screen the menu opens (brand,
 * category, colour, option) and the price bar narrow the count and then the results; a premium
 * user saves conditions that the search top shows and runs again, others are sent to the purchase
 * for saving and for the popular sort.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTopActivityTest {

    /**
     * The application context, so a helper built on it reads and writes the same saved conditions
     * the screens use.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * The adapter can hold rows that are not items, such as the extra row counted while the next
     * page loads, so only Item rows give ids, in adapter order.
     */
    private static List<String> itemIds(final Activity result) {
        final List<String> ids = new ArrayList<>();
        for (final Object row : ((ItemGridAdapter) ((RecyclerView) result.findViewById(R.id.recycler_view)).getAdapter()).getObjects()) {
            if (row instanceof Item) {
                ids.add(((Item) row).getItemId());
            }
        }
        return ids;
    }

    /** Whether the screen shows a view with exactly this text. */
    private static boolean shows(final Activity activity, final String text) {
        return find(activity, text) != null;
    }

    /** Taps the nearest view around this text that listens for clicks, as a user would. */
    private static void tap(final Activity activity, final String text) {
        // Walks up from the text's view through its parents until one has a click listener, since
        // the text is often inside a clickable row. The walk ends at the first parent that is not
        // a View, and the loop then falls through to fail.
        for (View view = find(activity, text); view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                // Lets the click's posted work run before the caller's next step.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("nothing to tap shows " + text);
    }

    /**
     * findViewsWithText with FIND_VIEWS_WITH_TEXT matches any text that contains the string,
     * ignoring case. The equals check below keeps only exact matches, so "トップス" does not pick
     * "トップスすべて", and isShown skips hidden copies.
     */
    private static View find(final Activity activity, final String text) {
        final ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (final View view : found) {
            if (view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    /**
     * Opens the search top from Home's search icon for a user who signs up anew (so no other test
     * can have made them premium) and, if asked, buys premium.
     */
    private ActivityController<SearchTopActivity> openSearchTop(final boolean premium) throws Exception {
        // Signing up anew gives every test a user whose premium state it sets itself.
        final UserSession user = Users.signUp(this.context);
        if (premium) {
            Users.buyPremium(user);
        }
        final ActivityController<SearchTopActivity> top = Robolectric.buildActivity(SearchTopActivity.class,
                new Intent(this.context, SearchTopActivity.class)).setup();
        // The grid is read only after this container has become visible.
        MainLooper.runUntil(() -> top.get().findViewById(R.id.search_top_container_layout).getVisibility() == View.VISIBLE);
        return top;
    }

    /** Opens the results of the search top's first category, "all". */
    private static ItemSearchResultActivity openAll(final SearchTopActivity top) throws Exception {
        ((TableRow) ((TableLayout) top.findViewById(R.id.table_layout)).getChildAt(0)).getChildAt(0).performClick();
        // The first cell's click only records the intent; the results screen is built from it and
        // made visible so its list lays out.
        final ItemSearchResultActivity result = Robolectric.buildActivity(ItemSearchResultActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().visible().get();
        // Twenty is the size of a full first page for "all", which later tests rely on.
        MainLooper.runUntil(() -> itemIds(result).size() == 20);
        return result;
    }

    /** Opens the filter screen behind a row of the filter menu, taps a choice and hands its result back. */
    private static void filter(final ItemSearchResultActivity result, final int row, final Class<? extends Activity> screen,
            final String... choices) throws Exception {
        // The menu row starts its filter screen for a result. That request's intent is both used
        // to build the screen and passed back at receiveResult, where it identifies which request
        // is being answered.
        result.findViewById(row).performClick();
        MainLooper.runUntil(() -> true);
        final ShadowActivity.IntentForResult started = shadowOf(result).getNextStartedActivityForResult();
        final Activity filter = Robolectric.buildActivity(screen, started.intent).setup().visible().get();
        for (final String choice : choices) {
            // A choice starting with "#" is a colour swatch found by its tag without the "#", so
            // "#e62432" looks for tag "e62432". Other choices are tapped by their text, in the
            // order given, as "トップス" then "トップスすべて".
            if (choice.startsWith("#")) {
                // a colour swatch, known by its colour code
                MainLooper.runUntil(() -> filter.getWindow().getDecorView().findViewWithTag(choice.substring(1)) != null);
                filter.getWindow().getDecorView().findViewWithTag(choice.substring(1)).performClick();
            } else {
                MainLooper.runUntil(() -> shows(filter, choice));
                tap(filter, choice);
            }
        }
        // Hands the filter screen's result intent back to the results screen as if it had finished
        // with RESULT_OK.
        shadowOf(result).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
    }

    @Test
    public void showsTheCategoriesAndOpensEachSearch() throws Exception {
        // A condition is saved before the screen opens, so the hidden layout below comes from the
        // user not being premium, not from an empty list.
        new ItemSearchConditionsHelper(this.context).addFirst(ItemSearchQuery.Builder().setKeyword("コート").getJSONString());
        final SearchTopActivity top = openSearchTop(false).get();
        // Nine cells, with "all" at index 0, so the first real category is index 1.
        final List<View> cells = cells(top);
        final List<String> names = new ArrayList<>();
        for (final View cell : cells) {
            names.add(((TextView) cell.findViewById(R.id.category_name)).getText().toString());
        }
        assertEquals(Arrays.asList("すべて", "トップス", "コート", "ジャケット", "ワンピース", "パンツ", "スカート", "靴", "バッグ"), names);
        // a saved condition shows for premium users only
        assertEquals(View.GONE, top.findViewById(R.id.item_search_conditions_layout).getVisibility());

        cells.get(1).performClick();
        assertEquals(ItemSearchChildCategoryActivity.class.getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        // entries and screens are parallel: clicking entries[i] must start screens[i]. Each
        // getNextStartedActivity consumes one recorded intent, so every click is checked against
        // its own screen.
        final int[] entries = {R.id.search_top_set, R.id.search_top_brand, R.id.search_top_stylist, R.id.search_top_ask, R.id.search_top_store, R.id.form_mask};
        final Class<?>[] screens = {SetsSearchSuggestListActivity.class, BrandSearchActivity.class, UserListActivity.class,
                AskSearchActivity.class, StoreSearchActivity.class, ItemSearchKeywordActivity.class};
        for (int i = 0; i < entries.length; i++) {
            top.findViewById(entries[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(screens[i].getName(), shadowOf(top).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** The cells of the search top's category grid, row by row. */
    private static List<View> cells(final SearchTopActivity top) {
        final List<View> cells = new ArrayList<>();
        final TableLayout table = top.findViewById(R.id.table_layout);
        for (int row = 0; row < table.getChildCount(); row++) {
            for (int i = 0; i < ((ViewGroup) table.getChildAt(row)).getChildCount(); i++) {
                cells.add(((ViewGroup) table.getChildAt(row)).getChildAt(i));
            }
        }
        return cells;
    }

    @Test
    public void eachCategoryOfTheGridOpensItsChildCategoriesAndItsItems() throws Exception {
        final SearchTopActivity top = openSearchTop(false).get();
        final List<View> cells = cells(top);
        // ids[i - 1] is the expected first-level category id of every item under cell i; cell 0
        // ("all") has no entry, hence the length check of ids plus one.
        final String[] ids = {"10", "11", "17", "12", "13", "14", "15", "16"};
        assertEquals(ids.length + 1, cells.size());
        for (int i = 1; i < cells.size(); i++) {
            final String name = ((TextView) cells.get(i).findViewById(R.id.category_name)).getText().toString();
            cells.get(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            final ItemSearchChildCategoryActivity child = Robolectric.buildActivity(ItemSearchChildCategoryActivity.class,
                    shadowOf(top).getNextStartedActivity()).setup().visible().get();
            // The child screen offers "<name>すべて" for the whole category, so for "コート" it taps
            // "コートすべて".
            tap(child, name + "すべて");
            final ItemSearchResultActivity result = Robolectric.buildActivity(ItemSearchResultActivity.class,
                    shadowOf(child).getNextStartedActivity()).setup().visible().get();
            MainLooper.runUntil(() -> !itemIds(result).isEmpty());
            for (final Object row : ((ItemGridAdapter) ((RecyclerView) result.findViewById(R.id.recycler_view)).getAdapter()).getObjects()) {
                if (row instanceof Item) {
                    // The category name is the failure message, so a failure names which cell gave
                    // the wrong items.
                    assertEquals(name, ids[i - 1], ((Item) row).getCategoryId1());
                }
            }
        }
    }

    @Test
    public void aKeywordsResultsAreSortedByPriceAndNarrowedByABrand() throws Exception {
        final SearchTopActivity top = openSearchTop(false).get();
        // The masked search form opens the keyword screen rather than taking typing itself.
        top.findViewById(R.id.form_mask).performClick();
        final ItemSearchKeywordActivity keyword = Robolectric.buildActivity(ItemSearchKeywordActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().get();
        final AutoCompleteTextView form = keyword.findViewById(R.id.search_edit_text);
        form.setText("パンツ");
        // Suggestions arrive from the server after the text changes, so the test waits for any
        // before checking the one at index 2.
        MainLooper.runUntil(() -> form.getAdapter().getCount() > 0);
        assertEquals("ワイドパンツ", form.getAdapter().getItem(2));
        // The done key starts the results screen for the typed keyword.
        keyword.onEditorAction(form, EditorInfo.IME_ACTION_DONE, null);

        final ItemSearchResultActivity result = Robolectric.buildActivity(ItemSearchResultActivity.class,
                shadowOf(keyword).getNextStartedActivity()).setup().visible().get();
        MainLooper.runUntil(() -> itemIds(result).size() == 6);
        ((Spinner) result.findViewById(R.id.item_search_result_order_by_price_spinner)).setSelection(1);
        // Spinner position 1 must reorder the same six results into exactly this id order.
        MainLooper.runUntil(() -> itemIds(result).equals(Arrays.asList("1008", "1024", "1025", "1009", "1040", "1041")));

        // Menu item 2 shows the filter panel, whose count starts at the current six results.
        shadowOf(result).clickMenuItem(2);
        final TextView count = result.findViewById(R.id.item_search_filter_result_count);
        MainLooper.runUntil(() -> "6件".equals(count.getText().toString()));
        // Choosing the brand only updates the count and the brand label; the list itself changes
        // only when the search runs below.
        filter(result, R.id.item_search_filter_brand_layout, ItemSearchFilterContainerActivity.class, "Zelva");
        MainLooper.runUntil(() -> "1件".equals(count.getText().toString()));
        assertEquals("Zelva", ((TextView) result.findViewById(R.id.item_search_filter_brand_condition)).getText().toString());

        result.findViewById(R.id.item_search_filter_execute_search).performClick();
        MainLooper.runUntil(() -> itemIds(result).equals(Arrays.asList("1025")));

        // a keyword from the toolbar's search runs at once; nothing found says so
        shadowOf(Looper.getMainLooper()).idle();
        // Menu item 1 opens the keyword screen for a result, prefilled with the current keyword.
        shadowOf(result).clickMenuItem(1);
        final ShadowActivity.IntentForResult typing = shadowOf(result).getNextStartedActivityForResult();
        final ItemSearchKeywordActivity again = Robolectric.buildActivity(ItemSearchKeywordActivity.class, typing.intent).setup().get();
        final EditText refine = again.findViewById(R.id.search_edit_text);
        assertEquals("パンツ", refine.getText().toString());
        refine.setText("ベージュ");
        again.onEditorAction(refine, EditorInfo.IME_ACTION_DONE, null);
        // The new keyword comes back as a result and is searched at once, with no separate run
        // step.
        shadowOf(result).receiveResult(typing.intent, Activity.RESULT_OK, shadowOf(again).getResultIntent());
        MainLooper.runUntil(() -> result.findViewById(R.id.item_search_result_empty_text).isShown());
        assertEquals(0, itemIds(result).size());
    }

    @Test
    public void eachFilterScreenNarrowsTheCountUntilTheSearchRuns() throws Exception {
        // The count narrows step by step: 9 after the category, 3 after the colour, 2 after the
        // price, 1 after the pattern. The list keeps its twenty items until the search runs.
        final ItemSearchResultActivity result = openAll(openSearchTop(false).get());
        shadowOf(result).clickMenuItem(2);
        final TextView count = result.findViewById(R.id.item_search_filter_result_count);

        filter(result, R.id.item_search_filter_category_layout, ItemSearchFilterCategoryListActivity.class, "トップス", "トップスすべて");
        MainLooper.runUntil(() -> "9件".equals(count.getText().toString()));
        filter(result, R.id.item_search_filter_color_select, ItemSearchFilterContainerActivity.class, "#e62432");
        MainLooper.runUntil(() -> "3件".equals(count.getText().toString()));

        final ItemPriceRangeSeekBar price = result.findViewById(R.id.item_search_filter_price_seek_bar);
        // The drag starts pad pixels from the right end and ends 8/11 of the way along the track
        // between the pads. For example, a width of 480 at density 1 gives pad 12, from 468 and to
        // 12 + 456·8/11 ≈ 343.6.
        final float pad = 12 * price.getResources().getDisplayMetrics().density;
        final float from = price.getWidth() - pad;
        final float to = pad + (price.getWidth() - 2 * pad) * 8 / 11;
        final long now = SystemClock.uptimeMillis();
        // Down, move and up at the same time and height form one drag, which the seek bar turns
        // into a new price range.
        price.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, 10, 0));
        price.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, to, 10, 0));
        price.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, to, 10, 0));
        MainLooper.runUntil(() -> "2件".equals(count.getText().toString()));
        filter(result, R.id.item_search_filter_pattern_layout, ItemSearchFilterOptionListActivity.class, "無地");
        MainLooper.runUntil(() -> "1件".equals(count.getText().toString()));
        // Filters only change the count, so the list still shows the first page of "all".
        assertEquals(20, itemIds(result).size());

        result.findViewById(R.id.item_search_filter_execute_search).performClick();
        MainLooper.runUntil(() -> itemIds(result).equals(Arrays.asList("1018")));
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsShowsTheFirstPageOnce() throws Exception {
        final ItemSearchResultActivity result = openAll(openSearchTop(false).get());
        // Copies the ids now, since the adapter's list changes as pages arrive.
        final List<String> firstPage = itemIds(result);
        final RecyclerView list = result.findViewById(R.id.recycler_view);
        // scrolling to the end asks for the second page (its progress row shows); the list is pulled
        // to refresh before that page comes
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // Runs one task at a time until the adapter grows, and at most 1000 tasks, so a page that
        // never starts loading ends in the assertion below instead of a hang.
        for (int i = 0; i < 1000 && list.getAdapter().getItemCount() == firstPage.size(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertEquals(firstPage.size() + 1, list.getAdapter().getItemCount());
        ((SwipeRefreshLayout.OnRefreshListener) result.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onRefresh();
        // The refreshed first page arrives first. The real-time sleep then leaves room for the
        // pending second page's answer, and the idle delivers it, so the last check shows that
        // late answer was dropped rather than appended or doubled.
        MainLooper.runUntil(() -> itemIds(result).size() >= firstPage.size());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(firstPage, itemIds(result));
    }

    @Test
    public void aPremiumUserSavesTheConditionAndTheSearchTopRunsItAgain() throws Exception {
        final ActivityController<SearchTopActivity> top = openSearchTop(true);
        // Premium, but nothing saved yet, so the conditions layout stays hidden.
        assertEquals(View.GONE, top.get().findViewById(R.id.item_search_conditions_layout).getVisibility());
        final ItemSearchResultActivity result = openAll(top.get());
        shadowOf(result).clickMenuItem(2);
        // Toggles the sale filter, which narrows "all" to fourteen items once the search runs.
        result.findViewById(R.id.item_search_filter_sale_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        result.findViewById(R.id.item_search_filter_execute_search).performClick();
        MainLooper.runUntil(() -> itemIds(result).size() == 14);
        result.findViewById(R.id.item_search_result_save_search_condition_button).performClick();
        MainLooper.runUntil(() -> shows(result, "検索条件を保存しました"));
        // After a successful save the button hides, so the same condition cannot be saved twice.
        assertEquals(View.GONE, result.findViewById(R.id.item_search_result_save_search_condition_button).getVisibility());

        // Pausing and resuming the search top stands for coming back to it, after which the saved
        // condition must show.
        top.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, top.get().findViewById(R.id.item_search_conditions_layout).getVisibility());
        ((ViewGroup) top.get().findViewById(R.id.item_search_conditions_container)).getChildAt(0).performClick();
        final ItemSearchResultActivity saved = Robolectric.buildActivity(ItemSearchResultActivity.class,
                shadowOf(top.get()).getNextStartedActivity()).setup().visible().get();
        MainLooper.runUntil(() -> itemIds(saved).size() == 14);
        // A search run from a saved condition hides the save button from the start.
        assertEquals(View.GONE, saved.findViewById(R.id.item_search_result_save_search_condition_button).getVisibility());
    }

    @Test
    public void savingAndThePopularSortSendOthersToThePurchaseAndBackToThePopularResults() throws Exception {
        final ItemSearchResultActivity result = openAll(openSearchTop(false).get());
        result.findViewById(R.id.item_search_result_save_search_condition_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A non-premium user is sent to a screen started for a result, tagged by the "where"
        // extra, and nothing is saved.
        assertEquals("search_item_save_condition", shadowOf(result).getNextStartedActivityForResult().intent.getStringExtra("where"));
        assertEquals(0, new ItemSearchConditionsHelper(result).getConditionsList().size());

        result.findViewById(R.id.item_search_result_order_by_popularity_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ShadowActivity.IntentForResult purchase = shadowOf(result).getNextStartedActivityForResult();
        assertEquals("search_item_popular_sort", purchase.intent.getStringExtra("where"));
        // Answering the purchase with RESULT_OK stands for a completed purchase, after which the
        // results screen restarts the popular search.
        shadowOf(result).receiveResult(purchase.intent, Activity.RESULT_OK, null);
        // the stack Home > search top > popular results, newest first
        final ItemSearchResultActivity popular = Robolectric.buildActivity(ItemSearchResultActivity.class,
                shadowOf(result).getNextStartedActivity()).setup().get();
        assertEquals(SearchTopActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        assertEquals(HomeActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
        // The old results screen finishes, leaving only the new stack.
        assertTrue(result.isFinishing());
        // The popular option no longer shows its premium marker.
        assertEquals(View.GONE, popular.findViewById(R.id.item_search_result_order_by_popularity_premium_icon).getVisibility());
        MainLooper.runUntil(() -> itemIds(popular).size() == 20);
    }

    @Test
    public void theTwentyFifthConditionIsTheLastThatSaves() throws Exception {
        final ItemSearchConditionsHelper helper = new ItemSearchConditionsHelper(this.context);
        // Twenty-four saved conditions, so "シャツ" is the twenty-fifth and "ニット" would be the
        // twenty-sixth.
        for (int i = 1; i <= 24; i++) {
            helper.addFirst(ItemSearchQuery.Builder().setKeyword("coat" + i).getJSONString());
        }
        final String[][] saves = {{"シャツ", "検索条件を保存しました"}, {"ニット", "検索条件を保存できませんでした"}};
        for (final String[] save : saves) {
            final ItemSearchResultActivity result = Robolectric.buildActivity(ItemSearchResultActivity.class,
                    ItemSearchResultActivity.createIntent(this.context, new ItemSearchResultActivity.ItemSearchParameterSet(
                            new ArrayList<>(), ItemSearchQuery.Builder().setKeyword(save[0]), true))).setup().visible().get();
            result.findViewById(R.id.item_search_result_save_search_condition_button).performClick();
            // Each save is checked by the message it shows: saved for the twenty-fifth, refused
            // for the twenty-sixth.
            MainLooper.runUntil(() -> shows(result, save[1]));
        }
        assertEquals(25, keywords(helper).size());
        // addFirst puts the newest at index 0.
        assertEquals("シャツ", keywords(helper).get(0));
    }

    private static List<String> keywords(final ItemSearchConditionsHelper helper) {
        final List<String> keywords = new ArrayList<>();
        for (final String condition : helper.getConditionsList()) {
            // Parses each stored JSON string back into a query and keeps its keyword, in the
            // helper's order.
            keywords.add(ItemSearchQuery.Builder().parse(condition).keyword);
        }
        return keywords;
    }

    @Test
    public void theSearchTopShowsThreeSavedConditionsAndTheListShowsAllToRunOrRemove() throws Exception {
        final ItemSearchConditionsHelper helper = new ItemSearchConditionsHelper(this.context);
        // addFirst in this order leaves パンツ, ニット, シャツ, コート, newest first.
        for (final String keyword : new String[] {"コート", "シャツ", "ニット", "パンツ"}) {
            helper.addFirst(ItemSearchQuery.Builder().setKeyword(keyword).getJSONString());
        }
        final SearchTopActivity top = openSearchTop(true).get();
        // The search top shows only three of the four, while the list screen below shows all four.
        assertEquals(3, ((ViewGroup) top.findViewById(R.id.item_search_conditions_container)).getChildCount());
        top.findViewById(R.id.item_search_conditions_label).performClick();
        final ItemSearchConditionsListActivity list = Robolectric.buildActivity(ItemSearchConditionsListActivity.class,
                shadowOf(top).getNextStartedActivity()).setup().visible().get();
        final RecyclerView rows = list.findViewById(R.id.recycler_view);
        assertEquals(4, rows.getAdapter().getItemCount());
        assertEquals("パンツ", ((TextView) rows.getChildAt(0).findViewById(R.id.conditions_text)).getText().toString());
        rows.getChildAt(0).performClick();
        assertEquals(ItemSearchResultActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        shadowOf(list).clickMenuItem(1);
        // Menu item 1 is clicked before the remove icon is tapped, and this idle lets that change
        // reach the rows first.
        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) list.findViewById(R.id.recycler_view)).getChildAt(0).findViewById(R.id.remove_icon).performClick();
        shadowOf(list).clickMenuItem(1);
        // Removing the first row, パンツ, leaves the other three in their order, as stored.
        assertEquals(Arrays.asList("ニット", "シャツ", "コート"), keywords(helper));
    }
}
