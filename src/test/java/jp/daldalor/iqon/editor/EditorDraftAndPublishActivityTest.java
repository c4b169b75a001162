/*
 * Saves drafts through EditorTasks, publishes a set through EditorPostSetActivity, and then works
 * them from EditorDraftAndPublishActivity's two tab fragments: drafts at index 0 and published
 * sets at index 1. The helper choose waits for a set in a tab's grid, opens its sheet and taps a
 * row. A free draft must open EditorActivity with its item, a template draft
 * EditorTemplateActivity with its slots, and a published set must leave the grid empty once
 * deleted.
 */
package jp.daldalor.iqon.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.MainLooper;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.Users;
import jp.daldalor.iqon.adapters.SetSimpleGridAdapter;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.editor.tasks.EditorTasks;
import jp.daldalor.iqon.models.Set;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The user's drafts and published sets: a draft opens from its sheet in the editor it was made in
 * (the free editor or its template's), and a published set is deleted from its sheet.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorDraftAndPublishActivityTest {

    /**
     * Free-editor layout with one item, 1004, under key "1", 150 by 150 at left 10 and top 60 with
     * an identity matrix.
     */
    private static final String FREE = "{\"1\":{\"id\":1004,\"trs\":1,\"matrix\":[1,0,0,1,0,0],\"width\":150,\"height\":150,"
            + "\"left\":10,\"top\":60,\"index\":1,\"category_id1\":\"11\",\"category_id2\":\"11101\" }}";
    /**
     * Placeholder slot template filled with id, left, index and category_id1. For example,
     * ("1001", 20, 1, "10") gives slot 1 holding item 1001 at left 20, and ("0", 260, 2, "14")
     * gives an empty slot at left 260.
     */
    private static final String PLACE = "{\"id\":%s,\"trs\":1,\"matrix\":[1,0,0,1,0,0],\"width\":200,\"height\":200,\"left\":%d,"
            + "\"top\":20,\"index\":%d,\"type\":\"placeholder\",\"inner_item\":{\"left\":0,\"top\":0,\"width\":200,\"height\":200},"
            + "\"category_id1\":\"%s\",\"category_id2\":\"\",\"label\":\"-\",\"theme_item\":\"0\"}";

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private String saveDraft(final String templateId, final String layout) throws Exception {
        // A one-element array lets the callback lambda store the response, which a plain local
        // variable could not.
        final EditorTasks.Response[] saved = new EditorTasks.Response[1];
        // Posts the draft with the given template id and layout JSON, then waits on the main
        // looper for the callback and returns the saved set id.
        EditorTasks.postSetDraftTask(new UserSession(this.context),
                new EditorTasks.EditorPostData(null, null, templateId, null, null, "編集用", null, null, layout), r -> saved[0] = r);
        MainLooper.runUntil(() -> saved[0] != null);
        return saved[0].getSetId();
    }

    /** Waits for a set in a tab's grid, taps it and picks a row of its sheet. */
    private static void choose(final Fragment tab, final String setId, final String row) throws Exception {
        // Polls the grid until the set appears among the adapter's objects and enough children are
        // laid out to reach its index.
        final RecyclerView grid = tab.getView().findViewById(R.id.recycler_view);
        final List<String> ids = new ArrayList<>();
        MainLooper.runUntil(() -> {
            ids.clear();
            for (final Object set : ((SetSimpleGridAdapter) grid.getAdapter()).getObjects()) {
                // Non-Set objects are recorded as null, so indexOf(setId) matches the set's
                // adapter position.
                ids.add(set instanceof Set ? ((Set) set).getSetId() : null);
            }
            return ids.contains(setId) && grid.getChildCount() > ids.indexOf(setId);
        });
        grid.getChildAt(ids.indexOf(setId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The sheet is the tab's first child fragment. The row's text view is found and its parent
        // is clicked.
        final DialogFragment sheet = (DialogFragment) tab.getChildFragmentManager().getFragments().get(0);
        final ArrayList<View> rows = new ArrayList<>();
        sheet.getDialog().getWindow().getDecorView().findViewsWithText(rows, row, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDraftOpensFromItsSheetInTheEditorItWasMadeIn() throws Exception {
        Users.signUp(this.context);
        // Template id "0" saves the draft as a free-editor draft.
        final String free = saveDraft("0", FREE);
        // Template 1306 with two slots: item 1001 in the first and id "0" in the second.
        final String template = saveDraft("1306", "{\"1\":" + String.format(PLACE, "1001", 20, 1, "10")
                + ",\"2\":" + String.format(PLACE, "0", 260, 2, "14") + "}");
        final EditorDraftAndPublishActivity lists = Robolectric.buildActivity(EditorDraftAndPublishActivity.class).setup().get();
        final Fragment drafts = lists.getSupportFragmentManager().getFragments().get(0);

        choose(drafts, free, "編集する");
        // The free draft starts an intent carrying its set_id.
        Intent intent = shadowOf(lists).getNextStartedActivity();
        assertEquals(free, intent.getStringExtra("set_id"));
        final EditorActivity editor = EditorActivityTest.open(intent);
        MainLooper.runUntil(() -> !editor.canvasView.items.isEmpty());
        // The free editor loads the draft's item 1004 onto its canvas.
        assertEquals("1004", editor.canvasView.items.get(0).itemId);

        choose(drafts, template, "編集する");
        intent = shadowOf(lists).getNextStartedActivity();
        // The template draft opens the template editor instead.
        assertEquals(EditorTemplateActivity.class.getName(), intent.getComponent().getClassName());
        final EditorTemplateActivity templateEditor = Robolectric.buildActivity(EditorTemplateActivity.class, intent).setup().get();
        MainLooper.runUntil(() -> templateEditor.canvasView.items.size() == 2);
        assertEquals("1001", templateEditor.canvasView.items.get(0).itemId);
        // The slot saved with id "0" comes back empty, with a null item id.
        assertEquals(null, templateEditor.canvasView.items.get(1).itemId);
    }

    @Test
    public void aPublishedSetIsDeletedFromItsSheet() throws Exception {
        Users.signUp(this.context);
        // Posts FREE as a published set (is_draft false) with a comment, and waits until the
        // result intent carries the new set_id.
        final EditorPostSetActivity post = Robolectric.buildActivity(EditorPostSetActivity.class,
                new Intent(this.context, EditorPostSetActivity.class).putExtra("layout_json_string", FREE)
                        .putExtra("is_draft", false).putExtra("comment", "消すセット")).setup().get();
        MainLooper.runUntil(() -> shadowOf(post).getResultIntent() != null);
        final String setId = shadowOf(post).getResultIntent().getStringExtra("set_id");
        final EditorDraftAndPublishActivity lists = Robolectric.buildActivity(EditorDraftAndPublishActivity.class).setup().get();
        // The published tab is the second fragment.
        final Fragment published = lists.getSupportFragmentManager().getFragments().get(1);

        choose(published, setId, "削除する");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for the empty view, then checks that the adapter holds no items.
        MainLooper.runUntil(() -> published.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(0, ((RecyclerView) published.getView().findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }
}
