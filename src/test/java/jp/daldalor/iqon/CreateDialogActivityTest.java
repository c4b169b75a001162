/*
 * Checks each entry of CreateDialogActivity by clicking its layout, idling the main looper and
 * reading the intent it recorded. The first test writes a "layouts" value of "[]" into the
 * "editor_local_data" preferences before building the menu. With that entry present, the set
 * entry's text is expected to read editor_top_continue. The second test builds the menu without
 * writing the entry and walks the other three entries in order, each check taking the next
 * recorded intent.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import jp.daldalor.iqon.editor.EditorDraftAndPublishActivity;
import jp.daldalor.iqon.editor.EditorTopActivity;
import jp.daldalor.iqon.models.Contest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Home's create menu: with a set left half-made in the editor it offers to go on with it, and the
 * entry opens the editor's top and closes the menu; the other entries open the drafts and published
 * sets, the contests and a new ask.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateDialogActivityTest {

    /**
     * Application context used to write preferences and resolve expected strings.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theMenuOffersToGoOnWithAHalfMadeSetAndOpensTheEditor() {
        // commit writes synchronously, so the entry is stored before setup lets the menu read it.
        this.context.getSharedPreferences("editor_local_data", Context.MODE_PRIVATE).edit()
                .putString("layouts", "[]").commit();

        final CreateDialogActivity menu = Robolectric.buildActivity(CreateDialogActivity.class,
                new Intent(this.context, CreateDialogActivity.class)).setup().get();
        assertEquals(this.context.getString(R.string.editor_top_continue),
                ((TextView) menu.findViewById(R.id.fab_create_set_text)).getText().toString());

        // Idling after the click runs posted work, so the intent has been recorded before it is
        // read.
        menu.findViewById(R.id.fab_create_set_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent editor = shadowOf(menu).getNextStartedActivity();
        assertEquals(EditorTopActivity.class.getName(), editor.getComponent().getClassName());
        // The editor is told it was opened from the home option menu through the "FROM" extra.
        assertEquals("home_option_menu", editor.getStringExtra("FROM"));
        // The menu finishes itself after starting the editor.
        assertTrue(menu.isFinishing());
    }

    @Test
    public void theOtherEntriesOpenTheDraftsTheContestsAndANewAsk() {
        final CreateDialogActivity menu = Robolectric.buildActivity(CreateDialogActivity.class,
                new Intent(this.context, CreateDialogActivity.class)).setup().get();

        menu.findViewById(R.id.fab_create_set_draft_and_publish_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(EditorDraftAndPublishActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.fab_contest_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The contest entry is checked by its "URL" extra, which must equal the contest list URL,
        // not by the component class.
        assertEquals(Contest.getContestListWebUrl(), shadowOf(menu).getNextStartedActivity().getStringExtra("URL"));
        menu.findViewById(R.id.fab_create_ask_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The ask entry must open AskCreateActivity.
        assertEquals(AskCreateActivity.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
