/*
 * Drives FeedbackActivity under Robolectric against the StubServer, which startServer boots once
 * for the class, and reads what each tab's ListView holds. list finds a tab's fragment by class
 * and returns its list view, rows unwraps that list's adapter and keeps only the Feedback rows,
 * and news turns those rows into their event texts. Each test builds the activity either from the
 * second intent NotificationIntentDispatcher returns for the key "lsa" or from a plain intent. It
 * then polls the main looper with MainLooper.runUntil until the expected rows or marks appear.
 * Each test signs its own user in or up through Users, so the tests share only the server's state.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.FeedbackTabs;
import jp.daldalor.iqon.fragments.FeedbackItemListFragment;
import jp.daldalor.iqon.fragments.FeedbackListFragment;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.NotificationIntentDispatcher;
import jp.daldalor.iqon.models.Feedback;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The activity feed as a push about items opens it: the ITEM tab shows the user's item news from
 * the stand-in server; the USER tab, marked while it has news the user has not seen, builds its
 * list when it is tapped, and loses the mark a moment later. As the Home badge opens it, a tapped
 * row opens its screen and is kept read.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    /**
     * The Robolectric application context, used to build intents, sessions and the notification
     * dispatcher.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs once before any test of the class, because every test logs in and loads its lists from
     * this server.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Scans the fragments the activity's fragment manager holds and returns the list view of the
     * first one of the given class, or null while no fragment of that class is attached.
     */
    private static ListView list(final FeedbackActivity activity, final Class<? extends Fragment> tab) {
        for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.list_view);
            }
        }
        return null;
    }

    /** The news a tab's list shows, or null while its list is not built. */
    private static List<Feedback> rows(final FeedbackActivity activity, final Class<? extends Fragment> tab) {
        final ListView list = list(activity, tab);
        // A missing fragment and a fragment whose adapter is not yet set both count as "not
        // built", so a poll keeps waiting in either case.
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        // The list's adapter is a HeaderViewListAdapter because the list carries header views;
        // getWrappedAdapter gives the rows beneath the headers, and positions here start after
        // them.
        final ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final List<Feedback> news = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            // ad rows stand between the news where the loaded AdFrequency puts them
            if (rows.getItem(i) instanceof Feedback) {
                news.add((Feedback) rows.getItem(i));
            }
        }
        return news;
    }

    /** The news texts a tab's list shows, or null while its list is not built. */
    private static List<String> news(final FeedbackActivity activity, final Class<? extends Fragment> tab) {
        // Passing null on, instead of an empty list, keeps "not built" apart from "built but
        // empty", which the assertNull on the USER tab relies on.
        final List<Feedback> rows = rows(activity, tab);
        if (rows == null) {
            return null;
        }
        final List<String> texts = new ArrayList<>();
        for (final Feedback row : rows) {
            texts.add(row.getEventText());
        }
        return texts;
    }

    @Test
    public void aPushOpensTheItemNewsAndTheMarkedUserTabLoadsWhenShown() throws Exception {
        // ken follows hanako anew, which is news for her USER tab
        final ApiRequest login = new ApiRequest("www.shop.example");
        login.setSchema("https");
        login.setPath("api/v2/login");
        login.setParam("email", "ken@mail.example");
        login.setParam("password", "ken-pass");
        login.executePost();
        // The "user" object of the login's JSON response fills a UserSession, and its session
        // cookie then signs each follow request below.
        final UserSession ken = new UserSession(this.context);
        ken.setUserDataWithApiResponse(login.getJSONResponse().getJSONObject("user"));
        // Unfollowing before following makes the follow of user 1 happen anew, whatever state
        // earlier tests left on the server, so it reaches that user as unseen news.
        for (final String path : new String[] {"api/v2/unfollow/1", "api/v2/follow/1"}) {
            final ApiRequest follow = new ApiRequest("www.fashion-app.example");
            follow.setSchema("https");
            follow.setPath(path);
            follow.setCookie(ken.getSessionCookie());
            follow.execute();
        }
        // The session switches to user 1, the account just followed, so the feed opened below is
        // that user's.
        Users.signIn(this.context, "1", "hanako");

        final Intent[] intents = new NotificationIntentDispatcher(this.context, "lsa", null).getPendingIntents();
        // The activity is built from the second intent the dispatcher returns for the key "lsa",
        // as a push with that key opens it.
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intents[1]).setup().get();
        final ViewPager viewPager = activity.findViewById(R.id.view_pager);
        // The pager index is compared with the enum ordinal, so the pager's page order must match
        // the order of FeedbackTabs.
        assertEquals(FeedbackTabs.ITEM.ordinal(), viewPager.getCurrentItem());
        // Checking for null first keeps contains from running on an unbuilt list; the poll ends
        // once the item list holds the expected event text.
        MainLooper.runUntil(() -> news(activity, FeedbackItemListFragment.class) != null
                && news(activity, FeedbackItemListFragment.class).contains("お気に入りのアイテムが値下げしました"));

        final View userTab = activity.findViewById(R.id.feedback_user_tab);
        final View userTabMark = userTab.findViewById(R.id.unread_indicator);
        // The USER tab's unread mark turns visible while its list is still unbuilt: news returns
        // null until the tab is shown.
        MainLooper.runUntil(() -> userTabMark.getVisibility() == View.VISIBLE);
        assertNull(news(activity, FeedbackListFragment.class));

        // One tap both moves the pager to USER and starts the list load; the poll waits for the
        // expected notice text to arrive.
        userTab.performClick();
        MainLooper.runUntil(() -> news(activity, FeedbackListFragment.class) != null
                && news(activity, FeedbackListFragment.class).contains("IQONからのお知らせ"));
        assertEquals(FeedbackTabs.USER.ordinal(), viewPager.getCurrentItem());
        // Advancing the main looper's clock by one second runs the delayed work that clears the
        // mark before it is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(userTabMark.getVisibility() != View.VISIBLE);
    }

    @Test
    public void withNoItemNewsTheItemTabsLinesAndButtonShowOverItsPicture() throws Exception {
        // A freshly signed-up user has no item news, so the ITEM tab shows its empty view instead
        // of rows.
        Users.signUp(this.context);
        final Intent[] intents = new NotificationIntentDispatcher(this.context, "lsa", null).getPendingIntents();
        final FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class, intents[1]).setup().get();
        MainLooper.runUntil(() -> list(activity, FeedbackItemListFragment.class) != null);
        // The empty-view container is not inside the list: it is looked up from the list's
        // grandparent.
        final View empty = ((View) list(activity, FeedbackItemListFragment.class).getParent().getParent())
                .findViewById(R.id.empty_view_container);
        MainLooper.runUntil(() -> empty.getVisibility() == View.VISIBLE);
        // Each of the three text lines and the action button must show whole and lie above the
        // empty-state image, as HomeActivityTest.assertDrawnOver checks.
        for (final int id : new int[] {R.id.empty_text_line_1, R.id.empty_text_line_2, R.id.empty_text_line_3, R.id.empty_action_button}) {
            HomeActivityTest.assertDrawnOver(empty.findViewById(id), empty.findViewById(R.id.empty_image));
        }
    }

    @Test
    public void aTappedRowOpensItsScreenAndIsStillReadWhenTheFeedOpensAgain() throws Exception {
        final UserSession fan = Users.signUp(this.context);
        final UserSession user = Users.signUp(this.context);
        // The first account follows the second, which gives the feed a follow row whose tap opens
        // the follower's profile.
        Users.follow(fan, user.getUserId());

        // as the Home badge opens it
        final FeedbackActivity feed = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(this.context, FeedbackActivity.class)).setup().get();
        final ListView list = list(feed, FeedbackListFragment.class);
        // Each pass advances the clock by 20 ms and ends once the list lays out a child past its
        // header views, that is, at least one news row.
        MainLooper.runUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return list.getChildCount() > list.getHeaderViewsCount();
        });
        assertFalse(rows(feed, FeedbackListFragment.class).get(0).isAlreadyRead());

        // Children start with the header views, so the first news row's child index equals the
        // header count: with one header, it is child 1.
        list.getChildAt(list.getHeaderViewsCount()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity returns the intent the tap recorded, which must open
        // UserDetailActivity with the follower's id as USER_ID.
        final Intent profile = shadowOf(feed).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(fan.getUserId(), profile.getStringExtra("USER_ID"));

        // A new activity instance loads the feed again; its first row must now read as already
        // read, so the read state outlives the activity that recorded the tap.
        final FeedbackActivity again = Robolectric.buildActivity(FeedbackActivity.class,
                new Intent(this.context, FeedbackActivity.class)).setup().get();
        MainLooper.runUntil(() -> rows(again, FeedbackListFragment.class) != null
                && !rows(again, FeedbackListFragment.class).isEmpty());
        assertTrue(rows(again, FeedbackListFragment.class).get(0).isAlreadyRead());
    }
}
