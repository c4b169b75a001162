/*
 * Each search builds a new SearchKeywordActivity and submits a keyword, as the keyboard's done key
 * would. The history checked on a later, separate screen must therefore outlive the screen that
 * wrote it. The history container holds one row per keyword, followed by a last row whose delete
 * button empties the history.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.enums.KeywordSearchType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The keyword screen keeps its search history: newest first, a keyword searched again moves to the
 * front, at most ten, and "delete all" empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchKeywordActivityTest {

    @Test
    public void keepsTheTenNewestKeywordsNewestFirst() {
        // coat1 to coat11 are eleven distinct keywords, one more than the history keeps, so coat1
        // falls off. Searching coat5 again then moves it to the front: coat5, coat11…coat6, coat4,
        // coat3, coat2.
        for (int i = 1; i <= 11; i++) {
            search("coat" + i);
        }
        search("coat5");

        LinearLayout history = open().findViewById(R.id.history_container);
        List<String> keywords = new ArrayList<>();
        // The loop stops one child early because the last child is the delete row clicked below,
        // not a keyword.
        for (int i = 0; i < history.getChildCount() - 1; i++) {
            keywords.add(((TextView) history.getChildAt(i).findViewById(R.id.keyword_text)).getText().toString());
        }
        assertEquals(Arrays.asList("coat5", "coat11", "coat10", "coat9", "coat8", "coat7", "coat6", "coat4", "coat3", "coat2"), keywords);

        history.getChildAt(history.getChildCount() - 1).findViewById(R.id.delete_button).performClick();
        // The delete row itself goes too, leaving zero children. Reopening the screen then checks
        // that the emptied history was stored, not only hidden.
        assertEquals(0, history.getChildCount());
        assertEquals(0, ((LinearLayout) open().findViewById(R.id.history_container)).getChildCount());
    }

    private static SearchKeywordActivity open() {
        SearchKeywordActivity activity = Robolectric.buildActivity(SearchKeywordActivity.class,
                SearchKeywordActivity.createIntent(RuntimeEnvironment.getApplication(), KeywordSearchType.ITEM_SEARCH)).setup().get();
        // Runs the work posted during setup before the history container is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void search(String keyword) {
        SearchKeywordActivity activity = open();
        EditText form = activity.findViewById(R.id.search_form);
        form.setText(keyword);
        // Calls the editor-action handler directly with IME_ACTION_DONE and no key event, which is
        // how the screen receives the keyboard's done key.
        activity.onEditorAction(form, EditorInfo.IME_ACTION_DONE, null);
    }
}
