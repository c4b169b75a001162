/*
 * Opens SetsGridActivity the ways its callers do and reads back which sets the grid shows. Each
 * caller is a bare activity whose started intent is taken with started and built into a grid. open
 * waits until the loading view is hidden; sets keeps only the Set rows of SetGridAdapter's
 * objects, and ids maps them to set ids, so the checks compare id lists. StubServer starts once
 * per class; these grids are built directly with Robolectric, not through Screens.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.SetsGridActivity.SetsListType;
import jp.daldalor.iqon.adapters.SetGridAdapter;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.models.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The set lists as their callers open them, each with what the stand-in server holds: a user's
 * published, liked (where a card's like button takes the like back) and commented sets, the sets
 * using an item (from its detail), a brand's sets and the popular ones, most liked first.
 */
@RunWith(RobolectricTestRunner.class)
public class SetsGridActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /**
     * Waits for the loading view to be hidden, so the adapter holds the first page before it is
     * read.
     */
    private static SetsGridActivity open(final Intent intent) throws Exception {
        final SetsGridActivity grid = Robolectric.buildActivity(SetsGridActivity.class, intent).setup().get();
        MainLooper.runUntil(() -> !grid.findViewById(R.id.loading).isShown());
        return grid;
    }

    private static List<Set> sets(final Intent intent) throws Exception {
        return sets(open(intent));
    }

    private static List<Set> sets(final SetsGridActivity grid) {
        final RecyclerView list = grid.findViewById(R.id.recycler_view);
        final List<Set> sets = new ArrayList<>();
        // The adapter holds more than sets; any row that is not a Set is skipped.
        for (final Object row : ((SetGridAdapter) list.getAdapter()).getObjects()) {
            if (row instanceof Set) {
                sets.add((Set) row);
            }
        }
        return sets;
    }

    private static List<String> ids(final List<Set> sets) {
        final List<String> ids = new ArrayList<>();
        for (final Set set : sets) {
            ids.add(set.getSetId());
        }
        return ids;
    }

    /**
     * Consumes the latest intent the caller started, so each started call pairs with the starter
     * just before it.
     */
    private static Intent started(final Activity caller) {
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void aUsersPublishedLikedAndCommentedSetsAreListed() throws Exception {
        final UserSession session = Users.signUp(this.context);
        // Publishing, liking and commenting give the fresh user one set in each list: its own set,
        // and set 106, liked and commented.
        final String mine = SetsOnServer.publish(session, "わたしのコーデ");
        SetsOnServer.like(session, "106");
        SetsOnServer.comment(session, "106", "いいですね", null);
        final Activity profile = Robolectric.setupActivity(Activity.class);

        SetsGridActivity.startById(profile, SetsListType.SETS_USER_PUBLISH_LIST, session.getUserId());
        // The published list holds only the set just made.
        assertEquals(Arrays.asList(mine), ids(sets(started(profile))));
        SetsGridActivity.startById(profile, SetsListType.SETS_USER_LIKE_LIST, session.getUserId());
        final SetsGridActivity liked = open(started(profile));
        assertEquals(Arrays.asList("106"), ids(sets(liked)));
        // a card's like button takes the like back
        final RecyclerView cards = liked.findViewById(R.id.recycler_view);
        // The card must be laid out before its like button can be clicked.
        MainLooper.runUntil(() -> cards.getChildCount() == 1);
        cards.getChildAt(0).findViewById(R.id.like_button).performClick();
        MainLooper.runUntil(() -> SetsOnServer.find(session, "106").optInt("is_like") == 0);
        SetsGridActivity.startById(profile, SetsListType.SETS_USER_COMMENT_LIST, session.getUserId());
        // Commenting is kept apart from liking, so 106 stays in the comment list after the unlike.
        assertEquals(Arrays.asList("106"), ids(sets(started(profile))));
    }

    @Test
    public void theSetsOfAnItemABrandAndThePopularOnesAreListed() throws Exception {
        Users.signUp(this.context);
        final Activity cell = Robolectric.setupActivity(Activity.class);
        // The item detail is opened the way an item cell opens it, for item 1001.
        new IntentController(cell).intentToItemDetail("1001", "item_list");
        final ItemDetailActivity item = Robolectric.buildActivity(ItemDetailActivity.class, started(cell)).setup().get();
        // Waits for used_sets_label to show; tapping it starts the grid of sets that use this
        // item.
        MainLooper.runUntil(() -> item.findViewById(R.id.used_sets_label).isShown());
        item.findViewById(R.id.used_sets_label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Only needs set 101 among the results, whatever else the server lists.
        assertTrue(ids(sets(started(item))).contains("101"));

        SetsGridActivity.startBrand(cell, "1", "Zelva");
        assertTrue(ids(sets(started(cell))).contains("101"));

        SetsGridActivity.startFavorite(cell);
        final List<Set> popular = sets(started(cell));
        // At least two sets, so the order check below compares at least one pair.
        assertTrue(popular.size() > 1);
        // No neighbouring pair may rise in like count: 30, 12, 12 passes, 12, 30 fails.
        for (int i = 1; i < popular.size(); i++) {
            assertTrue(popular.get(i - 1).getLikeCount() >= popular.get(i).getLikeCount());
        }
    }
}
