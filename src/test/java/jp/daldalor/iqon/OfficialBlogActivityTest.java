/*
 * One test opens the news screen with a plain intent and waits until its scroll view has children.
 * It then checks how many rows there are, the titles and date they show, and the URL extra that a
 * tapped row passes to the screen it starts.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The official news the drawer opens: the posts of the blog's feed that the stand-in server serves,
 * less those for iOS, each with its date, a tap opening the post.
 */
@RunWith(RobolectricTestRunner.class)
public class OfficialBlogActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void listsTheFeedsPostsButIosOnesAndOpensOne() throws Exception {
        final OfficialBlogActivity news = Robolectric.buildActivity(OfficialBlogActivity.class,
                new Intent(this.context, OfficialBlogActivity.class)).setup().get();
        final ViewGroup posts = news.findViewById(R.id.pr_list_scroll_view);
        // The wait ends at the first child, so the count check below assumes all rows are added in
        // the same main-looper pass.
        MainLooper.runUntil(() -> posts.getChildCount() > 0);

        // Two children means the filtered post got no row of its own.
        assertEquals(2, posts.getChildCount());
        assertEquals("夏のキャンペーンのお知らせ", ((TextView) posts.getChildAt(0).findViewById(R.id.pr_title)).getText().toString());
        assertEquals("2017.07.14", ((TextView) posts.getChildAt(0).findViewById(R.id.pr_publish_date)).getText().toString());
        assertEquals("Androidアプリを更新しました", ((TextView) posts.getChildAt(1).findViewById(R.id.pr_title)).getText().toString());

        // Tapping the second row opens its post; idling runs the click's queued work before the
        // started intent is read from the activity's shadow.
        posts.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://company-blog.example/2017/07/android-update/",
                shadowOf(news).getNextStartedActivity().getStringExtra("URL"));
    }
}
