/*
 * Follows the links of contest 1's page from WebViewActivity and checks that both the contest
 * template list and the free editor search only the contest's items. It then builds a contest
 * entry from template "3" and runs it through EditorPublishActivity, EditorPostSetActivity and
 * SetsShareActivity. Because Robolectric does not launch activities, each started intent is taken
 * from the previous activity's shadow and built by hand, and results are returned with
 * receiveResult.
 */
package jp.daldalor.iqon.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import jp.daldalor.iqon.MainLooper;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.SetsShareActivity;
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
import org.robolectric.shadows.ShadowActivity;

/**
 * Entering a contest: the contest's page links to its templates and to the free editor, each
 * searching the contest's items only; the entry made from its template is posted to the contest and
 * shared with the contest's banner.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorContestTest {

    /** The contest's items (theme_item 1 in the stand-in data). */
    private static final HashSet<String> CONTEST_ITEMS = new HashSet<>(Arrays.asList("1005", "1014", "1023", "1032", "1041"));

    /**
     * Users.signUp and every built intent use this application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    /** Follows a link of the contest's page (as a contest push or the theme list opens it). */
    private Intent follow(final String link) {
        // Opens the contest page for contest "1" and takes the container's second child as the
        // WebView.
        final WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(this.context, WebViewActivity.class).putExtra("URL", Contest.buildContestUrl("1"))).setup().get();
        final WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.webview_container)).getChildAt(1);
        // The page's WebViewClient must handle the link itself, returning true, and the activity
        // it starts is returned.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        return shadowOf(page).getNextStartedActivity();
    }

    private static void assertContestItems(final Activity editor) throws Exception {
        // Waits for search results, then checks each id against CONTEST_ITEMS. The id is the
        // failure message, so the stray item is named.
        for (final String itemId : EditorActivityTest.ids(EditorActivityTest.results(editor))) {
            assertTrue(itemId, CONTEST_ITEMS.contains(itemId));
        }
    }

    @Test
    public void thePagesLinksOpenTheContestsTemplatesAndEditorsSearchingItsItems() throws Exception {
        Users.signUp(this.context);
        final EditorContestTemplateListActivity templates = Robolectric.buildActivity(EditorContestTemplateListActivity.class,
                follow("http://www.fashion.example/template/?contest_id=1")).setup().get();
        final View grid = templates.findViewById(R.id.fragment_container);
        // The contest template list shows template "3" but no "blank" cell.
        MainLooper.runUntil(() -> grid.findViewWithTag("3") != null);
        assertEquals(null, grid.findViewWithTag("blank"));
        grid.findViewWithTag("3").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final Intent template = shadowOf(templates).getNextStartedActivity();
        final EditorTemplateActivity editor = Robolectric.buildActivity(EditorTemplateActivity.class, template).setup().get();
        // contestId reaching "1" shows that the contest id came through from the template list's
        // intent.
        MainLooper.runUntil(() -> "1".equals(editor.contestId));
        final EditorTemplateItem place = editor.canvasView.items.get(0);
        // A touch down at the first slot's center opens the item search, which must then hold
        // contest items only.
        editor.canvasView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, place.center.x, place.center.y, 0));
        assertContestItems(editor);

        // The page's edit link opens the free editor, whose search is limited to the contest too.
        final EditorActivity free = EditorActivityTest.open(follow("https://www.fashion.example/edit/?contest_id=1"));
        EditorActivityTest.search(free, "0");
        assertContestItems(free);
    }

    @Test
    public void theEntryIsPostedToTheContestAndSharedWithItsBanner() throws Exception {
        Users.signUp(this.context);
        // The template editor is opened and filled through EditorTemplateActivityTest's helpers.
        final EditorTemplateActivity editor = EditorTemplateActivityTest.open(this.context, "3");
        EditorTemplateActivityTest.fill(editor);
        EditorActivityTest.tap(editor, "次へ");
        // 次へ starts the publish screen after background work, so the test waits for a started
        // activity before taking it.
        MainLooper.runUntil(() -> shadowOf(editor).peekNextStartedActivity() != null);
        final EditorPublishActivity publish = Robolectric.buildActivity(EditorPublishActivity.class,
                shadowOf(editor).getNextStartedActivity()).setup().get();
        ((EditText) publish.findViewById(R.id.comment_edit_text)).setText("夏のコンテストに応募");
        publish.findViewById(R.id.publish_button).performClick();
        // Publishing starts EditorPostSetActivity for a result, and its intent is used to build
        // that screen.
        final ShadowActivity.IntentForResult sent = shadowOf(publish).getNextStartedActivityForResult();

        final EditorPostSetActivity post = Robolectric.buildActivity(EditorPostSetActivity.class, sent.intent).setup().get();
        MainLooper.runUntil(() -> post.findViewById(R.id.success_image_view).getVisibility() == View.VISIBLE);
        // On success the post screen shows the contest message, and its result carries contest_id
        // "1".
        assertEquals(this.context.getString(R.string.editor_publish_finished_message_contest),
                ((TextView) post.findViewById(R.id.text_view)).getText().toString());
        assertEquals("1", shadowOf(post).getResultIntent().getStringExtra("contest_id"));
        // Advances the main looper's clock by 1.5 s so that work it has delayed by that much or
        // less runs before the result goes back to the publish screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // Handing the post screen's result code and intent to the publish screen makes it start
        // SetsShareActivity.
        shadowOf(publish).receiveResult(sent.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());

        final SetsShareActivity share = Robolectric.buildActivity(SetsShareActivity.class,
                shadowOf(publish).getNextStartedActivity()).setup().get();
        // The share screen shows the contest banner once it loads, titled コンテスト開催中.
        MainLooper.runUntil(() -> share.findViewById(R.id.contest_banner_layout).getVisibility() == View.VISIBLE);
        assertEquals("コンテスト開催中", ((TextView) share.findViewById(R.id.contest_banner_title)).getText().toString());
    }
}
