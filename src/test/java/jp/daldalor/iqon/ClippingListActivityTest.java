/*
 * Tests the liked-clippings list as My page opens it. `likedBy` calls the static
 * `startLikeClipping` from a plain `Activity` and builds `ClippingListActivity` from the intent it
 * started. `next` runs the main looper and returns the next started intent. Each test reads the
 * list or the empty view and clicks one view to check the URL handed to the next screen.
 */
package jp.daldalor.iqon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.ui.ClippingCardView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A user's liked clippings, as My page opens them: the articles the server holds as liked, a tap
 * opening one; with none liked, the button to the clipping pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ClippingListActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Starts `StubServer` once for the class.
        StubServer.start();
    }

    private static ClippingListActivity likedBy(final String userId) {
        // The plain activity only serves as the starter, so its shadow records the intent to read.
        final Activity myPage = Robolectric.setupActivity(Activity.class);
        ClippingListActivity.startLikeClipping(myPage, userId);
        return Robolectric.buildActivity(ClippingListActivity.class, shadowOf(myPage).getNextStartedActivity()).setup().get();
    }

    private static Intent next(final Activity activity) {
        // Runs the work the click posted, so the started intent is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void listsTheLikedArticlesAndOpensOne() throws Exception {
        final ClippingListActivity liked = likedBy("1");
        final RecyclerView list = liked.findViewById(R.id.recycler_view);
        final List<String> titles = new ArrayList<>();
        // Reads the laid-out child views rather than the adapter, keeping only `ClippingCardView`
        // children; the list is cleared on each poll so titles aren't counted twice.
        MainLooper.runUntil(() -> {
            titles.clear();
            for (int i = 0; i < list.getChildCount(); i++) {
                if (list.getChildAt(i) instanceof ClippingCardView) {
                    titles.add(((TextView) list.getChildAt(i).findViewById(R.id.clipping_title)).getText().toString());
                }
            }
            return titles.size() == 2;
        });
        // Checks both titles and their order through `List.toString`.
        assertEquals("[この夏の白T特集, デニムの着こなし術]", titles.toString());

        // Clicking the first child is expected to open the first clipping's article URL.
        list.getChildAt(0).performClick();
        assertEquals("http://www.fashion.example/clipping/1/", next(liked).getStringExtra("URL"));
    }

    @Test
    public void withNoneLikedItLeadsToTheClippingPages() throws Exception {
        // User "4" has no liked clippings, so the empty view is shown.
        final ClippingListActivity liked = likedBy("4");
        final View empty = liked.findViewById(R.id.empty_view);
        MainLooper.runUntil(() -> empty.getVisibility() == View.VISIBLE);

        // The empty view's action button opens the clipping pages, whose URL is passed in the
        // "URL" extra.
        empty.findViewById(R.id.empty_action_button).performClick();
        assertEquals("http://www.fashion-app.example/clipping/", next(liked).getStringExtra("URL"));
    }
}
