/*
 * Robolectric tests of the editor's entry screens, run against the stub server: the top screen,
 * the theme list, the template list and the landing page. Each test starts one screen, clicks a
 * view and reads the intent it starts through next, which first idles the main looper so that
 * click handlers and posted work have run. The top screen's choice depends on the editor's local
 * data, so the first test rewrites that data and pauses and resumes the screen between clicks. The
 * last test holds the AsyncTask serial executor to show that loads finishing after a pause still
 * fill the theme list.
 */
package jp.daldalor.iqon.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import jp.daldalor.iqon.MainLooper;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.Users;
import jp.daldalor.iqon.WebViewActivity;
import jp.daldalor.iqon.models.Contest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starting the editor: its top goes on with the work left on the device or starts from the themes;
 * the themes and tags come from the server, with the tutorial the first time; a theme leads to the
 * templates, and a template (or none) to its editor; the landing page opens one of its templates.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTopActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    private Intent next(final android.app.Activity activity) {
        // Idling first lets the click's posted work start its activity. getNextStartedActivity
        // then removes that intent, so each call returns a new intent or null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theTopGoesOnWithTheWorkLeftOnTheDeviceElseStartsFromTheThemes() {
        final EditorLocalDataController local = new EditorLocalDataController(this.context);
        // Even an empty layout array counts as work left, so the button reads continue.
        local.layouts = "[]";
        local.save();
        final ActivityController<EditorTopActivity> controller = Robolectric.buildActivity(EditorTopActivity.class,
                new Intent(this.context, EditorTopActivity.class).putExtra("FROM", "home_option_menu")).setup();
        final EditorTopActivity top = controller.get();
        final Button create = top.findViewById(R.id.editor_top_create);
        assertEquals(this.context.getString(R.string.editor_top_continue), create.getText().toString());
        create.performClick();
        Intent intent = next(top);
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("use_local_data", false));

        // With only template work left, the top goes on in the template editor.
        local.layouts = null;
        local.templateLayouts = "[]";
        local.save();
        // The top is paused and resumed so that it reads the changed local data before the next
        // click, as the label check after the later resume shows.
        controller.pause().resume();
        create.performClick();
        intent = next(top);
        assertEquals(EditorTemplateActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("use_local_data", false));

        // With no local data the button reads create and opens the theme list.
        local.deleteLocalData();
        controller.pause().resume();
        assertEquals(this.context.getString(R.string.editor_top_create), create.getText().toString());
        create.performClick();
        assertEquals(EditorThemeListActivity.class.getName(), next(top).getComponent().getClassName());
        top.findViewById(R.id.editor_top_draft_and_published).performClick();
        assertEquals(EditorDraftAndPublishActivity.class.getName(), next(top).getComponent().getClassName());
    }

    @Test
    public void theThemesAndTagsComeFromTheServerWithTheTutorialTheFirstTime() throws Exception {
        Users.signUp(this.context);
        final EditorThemeListActivity themes = Robolectric.buildActivity(EditorThemeListActivity.class).setup().get();
        // On the first visit the tutorial is started once the themes have loaded.
        MainLooper.runUntil(() -> shadowOf(themes).peekNextStartedActivity() != null);
        final Intent tutorial = shadowOf(themes).getNextStartedActivity();
        assertEquals(EditorPopUpActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals("theme", tutorial.getStringExtra("POPUP_TYPE"));
        final List<String> titles = new ArrayList<>();
        final ViewGroup cells = themes.findViewById(R.id.themes);
        // The container holds other views among the theme cells, so only EditorThemeCellView
        // children are read.
        for (int i = 0; i < cells.getChildCount(); i++) {
            if (cells.getChildAt(i) instanceof EditorThemeCellView) {
                titles.add(((TextView) cells.getChildAt(i).findViewById(R.id.theme_caption)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("今日のテーマ", "オフィスコーデ", "夏のコーデコンテスト"), titles);

        // A theme cell passes its tags and theme id to the template list.
        cells.getChildAt(0).performClick();
        Intent intent = next(themes);
        assertEquals(EditorTemplateListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("夏コーデ", intent.getStringExtra("TAGS"));
        assertEquals("1", intent.getStringExtra("THEME_ID"));
        // In this layout the child at index 4 is the contest's cell, and it opens the contest page
        // in a web view.
        cells.getChildAt(4).performClick();
        intent = next(themes);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Contest.buildContestUrl("1"), intent.getStringExtra("URL"));
        final ViewGroup tags = themes.findViewById(R.id.upcoming_tags);
        final String tag = ((TextView) tags.getChildAt(0).findViewById(R.id.tag_textview)).getText().toString();
        tags.getChildAt(0).performClick();
        // A tag cell shows its tag with a leading # and passes it on without one.
        assertEquals("#" + next(themes).getStringExtra("TAGS"), tag);

        // After the tutorial screen has been set up with the same intent, the test expects the
        // second list, once its themes and tags are shown, to start no tutorial.
        Robolectric.buildActivity(EditorPopUpActivity.class, tutorial).setup();
        final EditorThemeListActivity again = Robolectric.buildActivity(EditorThemeListActivity.class).setup().get();
        MainLooper.runUntil(() -> again.findViewById(R.id.themes_card).getVisibility() == View.VISIBLE
                && ((ViewGroup) again.findViewById(R.id.upcoming_tags)).getChildCount() > 0);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void aTemplateOpensTheTemplateEditorAndTheBlankCellTheFreeOne() throws Exception {
        Users.signUp(this.context);
        final EditorTemplateListActivity list = Robolectric.buildActivity(EditorTemplateListActivity.class,
                new Intent(this.context, EditorTemplateListActivity.class).putExtra("TAGS", "夏コーデ").putExtra("THEME_ID", "1"))
                .setup().get();
        // Template cells are tagged with their template id, and the list first starts its own
        // tutorial.
        MainLooper.runUntil(() -> list.findViewById(R.id.fragment_container).findViewWithTag("1306") != null);
        assertEquals("template_list", next(list).getStringExtra("POPUP_TYPE"));

        list.findViewById(R.id.fragment_container).findViewWithTag("1306").performClick();
        Intent intent = next(list);
        assertEquals(EditorTemplateActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1306", intent.getStringExtra("template_id"));
        assertEquals("1", intent.getStringExtra("theme_id"));
        // The cell tagged blank opens the free editor with the theme's tags. The default of true
        // means the assertion passes only if use_local_data is really set to false.
        list.findViewById(R.id.fragment_container).findViewWithTag("blank").performClick();
        intent = next(list);
        assertEquals(EditorActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("夏コーデ", intent.getStringExtra("tags"));
        assertFalse(intent.getBooleanExtra("use_local_data", true));
    }

    @Test
    public void theLandingPageOpensOneOfItsTemplates() throws Exception {
        Users.signUp(this.context);
        final EditorLPActivity landing = Robolectric.buildActivity(EditorLPActivity.class,
                new Intent(this.context, EditorLPActivity.class).putExtra("FROM", "my_profile")).setup().get();
        landing.findViewById(R.id.create_button).performClick();
        final Intent intent = next(landing);
        // The landing page finishes as it opens its template.
        assertTrue(landing.isFinishing());
        final EditorTemplateActivity editor = Robolectric.buildActivity(EditorTemplateActivity.class, intent).setup().get();
        MainLooper.runUntil(() -> editor.canvasView.items.size() > 1);
        // The opened template's places start as placeholders, and the center menu of the template
        // editor stays hidden.
        assertEquals("placeholder", editor.canvasView.items.get(0).type);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.editor_canvas_tmpl_menu_center_layout).getVisibility());
    }

    @Test
    public void themesThatArriveWhileTheListIsAwayStillFillIt() throws Exception {
        Users.signUp(this.context);
        // a slow network: the lists' loads wait behind this task until the screen is paused
        final CountDownLatch network = new CountDownLatch(1);
        // This task occupies the serial executor until the latch is released, so the theme list's
        // loads queue behind it.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                network.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag so that the interrupt is not lost.
                Thread.currentThread().interrupt();
            }
        });
        final ActivityController<EditorThemeListActivity> controller = Robolectric.buildActivity(EditorThemeListActivity.class).setup();
        // The latch opens only after the pause, so the loads complete while the list is away.
        controller.pause();
        network.countDown();
        // The themes card still becomes visible even though the results arrived during the pause.
        MainLooper.runUntil(() -> controller.get().findViewById(R.id.themes_card).getVisibility() == View.VISIBLE);
    }
}
