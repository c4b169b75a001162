/*
 * Drives SetsSearchSuggestListActivity, its tag suggestions and the SetsTagListActivity a
 * suggestion starts, against StubServer started once per class. open builds the screen visible,
 * waits for the keyword list's first rows and clicks the search form; rows counts the keyword
 * list's adapter. The test opens the search screen twice, so the second one sees what the first
 * left in the history.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.adapters.SetGridAdapter;
import jp.daldalor.iqon.models.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The set search opened from the search top: the tags of the stand-in server's sets are
 * suggested as the user types, a suggestion opens the sets with that tag, and the tag is kept in
 * the history shown when the empty form takes focus.
 */
@RunWith(RobolectricTestRunner.class)
public class SetsSearchSuggestListActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private SetsSearchSuggestListActivity open() throws Exception {
        final SetsSearchSuggestListActivity suggest = Robolectric.buildActivity(SetsSearchSuggestListActivity.class,
                new Intent(this.context, SetsSearchSuggestListActivity.class)).setup().visible().get();
        // More than one row must be present before the form is clicked.
        MainLooper.runUntil(() -> rows(suggest) > 1);
        suggest.findViewById(R.id.search_form).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return suggest;
    }

    private static int rows(final SetsSearchSuggestListActivity suggest) {
        return ((ListView) suggest.findViewById(R.id.keyword_list)).getAdapter().getCount();
    }

    @Test
    public void aSuggestedTagOpensItsSetsAndStaysInTheHistory() throws Exception {
        Users.signUp(this.context);
        final SetsSearchSuggestListActivity suggest = open();
        ((EditText) suggest.findViewById(R.id.search_form)).setText("デー");
        // Waits for exactly one row and for a view tagged with the whole tag; that view is then
        // found by its tag and tapped.
        MainLooper.runUntil(() -> rows(suggest) == 1 && suggest.getWindow().getDecorView().findViewWithTag("デート") != null);
        suggest.getWindow().getDecorView().findViewWithTag("デート").performClick();

        final SetsTagListActivity sets = Robolectric.buildActivity(SetsTagListActivity.class,
                shadowOf(suggest).getNextStartedActivity()).setup().get();
        // The tag list's title is the tag with a leading "#".
        assertEquals("#デート", sets.getSupportActionBar().getTitle().toString());
        final List<String> ids = new ArrayList<>();
        // Each poll rebuilds the id list from scratch, so a retry never appends to an earlier
        // attempt; polling ends on the first non-empty list.
        MainLooper.runUntil(() -> {
            ids.clear();
            for (final Object row : ((SetGridAdapter) ((RecyclerView) sets.findViewById(R.id.recycler_view)).getAdapter()).getObjects()) {
                if (row instanceof Set) {
                    ids.add(((Set) row).getSetId());
                }
            }
            return !ids.isEmpty();
        });
        // Exactly sets 120 and 105 carry the tag, in this order.
        assertEquals(Arrays.asList("120", "105"), ids);

        // The second screen starts with an empty form, so its single row tagged with the same tag
        // comes from the history.
        final SetsSearchSuggestListActivity again = open();
        MainLooper.runUntil(() -> rows(again) == 1 && again.getWindow().getDecorView().findViewWithTag("デート") != null);
    }
}
