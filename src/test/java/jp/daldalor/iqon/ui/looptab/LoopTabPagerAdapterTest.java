/*
 * Puts three distinguishable tab fragments into a LoopTabPagerAdapter inside a LoopViewPager
 * hosted by a real activity. The test checks that the pager opens on the centre tab with
 * INITIAL_LOAD set, and that swiping on from the last tab wraps round to the first.
 * swipeToNextPage simulates a drag and release, then advances the looper clock and draws frames so
 * the pager's settle animation completes. A page-change listener records each selected position,
 * so the whole path can be asserted at once.
 */
package jp.daldalor.iqon.ui.looptab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ui.loopviewpager.LoopViewPager;

/** Home's tabs in the loop pager, joined as LoopTabLayoutView.init joins them. */
@RunWith(RobolectricTestRunner.class)
public class LoopTabPagerAdapterTest {

    /**
     * Each tab returns a bare View, so no layout resource is needed, and the empty subclasses let
     * instanceof tell which page a fragment belongs to.
     */
    public static class Tab extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getContext());
        }
    }

    public static class FirstTab extends Tab {
    }

    public static class CentreTab extends Tab {
    }

    public static class LastTab extends Tab {
    }

    @Test
    public void opensOnTheCentreTabAndASwipePastTheLastTabLandsOnTheFirst() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LoopViewPager viewPager = new LoopViewPager(activity);
        viewPager.setId(R.id.viewpager);
        activity.setContentView(viewPager);

        // The last argument is 1, the same position the pager opens on, and the fragment at that
        // position is the one checked for INITIAL_LOAD.
        LoopTabPagerAdapter pagerAdapter = new LoopTabPagerAdapter(activity.getSupportFragmentManager(), activity, 1);
        pagerAdapter.add(0, FirstTab.class, "first");
        pagerAdapter.add(1, CentreTab.class, "centre");
        pagerAdapter.add(2, LastTab.class, "last");
        viewPager.setAdapter(pagerAdapter);
        viewPager.setBoundaryCaching(true);
        // A limit equal to the page count, three here, keeps every tab's fragment alive, so the
        // first tab can still be found after the wrap.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setCurrentItem(1, false);
        List<Integer> selected = new ArrayList<>();
        // The listener is added after the opening jump to 1, so that selection is not recorded.
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Idling lets the activity lay out the pager and commit the fragment transactions before
        // fragments are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment centre = pagerAdapter.findFragmentByPosition(viewPager, viewPager.getCurrentItem());
        assertTrue(centre instanceof CentreTab);
        assertTrue(centre.getArguments().getBoolean("INITIAL_LOAD"));

        viewPager.setCurrentItem(2, false);
        swipeToNextPage(viewPager);
        assertEquals(0, viewPager.getCurrentItem());
        assertTrue(pagerAdapter.findFragmentByPosition(viewPager, 0) instanceof FirstTab);
        // The loop goes on from there.
        swipeToNextPage(viewPager);
        // Jumping to 2 records 2; the swipe past the last tab lands on 0; the next swipe reaches
        // 1.
        assertEquals(Arrays.asList(2, 0, 1), selected);
    }

    /** Drags a page width's 70 % to the left and lets go, drawing frames till the pager settles. */
    private static void swipeToNextPage(ViewPager viewPager) {
        viewPager.beginFakeDrag();
        // A negative distance moves the content left, toward the next page; 70 % is past halfway,
        // so releasing settles on that page.
        viewPager.fakeDragBy(-viewPager.getWidth() * 0.7f);
        viewPager.endFakeDrag();
        // Drawing calls ViewPager.computeScroll, which advances its settle scroller; idling the
        // looper alone would not move the page.
        Canvas canvas = new Canvas(Bitmap.createBitmap(viewPager.getWidth(), viewPager.getHeight(), Bitmap.Config.ARGB_8888));
        // Three frames of 500 ms each advance the clock 1.5 s in all.
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            viewPager.getRootView().draw(canvas);
        }
        // The final idle runs whatever the last frame posted, such as the page-selected callback.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
