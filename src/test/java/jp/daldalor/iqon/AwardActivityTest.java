/*
 * Tests the award screen, reached the way a user reaches it: from a profile's award count.
 * `openAwards` signs in, uses `IntentController` on a bare `FragmentActivity` to get the profile
 * intent, and builds `UserDetailActivity` from it. It then waits for the award count, taps it and
 * builds `AwardActivity` from the intent that tap started. `tab` finds a tab's fragment by type,
 * and `grid` with `position` waits for and finds the first row of a given model type. The tests
 * check the ViewPager's starting page and the content of the tab it opens on.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.adapters.AskListAdapter;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.fragments.AwardAskListFragment;
import jp.daldalor.iqon.fragments.AwardClippingListFragment;
import jp.daldalor.iqon.fragments.AwardContestListFragment;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.models.ClippingAward;
import jp.daldalor.iqon.models.ContestAward;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The awards a profile's award count opens: its contest and clipping awards (a clipping award
 * opens its article), or, for a user whose only awards are best answers, the best-answer tab.
 */
@RunWith(RobolectricTestRunner.class)
public class AwardActivityTest {

    /**
     * The Robolectric application context used for sign-in.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Opens the user's profile as hanako and taps its award count. */
    private AwardActivity openAwards(final String userId) throws Exception {
        Users.signIn(this.context, "1", "hanako");
        final FragmentActivity icon = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // `IntentController` starts the profile from the bare activity, and the started intent is
        // taken from that activity's shadow.
        new IntentController(icon).intentToUserDetail(userId, "ask_detail");
        final UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class,
                shadowOf(icon).getNextStartedActivity()).setup().get();
        // The award count layout is clicked only once it is VISIBLE, that is, after the profile
        // has loaded.
        MainLooper.runUntil(() -> profile.findViewById(R.id.award_count_layout).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.award_count_layout).performClick();
        // Runs the work the click posted to the main looper, so the award intent has been started
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(AwardActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns the first fragment of the type in the activity's fragment manager, or null. Callers
     * dereference the result directly, so a missing tab ends in a `NullPointerException`.
     */
    private static <T extends Fragment> T tab(final AwardActivity activity, final Class<T> type) {
        for (final Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /** The grid of a contest or clipping tab once it holds a row of the type. */
    private static AbsListView grid(final Fragment tab, final Class<?> rowType) throws Exception {
        // The grid is taken as child 0 of `staggered_grid_container`, cast to `AbsListView`.
        final AbsListView grid = (AbsListView) ((ViewGroup) tab.getView().findViewById(R.id.staggered_grid_container)).getChildAt(0);
        // Polls until the grid holds at least one row of the type, so a later `position` call on
        // it returns 0 or more.
        MainLooper.runUntil(() -> position(grid, rowType) >= 0);
        return grid;
    }

    /**
     * Scans the grid's rows in order and returns the first index whose item is of the type, or -1
     * when none is.
     */
    private static int position(final AbsListView grid, final Class<?> rowType) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (rowType.isInstance(grid.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void contestAndClippingAwardsShowAndAClippingAwardOpensItsArticle() throws Exception {
        final AwardActivity activity = openAwards("2");
        // For user "2" the pager starts on page 0, the contest tab.
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        final AbsListView contests = grid(tab(activity, AwardContestListFragment.class), ContestAward.class);
        // Reads the collection title of the first `ContestAward` row.
        assertEquals("夏のコーデコンテスト", ((ContestAward) contests.getItemAtPosition(position(contests, ContestAward.class))).getCollectionTitle());

        final AbsListView clippings = grid(tab(activity, AwardClippingListFragment.class), ClippingAward.class);
        // `getView` builds a fresh view for that position, with no view to reuse, and the click
        // runs the listener the adapter set on it, with no layout needed.
        clippings.getAdapter().getView(position(clippings, ClippingAward.class), null, clippings).performClick();
        final Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), article.getComponent().getClassName());
        // The clipping award's article opens in `WebViewActivity` with the article URL in the
        // "URL" extra.
        assertEquals("http://www.fashion.example/clipping/1/", article.getStringExtra("URL"));
    }

    @Test
    public void aUserWithOnlyBestAnswersOpensOnTheBestAnswerTab() throws Exception {
        final AwardActivity activity = openAwards("9");
        // User "9" makes the pager start on page 2, the best-answer tab.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        // Lets pending main-looper work run, such as fragment view creation, before the tab's view
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView asks = tab(activity, AwardAskListFragment.class).getView().findViewById(R.id.recycler_view);
        final List<String> askIds = new ArrayList<>();
        MainLooper.runUntil(() -> {
            // Cleared on each poll so rows from earlier passes aren't counted twice; polling stops
            // once any `Ask` row exists.
            askIds.clear();
            for (final Object row : ((AskListAdapter) asks.getAdapter()).getObjects()) {
                if (row instanceof Ask) {
                    askIds.add(((Ask) row).getAskId());
                }
            }
            return !askIds.isEmpty();
        });
        // Ask "3" must be among the best answers listed.
        assertTrue(askIds.contains("3"));
    }
}
