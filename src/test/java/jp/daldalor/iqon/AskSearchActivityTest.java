/*
 * Drives the ask search the way a user does and checks the screens it leads to. `search` types a
 * keyword into `AskSearchActivity`, fires the keyboard's done action, and builds
 * `AskSearchResultListActivity` from the intent that action started. `askIds` reads the adapter at
 * once without waiting, so callers poll it through `MainLooper.runUntil`. The single test runs in
 * order: a keyword with results, the new-ask button, a keyword with none, and then a fresh search
 * screen whose history row repeats the first keyword.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.adapters.AskListAdapter;
import jp.daldalor.iqon.models.Ask;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The ask search opened from the search top: a keyword's asks come from the stand-in server (none
 * found says so), their button opens a new ask, and the keyword stays in the history, which
 * searches it again.
 */
@RunWith(RobolectricTestRunner.class)
public class AskSearchActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private AskSearchResultListActivity search(final String keyword) {
        final AskSearchActivity search = Robolectric.buildActivity(AskSearchActivity.class,
                new Intent(this.context, AskSearchActivity.class).putExtra("invalidFinishAnimation", true)).setup().get();
        // The keyword goes into the form before the editor action, because the action reads the
        // form's text.
        final EditText form = search.findViewById(R.id.search_edit_text);
        form.setText(keyword);
        // `onEditorAction` is called directly with `IME_ACTION_DONE` and a null key event, as the
        // keyboard's done key would send it.
        search.onEditorAction(form, EditorInfo.IME_ACTION_DONE, null);
        // `getNextStartedActivity` takes the intent off the shadow's queue, so each search builds
        // its result screen from its own intent.
        return Robolectric.buildActivity(AskSearchResultListActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
    }

    /**
     * Reads the adapter's rows as they are at the moment of the call, keeping only `Ask` rows.
     */
    private static List<String> askIds(final AskSearchResultListActivity result) {
        final List<String> ids = new ArrayList<>();
        for (final Object row : ((AskListAdapter) ((RecyclerView) result.findViewById(R.id.recycler_view)).getAdapter()).getObjects()) {
            if (row instanceof Ask) {
                ids.add(((Ask) row).getAskId());
            }
        }
        return ids;
    }

    @Test
    public void aKeywordsAsksAndTheHistoryThatSearchesItAgain() throws Exception {
        // A freshly signed-up user, whose history the later search screen reads.
        Users.signUp(this.context);
        final AskSearchResultListActivity result = search("スニーカー");
        assertEquals("スニーカー", result.getSupportActionBar().getTitle().toString());
        // Polls until the result holds exactly ask "9", in order and with nothing else.
        MainLooper.runUntil(() -> askIds(result).equals(Arrays.asList("9")));
        // The floating button on the result must start `AskCreateActivity`.
        result.findViewById(R.id.fab).performClick();
        assertEquals(AskCreateActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());

        final AskSearchResultListActivity none = search("見つからない言葉");
        // The empty view appears only after the load, so the test waits for it before reading the
        // message.
        MainLooper.runUntil(() -> none.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals("質問はまだありません", ((TextView) none.findViewById(R.id.empty_message)).getText().toString());

        final AskSearchActivity again = Robolectric.buildActivity(AskSearchActivity.class,
                new Intent(this.context, AskSearchActivity.class)).setup().get();
        // A new search screen built with the same context reads back the stored keyword history.
        final LinearLayout history = again.findViewById(R.id.history_container);
        // The keyword row is read from child index 1 of the history container, and the same child
        // is clicked next.
        assertEquals("スニーカー", ((TextView) history.getChildAt(1).findViewById(R.id.keyword_text)).getText().toString());
        history.getChildAt(1).performClick();
        // Clicking a history row starts a search whose "EXTRA_KEYWORD" extra is that row's
        // keyword.
        assertEquals("スニーカー", shadowOf(again).getNextStartedActivity().getStringExtra("EXTRA_KEYWORD"));
    }
}
