/*
 * setViewPager rebuilds the tab strip from the pager's adapter and registers a page-change
 * listener on the pager. That listener records the scroll position and offset for dispatchDraw and
 * calls selectTab when a page is selected. It also passes every callback on to the optional outer
 * listener. selectTab recolours the tabs and scrolls the row so the chosen tab is centred.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page title of a ViewPager, over a bar that follows the pager's scroll.
 * A tap on a tab opens its page. It is drawn for the primary colour it sits on: white text, the
 * selected tab and the bar opaque.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private static final int TAB_PADDING_DIPS = 16;
    /**
     * At density 2.0 this gives a 6 px bar.
     */
    private static final int INDICATOR_HEIGHT_DIPS = 3;

    /**
     * The scroll view's only child; child index equals page position.
     */
    private final LinearLayout tabStrip;
    private final Paint indicatorPaint = new Paint();
    private final float density;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener viewPagerPageChangeListener;
    /**
     * scrollPosition is the page at the left of the current scroll, and scrollOffset is the
     * fraction, 0 to 1, moved toward the next page.
     */
    private int scrollPosition;
    private float scrollOffset;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // Stretching the strip to the visible width lets the tabs' equal weights spread them
        // across it.
        setFillViewport(true);
        tabStrip = new LinearLayout(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        indicatorPaint.setColor(Color.WHITE);
    }

    /**
     * The listener hears the pager's page changes; it may be set before or after setViewPager.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.viewPagerPageChangeListener = listener;
    }

    /**
     * Builds one tab per page from the pager's adapter, which must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        // Clearing first makes a second call replace the tabs instead of appending to them.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (TAB_PADDING_DIPS * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // The field is read at tap time, so the tab uses the pager from the latest
            // setViewPager call.
            tab.setOnClickListener(view -> this.viewPager.setCurrentItem(position));
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                // Redraws so that dispatchDraw moves the bar with the swipe.
                invalidate();
                if (viewPagerPageChangeListener != null) {
                    viewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
                if (viewPagerPageChangeListener != null) {
                    viewPagerPageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (viewPagerPageChangeListener != null) {
                    viewPagerPageChangeListener.onPageScrollStateChanged(state);
                }
            }
        });
        scrollPosition = viewPager.getCurrentItem();
        selectTab(scrollPosition);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            // Unselected tabs are white at alpha 0x99, about 60% opacity.
            tab.setTextColor(i == position ? Color.WHITE : 0x99FFFFFF);
        }
        View selected = tabStrip.getChildAt(position);
        if (selected != null) {
            // Posted so that the tab's bounds are laid out. Example: tab left 400 and width 200 in
            // a 600-wide view gives 400 - 200 = 200, which centres it.
            post(() -> smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The bar is drawn after the tabs, so it sits on top of them.
        super.dispatchDraw(canvas);
        View tab = tabStrip.getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabStrip.getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0f) {
            // Example: tab 0 spans 0–200, tab 1 spans 200–450, and the offset is 0.5, so the bar
            // spans 100–325.
            left += (next.getLeft() - left) * scrollOffset;
            right += (next.getRight() - right) * scrollOffset;
        }
        canvas.drawRect(left, getHeight() - INDICATOR_HEIGHT_DIPS * density, right, getHeight(), indicatorPaint);
    }
}
