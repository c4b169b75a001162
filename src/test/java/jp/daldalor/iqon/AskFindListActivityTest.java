/*
 * Robolectric tests that open the ask-list screens from intents and check their titles and the
 * asks they list. `open` builds `AskFindListActivity` with an "ID" extra and a "MODE" extra.
 * `askIds` waits for loading to end and then reads the ids of the `Ask` rows from the list's
 * adapter, and every check goes through it. `StubServer` starts once for the class, and each test
 * signs in before it opens a screen.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.adapters.AskListAdapter;
import jp.daldalor.iqon.enums.AskFindMode;
import jp.daldalor.iqon.models.Ask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ask lists a profile or an item opens: a user's published, answered and liked asks, the asks
 * about an item, and the signed-in user's closed asks; a list with none says so.
 */
@RunWith(RobolectricTestRunner.class)
public class AskFindListActivityTest {

    /**
     * The Robolectric application context, used to build intents, sign in and look up string
     * resources.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once before any test in the class, so every screen's requests go to `StubServer`.
        StubServer.start();
    }

    /** The ids of the asks the screen lists once it has loaded. */
    private static List<String> askIds(final AppCompatActivity activity) throws Exception {
        // Polls until the loading view is no longer VISIBLE (GONE or INVISIBLE both end the wait),
        // so the rows read below are the ones the load produced.
        MainLooper.runUntil(() -> activity.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        final List<String> ids = new ArrayList<>();
        // The adapter may hold rows of other types; only `Ask` rows add an id, so a list of
        // headers alone still yields an empty result.
        for (final Object row : ((AskListAdapter) ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter()).getObjects()) {
            if (row instanceof Ask) {
                ids.add(((Ask) row).getAskId());
            }
        }
        return ids;
    }

    private AskFindListActivity open(final String id, final AskFindMode mode) {
        // `setup()` runs the activity through create, start and resume, which is what starts its
        // load.
        return Robolectric.buildActivity(AskFindListActivity.class, new Intent(this.context, AskFindListActivity.class)
                .putExtra("ID", id).putExtra("MODE", mode)).setup().get();
    }

    @Test
    public void eachModeListsItsAsks() throws Exception {
        Users.signIn(this.context, "1", "hanako");
        // Indexed by `AskFindMode` ordinal: element 0 is the id sent as "ID", and the rest are ask
        // ids that must appear. For example, ordinal 1 opens id "2" and expects asks "1" and "4".
        // A new mode needs a new row here, or the lookup below goes out of bounds.
        final String[][] expected = {{"2", "9"}, {"2", "1", "4"}, {"2", "1"}, {"1040", "9"}};
        for (final AskFindMode mode : AskFindMode.values()) {
            final String[] idAndAsks = expected[mode.ordinal()];
            final AskFindListActivity activity = open(idAndAsks[0], mode);
            // The action bar title must equal the string resource named by the mode's label id.
            assertEquals(this.context.getString(mode.getLabelId()), activity.getSupportActionBar().getTitle());
            // `containsAll` checks a subset, so extra asks in the list don't fail the test; the
            // mode name is the failure message.
            assertTrue(mode.name(), askIds(activity).containsAll(Arrays.asList(idAndAsks).subList(1, idAndAsks.length)));
        }
    }

    @Test
    public void theClosedAsksAreListedAndAListWithoutAsksSaysSo() throws Exception {
        Users.signIn(this.context, "1", "hanako");
        // The closed-ask screen is opened with no extras and lists the asks of the signed-in user
        // "1".
        assertTrue(askIds(Robolectric.buildActivity(AskClosedListActivity.class).setup().get()).contains("4"));

        // User "24" is expected to have no published asks, which exercises the empty state.
        final AskFindListActivity none = open("24", AskFindMode.USER_PUBLISH);
        assertTrue(askIds(none).isEmpty());
        // With no rows, the empty view must be shown and carry the `no_ask_message` text.
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty_view).getVisibility());
        assertEquals(this.context.getString(R.string.no_ask_message), ((TextView) none.findViewById(R.id.empty_message)).getText().toString());
    }
}
