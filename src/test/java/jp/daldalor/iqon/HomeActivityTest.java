/*
 * Drives HomeActivity under Robolectric against the StubServer, with each test signing up a fresh
 * user through Users. open builds the activity from an intent, and openFromPush builds it from the
 * last intent NotificationIntentDispatcher returns for a push key. showTab and showList tap the
 * top strip and a tab's pills, and tab, list, rows and card find a tab's fragment, its
 * RecyclerView, its adapter rows of one type and its first laid-out card of one type. next idles
 * the looper, takes the next started intent and checks its target screen. assertDrawnOver and
 * assertLikeCountClearOfIcon check layout, and FeedbackActivityTest reuses assertDrawnOver. Most
 * waits poll MainLooper.runUntil while advancing the main looper's clock.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.adapters.RecyclerBaseAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.HomeAskListType;
import jp.daldalor.iqon.enums.HomeFriendListType;
import jp.daldalor.iqon.enums.HomeItemListType;
import jp.daldalor.iqon.enums.HomeLikeBrandListType;
import jp.daldalor.iqon.enums.HomeSetListType;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.fragments.HomeSetTodayThemeListFragment;
import jp.daldalor.iqon.libs.NotificationIntentDispatcher;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.Clipping;
import jp.daldalor.iqon.models.Contest;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.ui.AskListCardView;
import jp.daldalor.iqon.ui.ClippingCardView;
import jp.daldalor.iqon.ui.ContestBannerListCardView;
import jp.daldalor.iqon.ui.ItemGridCardView;
import jp.daldalor.iqon.ui.ItemRankingCategoryCardView;
import jp.daldalor.iqon.ui.SetGridCardView;
import jp.daldalor.iqon.ui.looptab.LoopTabPagerAdapter;
import jp.daldalor.iqon.ui.loopviewpager.LoopViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home as a signed-in user uses it: the toolbar, the exit confirmation, the button that
 * offers a liked item to a collection, the promo, the auto refresh and the drawer; then each tab,
 * as its tab or its push opens it, showing the stand-in server's lists and leading to their screens.
 * Every test signs up a user of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The Robolectric application context, used to build intents, sessions and dispatchers.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs once before the class's tests, because sign-ups, likes and every tab's lists come from
     * this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private HomeActivity open(final Intent intent) {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist when the test continues.
        return Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
    }

    private HomeActivity openFromPush(final String key) {
        // The key alone picks where Home opens: "hs" lands on the sets tab, "hlb" on liked brands,
        // "hfy" on For You and "h" on clippings, as the tests below rely on.
        final Intent[] intents = new NotificationIntentDispatcher(this.context, key, null).getPendingIntents();
        return open(intents[intents.length - 1]);
    }

    /** Taps a tab's name in the strip and draws frames until the pager has moved there. */
    static void showTab(final HomeActivity home, final HomeTab tab) {
        final RecyclerView strip = home.findViewById(R.id.tabs);
        // Matches a strip child by its title text against the tab's name resource; if no title
        // matches, nothing is clicked and the pager stays on its current page.
        for (int i = 0; i < strip.getChildCount(); i++) {
            final TextView title = strip.getChildAt(i).findViewById(R.id.tab_title);
            if (title.getText().toString().equals(home.getString(tab.getTabNameId()))) {
                strip.getChildAt(i).performClick();
                break;
            }
        }
        // Drawing the decor view into an offscreen bitmap of the window's size on each of ten 50
        // ms frames gives scrolling that advances while drawing, such as the pager's, 500 ms of
        // clock to settle; the last idle runs whatever is still posted.
        final View root = home.getWindow().getDecorView();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment tab(final HomeActivity home, final HomeTab tab) {
        final LoopViewPager pager = home.findViewById(R.id.viewpager);
        // The adapter maps a position to its fragment, and the position is the tab's ordinal, so
        // HomeTab order must match the pager's page order.
        return ((LoopTabPagerAdapter) pager.getAdapter()).findFragmentByPosition(pager, tab.ordinal());
    }

    /** Taps a sub-tab (pill) of a tab. */
    private static void showList(final HomeActivity home, final HomeTab tab, final Enum<?> list) {
        // Pills are picked by the list enum's ordinal, so the children of tabs_container must
        // follow that enum's order; the idle runs the click's posted work.
        final ViewGroup pills = tab(home, tab).getView().findViewById(R.id.tabs_container);
        pills.getChildAt(list.ordinal()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(final HomeActivity home, final HomeTab tab) {
        return tab(home, tab).getView().findViewById(R.id.recycler_view);
    }

    /** The rows of one kind a tab's list holds. */
    private static <T> List<T> rows(final HomeActivity home, final HomeTab tab, final Class<T> kind) {
        // The result is never null: it stays empty while the list or its adapter is missing, so
        // callers poll on isEmpty or size.
        final List<T> rows = new ArrayList<>();
        final RecyclerView list = list(home, tab);
        if (list != null && list.getAdapter() != null) {
            // The adapter's objects mix several row types, such as items, sets and banners;
            // isInstance keeps one type in adapter order.
            for (final Object row : ((RecyclerBaseAdapter) list.getAdapter()).getObjects()) {
                if (kind.isInstance(row)) {
                    rows.add(kind.cast(row));
                }
            }
        }
        return rows;
    }

    /** The first card of a kind that the tab's list shows, once it shows one. */
    private static <T extends View> T card(final HomeActivity home, final HomeTab tab, final Class<T> kind) throws InterruptedException {
        final List<T> cards = new ArrayList<>();
        // Each pass advances the clock by 20 ms, then scans the laid-out children and keeps only
        // the first match. The lambda reports success through the effectively final cards list,
        // which it fills.
        MainLooper.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            final RecyclerView list = list(home, tab);
            for (int i = 0; list != null && i < list.getChildCount() && cards.isEmpty(); i++) {
                if (kind.isInstance(list.getChildAt(i))) {
                    cards.add(kind.cast(list.getChildAt(i)));
                }
            }
            return !cards.isEmpty();
        });
        return cards.get(0);
    }

    private static Intent next(final HomeActivity home, final Class<?> screen) {
        // Idling first lets the click's pending work start the activity; the started intent is
        // then taken, so each call checks one launch, in launch order.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The pill tabs float over the top of a tab's list: its first row starts below them. */
    private static void assertFirstRowBelowPills(final HomeActivity home, final HomeTab tab) {
        final View pills = tab(home, tab).getView().findViewById(R.id.pill_tab_layout);
        // getLocationInWindow fills x then y, so index 1 is the top edge: pills at y 100 with
        // height 48 need the first row's top at 148 or lower.
        final int[] pillsAt = new int[2];
        final int[] rowAt = new int[2];
        pills.getLocationInWindow(pillsAt);
        list(home, tab).getChildAt(0).getLocationInWindow(rowAt);
        assertTrue(rowAt[1] >= pillsAt[1] + pills.getHeight());
    }

    /** The view shows whole and, where the picture beside it reaches it, is drawn over the picture. */
    static void assertDrawnOver(final View view, final View picture) {
        final Rect shown = new Rect();
        // The visible rect is checked at full width and height, so any clipping, even of one
        // pixel, fails the check.
        assertTrue(view.getGlobalVisibleRect(shown) && shown.width() == view.getWidth() && shown.height() == view.getHeight());
        final ViewGroup parent = (ViewGroup) picture.getParent();
        View child = view;
        // Climbs from the view to its ancestor that is a direct sibling of the picture, so that
        // the two can be compared in the same parent.
        while (child.getParent() != parent) {
            child = (View) child.getParent();
        }
        // Among siblings, a higher z is drawn later; at equal z, the child later in the parent's
        // order is drawn on top. With the picture at index 0 and the container at index 1, both at
        // z 0, the check passes.
        assertTrue(child.getZ() > picture.getZ()
                || child.getZ() == picture.getZ() && parent.indexOfChild(child) > parent.indexOfChild(picture));
    }

    /** A grid cell's like count stands clear of its like icon, within the cell's padding. */
    static void assertLikeCountClearOfIcon(final View cell) {
        final View count = cell.findViewById(R.id.like_count);
        final View row = (View) count.getParent();
        // The count must start right of the like button's right edge and end inside its row's
        // right padding: in a row 200 wide with padding 8, its right edge may be at most 192.
        assertTrue(count.getLeft() > cell.findViewById(R.id.like_button).getRight() && count.getRight() <= row.getWidth() - row.getPaddingRight());
    }


    @Test
    public void theToolbarOpensSearchMyPageAndTheNewsItsBadgeCountsAndBackAsksBeforeClosing() throws Exception {
        final UserSession fan = Users.signUp(this.context);
        final UserSession user = Users.signUp(this.context);
        // The first account follows the second, which gives the signed-in user exactly one news
        // entry for the badge to count.
        Users.follow(fan, user.getUserId());

        final HomeActivity home = open(new Intent(this.context, HomeActivity.class));
        final TextView badge = home.findViewById(R.id.feedback_count);
        MainLooper.runUntil(() -> badge.getVisibility() == View.VISIBLE);
        assertEquals("1", badge.getText().toString());

        // The toolbar's items are looked up by the plain ids 1 and 2, which lead to search and to
        // my page.
        home.findViewById(R.id.toolbar).findViewById(1).performClick();
        next(home, SearchTopActivity.class);
        home.findViewById(R.id.toolbar).findViewById(2).performClick();
        next(home, MyProfileActivity.class);
        ((View) badge.getParent()).performClick();
        next(home, FeedbackActivity.class);
        // Tapping the badge's parent opens the feed, and the floating action button opens the
        // create dialog.
        home.findViewById(R.id.fab).performClick();
        next(home, CreateDialogActivity.class);

        // Back shows a confirmation dialog instead of closing; its negative button is the one that
        // finishes Home.
        home.onBackPressed();
        final AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.app_finish_popup_title),
                ((TextView) exit.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLikedItemIsOfferedToACollection() throws Exception {
        final UserSession user = Users.signUp(this.context);
        final HomeActivity home = open(new Intent(this.context, HomeActivity.class));
        showTab(home, HomeTab.ITEM);
        final ItemGridCardView card = card(home, HomeTab.ITEM, ItemGridCardView.class);
        final String itemId = rows(home, HomeTab.ITEM, Item.class).get(0).getItemId();

        card.findViewById(R.id.like_button).performClick();
        // After the like, 300 ms of clock lets the add-to-collection button appear; the poll then
        // waits until the server lists the item as liked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        final View button = home.findViewById(R.id.add_collection_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        MainLooper.runUntil(() -> liked(user).contains(itemId));

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by its fragment tag and must carry the liked item's id as its
        // item_id argument.
        final CollectionSelectDialogFragment dialog =
                (CollectionSelectDialogFragment) home.getSupportFragmentManager().findFragmentByTag("collection_select");
        assertEquals(itemId, dialog.getArguments().getString("item_id"));
    }

    /**
     * Fetches the first page of the user's liked items with a synchronous Retrofit call and
     * returns the body's text, so callers check for the id as text. Checked exceptions are wrapped
     * so that the runUntil lambdas can call it.
     */
    private static String liked(final UserSession user) {
        try {
            return new RetrofitApiClient.Builder().build().createService(UserService.class)
                    .listLikedItem(user.getUserId(), user.getUserId(), 1).execute().body().toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void thePromoShowsOnceAndATabStartsAgainAfterHalfAnHour() throws Exception {
        Users.signUp(this.context);
        final ActivityController<HomeActivity> controller =
                Robolectric.buildActivity(HomeActivity.class, new Intent(this.context, HomeActivity.class)).setup();
        final HomeActivity home = controller.get();
        // 1250 ms after setup, Home starts the promo popup, which is then built through its own
        // setup; the second Home below starts nothing within the same delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        Robolectric.buildActivity(CollectionUobPopupActivity.class, next(home, CollectionUobPopupActivity.class)).setup();

        // away for half an hour, then back on the sets tab's popular list
        showList(home, HomeTab.SET, HomeSetListType.POPULAR);
        // Stopping the activity and advancing the clock 31 minutes, past the half hour, makes the
        // resume put the sets tab back on today's theme list, the child fragment tagged "set".
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        controller.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tab(home, HomeTab.SET).getChildFragmentManager().findFragmentByTag("set") instanceof HomeSetTodayThemeListFragment);

        final HomeActivity again = open(new Intent(this.context, HomeActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1250));
        assertNull(shadowOf(again).getNextStartedActivity());
    }


    @Test
    public void theSetsTabShowsTodaysThemeThenTheThemesWithTheOpenContest() throws Exception {
        Users.signUp(this.context);
        // The "hs" push opens Home on the sets tab, whose list leads with today's theme title.
        final HomeActivity home = openFromPush("hs");
        MainLooper.runUntil(() -> !rows(home, HomeTab.SET, Set.class).isEmpty());
        assertEquals("今日のテーマ「夏コーデ」",
                ((TextView) list(home, HomeTab.SET).findViewById(R.id.theme_title)).getText().toString());
        assertFirstRowBelowPills(home, HomeTab.SET);
        // card waits until a set cell is laid out before its like count is checked.
        assertLikeCountClearOfIcon(card(home, HomeTab.SET, SetGridCardView.class));

        showList(home, HomeTab.SET, HomeSetListType.THEME_LIST);
        final ContestBannerListCardView contests = card(home, HomeTab.SET, ContestBannerListCardView.class);
        assertFirstRowBelowPills(home, HomeTab.SET);
        contests.findViewById(R.id.content_banner_layout).performClick();
        // The contest banner opens the web view at the address Contest.buildContestUrl gives for
        // contest "1".
        assertEquals(Contest.buildContestUrl("1"), next(home, WebViewActivity.class).getStringExtra("URL"));
    }


    @Test
    public void theAskTabListsATagsAsksAndOpensOneOrItsTag() throws Exception {
        Users.signUp(this.context);
        final HomeActivity home = open(new Intent(this.context, HomeActivity.class));
        showTab(home, HomeTab.ASK);
        // The MAKEUP pill filters the ask list by one tag, so every ask row shown must carry that
        // tag.
        showList(home, HomeTab.ASK, HomeAskListType.MAKEUP);
        final AskListCardView card = card(home, HomeTab.ASK, AskListCardView.class);
        final List<Ask> asks = rows(home, HomeTab.ASK, Ask.class);
        for (final Ask ask : asks) {
            assertTrue(ask.getTags().contains("メイク"));
        }

        card.performClick();
        // The first laid-out card matches the first Ask row, so its tap must open that ask's
        // detail.
        assertEquals(asks.get(0).getAskId(), next(home, AskDetailActivity.class).getStringExtra("ASK_ID"));
        final TextView tags = card.findViewById(R.id.ask_tags);
        ((Spanned) tags.getText()).getSpans(0, tags.length(), ClickableSpan.class)[0].onClick(tags);
        assertEquals("メイク", next(home, AskSearchResultListActivity.class).getStringExtra("EXTRA_KEYWORD"));
    }


    @Test
    public void theFollowTabShowsTheSetsAndLikedItemsOfThoseFollowed() throws Exception {
        final UserSession user = Users.signUp(this.context);
        // Following user "2" makes that user's sets the only ones the follow tab may show.
        Users.follow(user, "2");
        final HomeActivity home = open(new Intent(this.context, HomeActivity.class));
        showTab(home, HomeTab.FRIEND);
        MainLooper.runUntil(() -> !rows(home, HomeTab.FRIEND, Set.class).isEmpty());
        for (final Set set : rows(home, HomeTab.FRIEND, Set.class)) {
            assertEquals("2", set.getUserId());
        }

        showList(home, HomeTab.FRIEND, HomeFriendListType.FRIEND_ITEM);
        // The item sub-list's rows are laid out once a profile text view appears; the first one
        // names who liked an item.
        MainLooper.runUntil(() -> list(home, HomeTab.FRIEND).findViewById(R.id.user_profile_text_view) != null);
        assertEquals("たろうがアイテムをお気に入りにしました",
                ((TextView) list(home, HomeTab.FRIEND).findViewById(R.id.user_profile_text_view)).getText().toString());
        assertFirstRowBelowPills(home, HomeTab.FRIEND);
    }

    @Test
    public void emptyFollowAndLikedBrandTabsLeadToHotUsersAndTheBrandSearch() throws Exception {
        Users.signUp(this.context);
        // A new user likes no brand, so the "hlb" push opens on an empty liked-brands tab whose
        // button must show above its picture and lead to the brand search.
        final HomeActivity home = openFromPush("hlb");
        final View brandsEmpty = tab(home, HomeTab.LIKE_BRAND).getView().findViewById(R.id.empty_view);
        MainLooper.runUntil(() -> brandsEmpty.getVisibility() == View.VISIBLE);
        assertDrawnOver(brandsEmpty.findViewById(R.id.empty_action_button), brandsEmpty.findViewById(R.id.empty_image));
        brandsEmpty.findViewById(R.id.empty_action_button).performClick();
        next(home, BrandSearchActivity.class);

        showTab(home, HomeTab.FRIEND);
        // The empty follow tab's button leads to the user list in HOT_USER mode.
        final View friendsEmpty = tab(home, HomeTab.FRIEND).getView().findViewById(R.id.empty_view);
        MainLooper.runUntil(() -> friendsEmpty.getVisibility() == View.VISIBLE);
        assertDrawnOver(friendsEmpty.findViewById(R.id.empty_action_button), friendsEmpty.findViewById(R.id.empty_image));
        friendsEmpty.findViewById(R.id.empty_action_button).performClick();
        assertEquals(UserListType.HOT_USER, next(home, UserListActivity.class).getSerializableExtra("user_list_mode"));
    }


    @Test
    public void theClippingTabOpensAnArticle() throws Exception {
        Users.signUp(this.context);
        final HomeActivity home = openFromPush("h");
        final ClippingCardView card = card(home, HomeTab.CLIPPING, ClippingCardView.class);
        // The first laid-out clipping card is the first Clipping row, so its tap must open that
        // row's article URL.
        final Clipping clipping = rows(home, HomeTab.CLIPPING, Clipping.class).get(0);

        card.performClick();
        assertEquals(clipping.getArticleUrl(), next(home, WebViewActivity.class).getStringExtra("URL"));
    }


    @Test
    public void theLikedBrandsTabShowsTheirNewItemsAndTheirSale() throws Exception {
        final UserSession user = Users.signUp(this.context);
        // Liking brand "1" through the API before Home opens makes its new items fill the tab; the
        // poll waits for exactly five items.
        new RetrofitApiClient.Builder().build().createService(UserService.class).likeBrand(user.getUserId(), "1").execute();
        final HomeActivity home = openFromPush("hlb");
        MainLooper.runUntil(() -> rows(home, HomeTab.LIKE_BRAND, Item.class).size() == 5);
        for (final Item item : rows(home, HomeTab.LIKE_BRAND, Item.class)) {
            assertEquals("1", item.getBrandId());
        }

        showList(home, HomeTab.LIKE_BRAND, HomeLikeBrandListType.SALE);
        // The sale pill narrows the list to four items, each with a discount rate above zero.
        MainLooper.runUntil(() -> rows(home, HomeTab.LIKE_BRAND, Item.class).size() == 4);
        for (final Item item : rows(home, HomeTab.LIKE_BRAND, Item.class)) {
            assertTrue(item.getDiscountPriceRate() > 0);
        }
    }


    @Test
    public void forYouShowsOnePageThenOffersPremium() throws Exception {
        Users.signUp(this.context);
        final HomeActivity home = openFromPush("hfy");
        // A free user's For You tab loads 20 items, one page, and stops there.
        MainLooper.runUntil(() -> rows(home, HomeTab.FOR_YOU, Item.class).size() == 20);

        scrollToEnd(home, HomeTab.FOR_YOU).performClick();
        // Scrolling to the end loads no further page: the count stays at 20, and the footer's
        // button starts the subscription screen for a result.
        assertEquals(20, rows(home, HomeTab.FOR_YOU, Item.class).size());
        assertEquals(IabSubscriptionActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    /** Scrolls a tab's list to its end, again once it has grown, until the purchase footer shows. */
    private static View scrollToEnd(final HomeActivity home, final HomeTab tab) throws InterruptedException {
        final RecyclerView list = list(home, tab);
        // Each pass scrolls to the current last position, so rows loaded meanwhile are scrolled
        // past too; the poll ends once the purchase footer's button is laid out.
        MainLooper.runUntil(() -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.findViewById(R.id.purchase_premium_button) != null;
        });
        return list.findViewById(R.id.purchase_premium_button);
    }


    @Test
    public void theItemTabRanksItemsAndItsCategoryRankingAsksToBuyPremium() throws Exception {
        Users.signUp(this.context);
        final HomeActivity home = open(new Intent(this.context, HomeActivity.class));
        showTab(home, HomeTab.ITEM);
        MainLooper.runUntil(() -> !rows(home, HomeTab.ITEM, Item.class).isEmpty());
        final List<Item> ranking = rows(home, HomeTab.ITEM, Item.class);
        // Ranks run 1, 2, 3 in row order: the row at index i must have rank i + 1.
        for (int i = 0; i < ranking.size(); i++) {
            assertEquals(i + 1, ranking.get(i).getRank());
        }

        showList(home, HomeTab.ITEM, HomeItemListType.CATEGORY_RANKING);
        final ItemRankingCategoryCardView tops = card(home, HomeTab.ITEM, ItemRankingCategoryCardView.class);
        assertFirstRowBelowPills(home, HomeTab.ITEM);
        // For a free user, the category card's label starts the subscription screen for a result
        // instead of the ranking.
        tops.findViewById(R.id.category_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IabSubscriptionActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void premiumUsersGetLaterPagesTheCategoryRankingAndNoPremiumPageInTheDrawer() throws Exception {
        // A premium user gets a second page: scrolling to the end must grow the list past 20
        // items.
        Users.buyPremium(Users.signUp(this.context));
        final HomeActivity home = openFromPush("hfy");
        MainLooper.runUntil(() -> rows(home, HomeTab.FOR_YOU, Item.class).size() == 20);
        final RecyclerView forYou = list(home, HomeTab.FOR_YOU);
        forYou.scrollToPosition(forYou.getAdapter().getItemCount() - 1);
        MainLooper.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return rows(home, HomeTab.FOR_YOU, Item.class).size() > 20;
        });

        showTab(home, HomeTab.ITEM);
        showList(home, HomeTab.ITEM, HomeItemListType.CATEGORY_RANKING);
        // For a premium user, the same label opens the category ranking, and the drawer's premium
        // page entry ends up gone.
        card(home, HomeTab.ITEM, ItemRankingCategoryCardView.class).findViewById(R.id.category_label).performClick();
        next(home, RankingCategoryActivity.class);

        final View premiumPage = home.findViewById(R.id.menu_iab_lp);
        MainLooper.runUntil(() -> premiumPage.getVisibility() == View.GONE);
    }


    @Test
    public void theDrawerOpensTheOfficialNews() throws Exception {
        Users.signUp(this.context);
        final HomeActivity home = open(new Intent(this.context, HomeActivity.class));
        home.findViewById(R.id.menu_news_from_iqon).performClick();
        // 250 ms of clock lets the drawer's click start the news screen; Home must stay open
        // behind it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        next(home, OfficialBlogActivity.class);
        assertFalse(home.isFinishing());
    }
}
