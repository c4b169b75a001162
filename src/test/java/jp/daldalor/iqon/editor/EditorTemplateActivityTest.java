/*
 * Robolectric tests of the template editor, run against the stub server. open starts the editor
 * for a template id and waits until its places are loaded. fill then taps each place in turn,
 * checks that the search is scoped to that place's category, and picks the first result, waiting
 * until the place shows the picked item's image. Both helpers are static and package-visible, and
 * fill needs open to have loaded the places first.
 */
package jp.daldalor.iqon.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.AlertActivity;
import jp.daldalor.iqon.MainLooper;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.Users;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The template editor: a template's places are filled from the item search of each place's
 * category, and the work goes on in the free editor; an empty place stops it, and a contest's
 * template stays a template.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTemplateActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** The template editor as the template list opens it, with the template's places loaded. */
    static EditorTemplateActivity open(final Context context, final String templateId) throws Exception {
        final EditorTemplateActivity editor = Robolectric.buildActivity(EditorTemplateActivity.class,
                new Intent(context, EditorTemplateActivity.class).putExtra("template_id", templateId)).setup().get();
        // The canvas starts empty and gains its items once the template has loaded.
        MainLooper.runUntil(() -> !editor.canvasView.items.isEmpty());
        return editor;
    }

    /** Taps each place and picks the first item its search finds; returns the items picked. */
    static List<String> fill(final EditorTemplateActivity editor) throws Exception {
        final List<String> picked = new ArrayList<>();
        for (final EditorTemplateItem place : editor.canvasView.items) {
            // A single touch-down at the place's center, with zero times and meta state, opens the
            // item search for that place.
            editor.canvasView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, place.center.x, place.center.y, 0));
            final RecyclerView grid = EditorActivityTest.results(editor);
            // The search query takes the tapped place's category.
            assertEquals(place.categoryId, editor.canvasView.query.categoryId);
            // The first result's id is recorded before it is clicked, so the returned list keeps
            // the order of the places.
            picked.add(EditorActivityTest.ids(grid).get(0));
            // The place's current bitmap is kept so that the wait below ends only when the picked
            // item's image replaces it.
            final Bitmap empty = place.bitmap;
            grid.getChildAt(0).performClick();
            MainLooper.runUntil(() -> place.bitmap != empty);
        }
        return picked;
    }

    @Test
    public void thePlacesAreFilledFromTheSearchAndTheWorkGoesOnInTheFreeEditor() throws Exception {
        Users.signUp(this.context);
        final EditorTemplateActivity editor = open(this.context, "1306");
        // Template 1306 has three places on the stub server.
        assertEquals(3, editor.canvasView.items.size());
        // The convert button is masked while places are empty and unmasked once all of them are
        // filled.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.editor_canvas_convert_button_mask).getVisibility());

        final List<String> picked = fill(editor);
        assertEquals(View.GONE, editor.findViewById(R.id.editor_canvas_convert_button_mask).getVisibility());
        for (final String itemId : picked) {
            // Each pick is written to the local template layout as it happens, appearing as
            // "id":<item id>, in the saved JSON.
            assertTrue(new EditorLocalDataController(this.context).templateLayouts.contains("\"id\":" + itemId + ","));
        }

        EditorActivityTest.tap(editor, "フリー編集");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent free = shadowOf(editor).getNextStartedActivity();
        assertEquals("convert", free.getStringExtra("from"));
        // The free editor is started with from set to convert, and the template editor finishes.
        assertTrue(editor.isFinishing());
        final EditorActivity converted = EditorActivityTest.open(free);
        final List<String> placed = new ArrayList<>();
        for (final EditorItem item : converted.canvasView.items) {
            placed.add(item.itemId);
        }
        // The free editor holds the picked items in the same order as the places.
        assertEquals(picked, placed);
    }

    @Test
    public void anEmptyPlaceStopsTheNextStepAndAContestsTemplateIsNotConverted() throws Exception {
        Users.signUp(this.context);
        // Template 3 is a contest's template on the stub server.
        final EditorTemplateActivity editor = open(this.context, "3");
        // Tapping next while places are still empty starts the alert instead of going on.
        EditorActivityTest.tap(editor, "次へ");
        Intent alert = shadowOf(editor).getNextStartedActivity();
        assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
        assertEquals(this.context.getString(R.string.editor_template_empty_placeholder_error), alert.getStringExtra("alert_body"));

        fill(editor);
        EditorActivityTest.tap(editor, "フリー編集");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        alert = shadowOf(editor).getNextStartedActivity();
        assertEquals(this.context.getString(R.string.editor_convert_contest_error), alert.getStringExtra("alert_body"));
        // After the contest refusal the template editor stays open.
        assertTrue(!editor.isFinishing());
    }
}
