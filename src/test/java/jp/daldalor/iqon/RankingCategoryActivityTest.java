/*
 * One test opens the category ranking for category 10 with the intent a premium ranking card
 * sends, then reads two things from it. These are the sub-category names in the toolbar's spinner
 * and the second-level category id of each item in the list fragment. categories() returns an
 * empty list until the fragment and its view exist, so polling it inside MainLooper.runUntil does
 * not throw. spinner() returns null until the toolbar holds a Spinner.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.adapters.RecyclerBaseAdapter;
import jp.daldalor.iqon.models.Item;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The category ranking, as the Item tab's ranking card opens it for a premium user: the category's
 * sub-categories to choose from, and the ranked items of the one chosen.
 */
@RunWith(RobolectricTestRunner.class)
public class RankingCategoryActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private static List<String> categories(final RankingCategoryActivity ranking) {
        final List<String> categories = new ArrayList<>();
        final Fragment list = ranking.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (list != null && list.getView() != null) {
            for (final Object row : ((RecyclerBaseAdapter) ((RecyclerView) list.getView().findViewById(R.id.recycler_view)).getAdapter()).getObjects()) {
                // Rows that are not items are skipped, so only ranked items add their ids.
                if (row instanceof Item) {
                    categories.add(((Item) row).getCategoryId2());
                }
            }
        }
        return categories;
    }

    private static Spinner spinner(final RankingCategoryActivity ranking) {
        final Toolbar toolbar = ranking.findViewById(R.id.toolbar);
        // Finds the spinner by type among the toolbar's direct children, since it is not looked up
        // by id.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof Spinner) {
                return (Spinner) toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theRankingOfACategoryAndOfOneOfItsSubCategories() throws Exception {
        Users.signUp(this.context);
        final Intent card = new Intent(this.context, RankingCategoryActivity.class).putExtra("CATEGORY", "10").putExtra("CATEGORY_NAME", "トップス");
        final RankingCategoryActivity ranking = Robolectric.buildActivity(RankingCategoryActivity.class, card).setup().get();
        // Waits for both the spinner and at least one ranked item, as either can be ready first.
        MainLooper.runUntil(() -> spinner(ranking) != null && !categories(ranking).isEmpty());
        final Spinner spinner = spinner(ranking);
        assertEquals("トップス", spinner.getItemAtPosition(0));
        // Position 0 holds the parent category's own name, and position 2 is the sub-category
        // chosen below.
        assertEquals("シャツ", spinner.getItemAtPosition(2));
        // the chosen category reads as the toolbar titles do on the pink bar
        final TypedArray title = ranking.obtainStyledAttributes(R.style.TextAppearance_Widget_AppCompat_Toolbar_Title, new int[] {android.R.attr.textColor});
        assertEquals(title.getColor(0, 0), ((TextView) spinner.getSelectedView()).getCurrentTextColor());
        title.recycle();
        for (final String category : categories(ranking)) {
            // Every item in the whole-category ranking has a second-level id starting with the
            // parent id "10".
            assertEquals("10", category.substring(0, 2));
        }

        spinner.setSelection(2);
        // The wait needs the old "10101" items gone and new ones present, so an empty list during
        // the reload is not taken as the result.
        MainLooper.runUntil(() -> !categories(ranking).isEmpty() && !categories(ranking).contains("10101"));
        for (final String category : categories(ranking)) {
            // After the choice, every item is in sub-category "10102", the id behind spinner
            // position 2.
            assertEquals("10102", category);
        }
    }
}
