/*
 * Horizontal tab strip that loops without end and stays in sync with a ViewPager. Tabs sit at very
 * large virtual adapter positions, and the position modulo the tab count gives the real page
 * index, so the list can scroll either way without reaching an end. Pager callbacks move and
 * recolor the tabs and resize a separate indicator view. Tab clicks move the pager through
 * LoopTabLayoutView and animate the strip with Scrollers that computeScroll advances. TabState,
 * PagerState and LoopTabState hold the shared mutable state, and the setters for the layout view,
 * indicator, tab names and center index must run before init() and before the view is attached.
 */
package jp.daldalor.iqon.ui.looptab;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import java.util.HashMap;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;

/**
 * Acts as the pager's OnPageChangeListener; nothing here registers it, so the pager callbacks
 * below only run once it is added to a ViewPager.
 */
public class LoopTabView extends RecyclerView implements ViewPager.OnPageChangeListener {
  /**
   * Created in init(); the pager callbacks, computeScroll and the click handler all assume init()
   * has already run.
   */
  private LinearLayoutManager layoutManager;
  /**
   * Receives the scrollViewPager calls that move the ViewPager during init and when a tab is
   * clicked.
   */
  private LoopTabLayoutView tabLayoutView;
  /**
   * Overlay indicator whose width is interpolated between tab widths while paging; its visibility
   * is toggled against the adapter's isShowIndicator flag.
   */
  private TabIndicatorView indicator;
  /**
   * Adapter whose view holders get a click handler that moves to the clicked tab along the
   * shortest way around the loop.
   */
  private TabAdapter tabAdapter = new TabAdapter(getContext()) {
    @Override public TabViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      TabViewHolder vh = super.onCreateViewHolder(parent, viewType);
      vh.itemView.setOnClickListener(view -> {
        int tabNameListSize = loopTabState.tabNameList.size();
        // clickPosition is a virtual adapter position; taking it modulo the tab count gives the
        // real page index.
        tabState.clickPosition = layoutManager.getPosition(view);
        // A tap during a running click animation cuts that animation short, so the new one starts
        // from the current layout.
        if (!tabState.tabScrollerForTabClick.isFinished()) {
          tabState.tabScrollerForTabClick.abortAnimation();
        }
        // The click is ignored while a previous click is still settling, because isClickTab is
        // cleared only when the pager goes idle. It is also ignored when the tapped tab is already
        // the selected page.
        if (!tabState.isClickTab
            && tabState.currentTabPosition % tabState.tabNameListSize
            != tabState.clickPosition % tabState.tabNameListSize) {
          tabState.isClickTab = true;
          int realCurrentPosition = tabState.currentTabPosition % tabNameListSize;
          int realClickPosition = tabState.clickPosition % tabNameListSize;
          // Signed step count, positive meaning forward. With 5 tabs, current 1 and click 3 give
          // +2, while current 0 and click 3 give -2, because going back over 4 is shorter.
          int shortestDistanceCount = tabState.calcShortestDistanceCount(realClickPosition);
          View clickedTab = layoutManager.findViewByPosition(tabState.clickPosition);
          View currentTab = layoutManager.findViewByPosition(tabState.currentTabPosition);
          // Highlight the clicked tab
          TextView clickedText = clickedTab.findViewById(R.id.tab_title);
          clickedText.setTextColor(ContextCompat.getColor(LoopTabView.this.getContext(), R.color.iqon));
          // Gray out the previously selected tab
          if (currentTab != null) {
            TextView currentText = currentTab.findViewById(R.id.tab_title);
            currentText.setTextColor(ContextCompat.getColor(LoopTabView.this.getContext(), R.color.text_color_gray));
          }
          // The selected tab jumps to the clicked virtual position here, so onPageSelected in
          // click mode only records the pager position.
          tabState.currentTabPosition = tabState.clickPosition;
          tabAdapter.setCurrentTabPosition(tabState.currentTabPosition);
          // Switches from the indicator drawn by the adapter back to the overlay, as
          // scrollerEndProcess does.
          if (indicator.getVisibility() == View.GONE) {
            indicator.setVisibility(View.VISIBLE);
            tabAdapter.isShowIndicator = false;
            tabAdapter.notifyDataSetChanged();
          }
          // Target is reachable without wrapping around the end of the list
          if (realCurrentPosition + shortestDistanceCount >= 0
              && realCurrentPosition + shortestDistanceCount <= tabNameListSize - 1) {
            // No-wrap case: the target lies within 0 to size - 1. Pager offsets are whole display
            // widths, one per page, so going from page 1 to page 3 gives an endX of 2 *
            // displayWidth.
            int startX = displayWidth * (realCurrentPosition - loopTabState.centerPositionIndex);
            int endX = displayWidth * (realClickPosition - realCurrentPosition);
            tabLayoutView.scrollViewPager(realClickPosition, startX, 0, endX, 0, 300);
            // Both branches end with the clicked tab centered, because computeScroll uses the
            // scroller x as that tab's left offset. Going forward, the scroller starts at
            // displayWidth / 2 and moves left by half the tab width. Going backward, it starts at
            // 0 and moves right to half the display minus half the tab width.
            if (endX > 0) {
              int w = (clickedTab.getRight() - clickedTab.getLeft()) / 2;
              tabState.tabScrollerForTabClick.startScroll(displayWidth / 2, 0, -w, 0, 300);
            } else {
              int w = (displayWidth / 2) - (clickedTab.getRight() - clickedTab.getLeft()) / 2;
              tabState.tabScrollerForTabClick.startScroll(0, 0, w, 0, 300);
            }
          } else if (shortestDistanceCount > 0) {
            // Wrapping forward past the last tab
            int startX;
            int endX;
            // Forward wrap. With 5 tabs, current 4 and click 1 give +2 steps, which passes 0.
            // Because the target is above 0, the start is fixed at minus centerPositionIndex pages
            // and endX is one page less than the step count, here displayWidth.
            if (realClickPosition > 0) {
              startX = -displayWidth * loopTabState.centerPositionIndex;
            } else {
              startX = displayWidth * (realCurrentPosition - loopTabState.centerPositionIndex);
            }
            if (realClickPosition > 0) {
              endX = displayWidth * (shortestDistanceCount - 1);
            } else {
              endX = displayWidth * shortestDistanceCount;
            }
            tabLayoutView.scrollViewPager(realClickPosition, startX, 0, endX, 0, 300);
            int w = (clickedTab.getRight() - clickedTab.getLeft()) / 2;
            tabState.tabScrollerForTabClick.startScroll(displayWidth / 2, 0, -w, 0, 300);
          } else {
            // Wrapping backward past the first tab
            int startX;
            int endX;
            // Backward wrap. With 5 tabs, current 0 and click 3 give -2 steps. Because tabs remain
            // after index 3, the start is measured one full cycle of pages past the center index.
            if (tabNameListSize - (realClickPosition + 1) > 0) {
              startX = displayWidth * (tabNameListSize - loopTabState.centerPositionIndex);
            } else {
              startX = displayWidth * (realCurrentPosition - loopTabState.centerPositionIndex);
            }
            // The step count is negative in this branch, so the pager moves backward by that many
            // pages.
            endX = displayWidth * (shortestDistanceCount);
            tabLayoutView.scrollViewPager(realClickPosition, startX, 0, endX, 0, 300);
            int w = (displayWidth / 2) - (clickedTab.getRight() - clickedTab.getLeft()) / 2;
            tabState.tabScrollerForTabClick.startScroll(0, 0, w, 0, 300);
          }
          // Schedules computeScroll, which advances tabScrollerForTabClick one frame at a time.
          ViewCompat.postInvalidateOnAnimation(LoopTabView.this);
        }
      });
      return vh;
    }
  };
  /**
   * Read once here and refreshed in onConfigurationChanged; all the centering math uses half of
   * this width.
   */
  private int displayWidth = Util.getDisplayMetrics(getContext()).widthPixels;
  private TabState tabState = new TabState();
  private PagerState pagerState = new PagerState();
  /**
   * Shares the same TabState and PagerState instances as this view, so its updates are seen
   * directly by the pager callbacks.
   */
  private LoopTabState loopTabState = new LoopTabState(tabState, pagerState);

  /**
   * NORMAL means moving to higher page indices and REVERSE to lower ones; a jump between the last
   * index and 0 counts as one step across the loop seam.
   */
  private enum Direction {
    REVERSE,
    NORMAL
  }

  public LoopTabView(Context context) {
    this(context, null);
  }

  public LoopTabView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LoopTabView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Both scrollers only hold x values; computeScroll turns their current x into a layout offset.
    tabState.tabScrollerForTabClick = new Scroller(getContext(), TabAnimationHelper.interpolator);
    tabState.adjustTabScroller = new Scroller(getContext(), TabAnimationHelper.interpolator);
  }

  /**
   * Must run after the tab list, center index, layout view and indicator are set. An empty tab
   * list makes the modulo in initOffsetTabPosition throw ArithmeticException.
   */
  public void init() {
    loopTabState.initOffsetTabPosition();
    // The pager starts on the center page, which matches the real index of the initial virtual tab
    // position.
    tabLayoutView.scrollViewPager(loopTabState.centerPositionIndex, false);
    layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
    // Places the starting tab's left edge at the screen center; later centering steps correct for
    // the tab's width.
    layoutManager.scrollToPositionWithOffset(tabState.currentTabPosition, displayWidth / 2);
    setLayoutManager(layoutManager);
    tabAdapter.setTabNameList(loopTabState.tabNameList);
    tabAdapter.setCurrentTabPosition(tabState.currentTabPosition);
    setAdapter(tabAdapter);
    // Called after setAdapter so the width given to the adapter applies to the bound tabs.
    adjustTabWidth();
    // Lets pager dragging block touch scrolling of the strip through disableScroll.
    addOnItemTouchListener(tabState.tabScrollController);
    addOnScrollListener(new TabScrollListener() {
      @Override public void onScroll(final int state) {
        // When the strip itself scrolls, the overlay indicator is hidden and the adapter's flag is
        // set instead. The change is posted to the next loop pass rather than made inside the
        // scroll callback.
        if (indicator.getVisibility() == View.VISIBLE) {
          post(() -> {
            indicator.setVisibility(GONE);
            tabAdapter.isShowIndicator = true;
            tabAdapter.notifyDataSetChanged();
          });
        }
        // isDragging makes scrollTab animate with the adjust scroller instead of following the
        // pager offset, and stops the idle handler from re-centering the tab.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) tabState.isDragging = true;
      }
    });
  }

  public void setCenterPositionIndex(int centerPositionIndex) {
    loopTabState.centerPositionIndex = centerPositionIndex;
  }

  public void setTabLayoutView(@NonNull LoopTabLayoutView view) {
    this.tabLayoutView = view;
  }

  public void setTabIndicatorView(@NonNull TabIndicatorView view) {
    this.indicator = view;
  }

  /**
   * Also copies the size into TabState and PagerState, which use it for the modulo math and for
   * wrap detection.
   */
  public void setTabNameList(@NonNull HashMap<Integer, String> tabNameList) {
    loopTabState.setTabNameList(tabNameList);
  }

  public void enableTabAutoScroll() {
    tabState.disableAutoScrollTab = false;
  }

  public void disableTabAutoScroll() {
    tabState.disableAutoScrollTab = true;
  }

  /**
   * Requires setTabIndicatorView to be called before attachment, because indicator is read here
   * without a null check.
   */
  @Override protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    if (indicator.getVisibility() == GONE) {
      indicator.setVisibility(VISIBLE);
    }
  }

  @Override protected void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The display width changes on rotation, so the tab widths and the indicator are recomputed.
    displayWidth = Util.getDisplayMetrics(getContext()).widthPixels;
    adjustTabWidth();
    // Posted so it runs after the new layout pass. If the current tab is not laid out yet, the
    // list scrolls to it and the whole handler runs again, repeating until the view exists.
    post(() -> {
      stopScroll();
      View currTab = layoutManager.findViewByPosition(tabState.currentTabPosition);
      if (currTab != null) {
        tabState.adjustTabScroller.abortAnimation();
        scrollerEndProcess();
        indicator.setWidth(currTab.getWidth());
        indicator.invalidate();
        // Centers the current tab by setting its left offset to half the display minus half the
        // tab width, e.g. 540 - 100 = 440 for a 200 px tab on a 1080 px screen.
        layoutManager.scrollToPositionWithOffset(tabState.currentTabPosition, (displayWidth / 2)
            - (currTab.getRight() - currTab.getLeft()) / 2);
      } else {
        layoutManager.scrollToPositionWithOffset(tabState.currentTabPosition, displayWidth / 2);
        onConfigurationChanged(newConfig);
      }
    });
  }

  /**
   * Called on every pager scroll frame; all the tab following happens in scrollTab.
   */
  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    scrollTab(layoutManager, position, positionOffset);
  }

  @Override public void onPageSelected(int position) {
    // After a click the virtual tab position is already final, so only the pager position and the
    // adapter's selection are updated.
    if (tabState.isClickTab) {
      pagerState.changePagerPosition(position);
      tabAdapter.setCurrentTabPosition(tabState.currentTabPosition);
      tabAdapter.notifyDataSetChanged();
    } else {
      // Swipe path: first realigns the virtual position with the last known pager page, then steps
      // one tab forward or back, handling the wrap between the last index and 0.
      tabState.adjustTabPosition(pagerState.currentPagerPosition);
      loopTabState.changeTabPosition(position);
      tabAdapter.setCurrentTabPosition(tabState.currentTabPosition);
      tabAdapter.notifyDataSetChanged();
    }
  }

  @Override public void onPageScrollStateChanged(int state) {
    // When paging settles, the direction and the flags are reset and touch scrolling of the strip
    // is allowed again.
    if (state == ViewPager.SCROLL_STATE_IDLE) {
      pagerState.direction = Direction.NORMAL;
      tabState.enableScroll();
      if (tabState.isClickTab) tabState.isClickTab = false;
      if (tabState.isScroll) tabState.isScroll = false;
      // If the user dragged the strip, the tab stays where it was left; otherwise the current tab
      // is centered after the next layout.
      if (tabState.isDragging) {
        tabState.isDragging = false;
      } else {
        View currentTab = layoutManager.findViewByPosition(tabState.currentTabPosition);
        if (currentTab != null) {
          final int targetX = (displayWidth / 2) - (currentTab.getRight() - currentTab.getLeft()) / 2;
          post(() -> layoutManager.scrollToPositionWithOffset(tabState.currentTabPosition, targetX));
        }
      }
    } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
      // The strip is locked while the pager is being dragged, so the two cannot be scrolled at the
      // same time.
      tabState.disableScroll();
    }
  }

  /**
   * Updates the direction and the virtual tab position on each pager frame. It then either follows
   * the pager offset exactly or starts an animated catch-up when the strip was dragged or a needed
   * tab is not laid out.
   */
  private void scrollTab(@NonNull LinearLayoutManager layoutManager, int position, float positionOffset) {
    final View currentTabView, prevTabView, nextTabView;
    // disableTabAutoScroll turns off all tab following.
    if (tabState.disableAutoScrollTab) return;
    // Stops any list scroll in progress unless an adjust animation is already running.
    if (!tabState.isScroll) stopScroll();

    pagerState.detectDirection(position);
    // While no selection is pending, a change in the scrolled page index moves the virtual tab one
    // step in the detected direction. For example, swiping back from page 2 reports position 1 at
    // once, so the tab steps by -1.
    if (!pagerState.isPositionChange) {
      if (position != pagerState.currentPagerPosition) {
        tabState.currentTabPosition += (pagerState.direction == Direction.NORMAL) ? 1 : -1;
        pagerState.currentPagerPosition = position;
        tabAdapter.setCurrentTabPosition(tabState.currentTabPosition);
      }
    }
    int currentTabPosition = this.tabState.currentTabPosition;
    currentTabView = layoutManager.findViewByPosition(currentTabPosition);
    prevTabView = layoutManager.findViewByPosition(currentTabPosition - 1);
    nextTabView = layoutManager.findViewByPosition(currentTabPosition + 1);

    // Following the pager exactly needs the current tab and both of its neighbors to be laid out.
    if (currentTabView != null && prevTabView != null && nextTabView != null) {
      // After the user has dragged the strip, the target tab is first brought back toward the
      // center with an animation.
      if (tabState.isDragging && !tabState.isScroll) {
        if (pagerState.direction == Direction.NORMAL) {
          scrollTabWithScroller(currentTabView);
        } else {
          scrollTabWithScroller(nextTabView);
        }
      } else {
        // Follow the pager offset with the tab list
        pagerState.isPagerPositionChange(position);
        // isPagerPositionChange has just cleared the pending flag if the scrolled index has
        // reached the selected page. While the flag is still set, the current tab has already
        // advanced, so the previous and current tabs form the pair being interpolated.
        if (pagerState.isPositionChange) {
          executeTabScroll(currentTabView, prevTabView, positionOffset);
        } else {
          executeTabScroll(nextTabView, currentTabView, positionOffset);
        }
        changeTabTextColor(currentTabView, nextTabView, prevTabView);
      }
    } else if (currentTabView == null) {
      // The current tab is off screen; bring the target position into view
      this.tabState.currentTabPosition = tabAdapter.getCurrentVirtualPosition();
      int targetPosition =
          (pagerState.direction == Direction.NORMAL) ? tabAdapter.getCurrentVirtualPosition() - 1
              : tabAdapter.getCurrentVirtualPosition() + 1;
      int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
      int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
      // Jumps to the target only when it is not fully visible.
      if (targetPosition < firstVisiblePosition || targetPosition > lastVisiblePosition) {
        scrollToPosition(targetPosition);
      }

      if (pagerState.direction == Direction.NORMAL) {
        if (prevTabView != null && !tabState.isScroll) {
          scrollTabWithScroller(targetPosition, prevTabView);
        }
      } else {
        if (nextTabView != null && !tabState.isScroll) {
          scrollTabWithScroller(targetPosition, nextTabView);
        }
      }
    } else {
      // The current tab is visible but a neighbor is missing, so the strip animates instead of
      // following the offset.
      if (!tabState.isScroll) {
        scrollTabWithScroller(tabAdapter.getCurrentVirtualPosition(), currentTabView);
      }
    }
  }

  /**
   * Keeps the left edge of the tab being left at targetX and resizes the indicator. The index is
   * current - 1 when a selection is pending, matching the pair chosen in scrollTab.
   */
  private void executeTabScroll(View nextTabView, View currentTabView, float positionOffset) {
    int i = pagerState.isPositionChange ? tabState.currentTabPosition - 1 : tabState.currentTabPosition;
    calculateTargetX(nextTabView, currentTabView, positionOffset);
    // While an adjust animation runs, computeScroll owns the list position and only the indicator
    // follows.
    if (!tabState.isScroll) {
      this.layoutManager.scrollToPositionWithOffset(i, tabState.targetX);
    }
    this.indicator.setWidth(adjustIndicator(nextTabView, currentTabView, positionOffset));
    this.indicator.invalidate();
  }

  /**
   * Gives the left offset of the tab being left. It is centered at offset 0 and moved left by half
   * of both widths at offset 1, which centers the next tab. For example, on a 1080 px screen with
   * widths 200 and 300 at offset 0.5, the result is 440 - 250 * 0.5 = 315.
   */
  private void calculateTargetX(@NonNull View nextTabView, @NonNull View currentTabView, float positionOffset) {
    int displayCenter = this.displayWidth / 2;
    int currentTabCenter = (currentTabView.getRight() - currentTabView.getLeft()) / 2;
    int distBetweenTab = currentTabCenter + (nextTabView.getRight() - nextTabView.getLeft()) / 2;
    int startTabPosition = (displayCenter) - (currentTabView.getRight() - currentTabView.getLeft()) / 2;
    tabState.targetX = startTabPosition - (int) (distBetweenTab * positionOffset);
  }

  /**
   * Interpolates the indicator width between the current and next tab widths.
   */
  private int adjustIndicator(@NonNull View nextTabView, @NonNull View currentTabView, float positionOffset) {
    int currentTabWidth = currentTabView.getRight() - currentTabView.getLeft();
    int nextTabWidth = nextTabView.getRight() - nextTabView.getLeft();
    int diff = (nextTabWidth - currentTabWidth);
    // Linear blend of the two widths; for example, widths 200 and 300 at offset 0.5 give 250.
    return (int) (diff * positionOffset) + currentTabWidth;
  }

  /**
   * Highlights the tab that has passed the paging threshold.
   */
  private void changeTabTextColor(@NonNull View currentTabView, @NonNull View nextTabView, @NonNull View prevTabView) {
    int currentTabCenter = (currentTabView.getRight() - currentTabView.getLeft()) / 2;
    int distBetweenTab = (currentTabCenter + (nextTabView.getRight() - nextTabView.getLeft()) / 2);
    int startTabPosition = (this.displayWidth / 2) - (currentTabView.getRight() - currentTabView.getLeft()) / 2;
    // Uses the same start and distance as calculateTargetX, with a threshold of 0.6 of the
    // distance going forward and 0.4 going back. For example, with start 440 and distance 250 the
    // forward threshold is 290, so the highlight switches once the offset passes 0.6.
    float thresholdX = startTabPosition - distBetweenTab * tabState.getPagingThreshold(pagerState.direction);
    TextView currentText = currentTabView.findViewById(R.id.tab_title);
    TextView prevText = prevTabView.findViewById(R.id.tab_title);
    TextView nextText = nextTabView.findViewById(R.id.tab_title);
    if (tabState.targetX < thresholdX) {
      // With a selection pending, the current tab is already the new page, so it keeps the
      // highlight; otherwise the next tab takes it.
      if (pagerState.isPositionChange) {
        currentText.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
        prevText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
        nextText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
      } else {
        currentText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
        prevText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
        nextText.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
      }
    } else {
      currentText.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
      prevText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
      nextText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
    }
  }

  private void scrollTabWithScroller(@NonNull View tabView) {
    // tabViewX is the tab's center in the list's coordinates.
    int tabViewX = (int) tabView.getX() + (tabView.getRight() - tabView.getLeft()) / 2;
    int i = 0;
    // dx runs from the tab's center to half the display minus half the tab width when the tab is
    // at or right of center, or plus half the width when it is left of center. For example, on a
    // 1080 px screen a 200 px tab at x 600 has center 700, so the scroller runs from 600 to 340.
    if (tabViewX >= displayWidth / 2) {
      i = ((displayWidth / 2) - ((tabView.getRight() - tabView.getLeft()) / 2)) - tabViewX;
    } else {
      i = ((displayWidth / 2) + ((tabView.getRight() - tabView.getLeft()) / 2)) - tabViewX;
    }

    scrollTabWithScroller((int) tabView.getX(), 0, i, 0);
  }

  private void scrollTabWithScroller(int targetPosition, @NonNull View tabView) {
    int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
    int lastVisiblePosition = layoutManager.findLastCompletelyVisibleItemPosition();
    // w adds the whole tab width to half the display. Nothing starts when the target lies strictly
    // between the first and last fully visible items.
    int w = (displayWidth / 2) + ((tabView.getRight() - tabView.getLeft()));

    if (targetPosition <= firstVisiblePosition) {
      scrollTabWithScroller(0, 0, w, 0);
    } else if (targetPosition >= lastVisiblePosition) {
      scrollTabWithScroller(displayWidth, 0, -w, 0);
    }
  }

  /**
   * Shared start for adjust animations: runs for 700 ms, locks touch on the strip, and sets
   * isScroll. While isScroll is set, scrollTab neither restarts the animation nor moves the list,
   * until scrollerEndProcess clears it.
   */
  private void scrollTabWithScroller(int startX, int startY, int dx, int dy) {
    tabState.adjustTabScroller.startScroll(startX, startY, dx, dy, 700);
    ViewCompat.postInvalidateOnAnimation(this);
    tabState.disableScroll();
    tabState.isScroll = true;
  }

  /**
   * Drives both scrollers once per frame and reposts itself until each one finishes.
   */
  @Override public void computeScroll() {
    final Scroller tabScroller = tabState.tabScrollerForTabClick;
    final Scroller adjustTabScroller = tabState.adjustTabScroller;
    if (!tabScroller.isFinished() && tabScroller.computeScrollOffset()) {
      View currentTabView = layoutManager.findViewByPosition(tabState.currentTabPosition);
      View nextTabView = layoutManager.findViewByPosition(tabState.clickPosition);
      if (nextTabView != null && currentTabView != null){
        // Progress fraction of the 300 ms click animation, capped at 1 for the indicator width.
        float offset = (float) tabScroller.timePassed() / 300;
        indicator.setWidth(adjustIndicator(nextTabView, currentTabView, offset > 1 ? 1 : offset));
        indicator.invalidate();
      }
      // The scroller x is used as the clicked tab's left offset.
      layoutManager.scrollToPositionWithOffset(tabState.clickPosition, tabScroller.getCurrX());
      ViewCompat.postInvalidateOnAnimation(this);
    }
    if (!adjustTabScroller.isFinished() && adjustTabScroller.computeScrollOffset()) {
      // Forward: the scroller x places the adapter's current position. The animation stops early
      // once x passes targetX, or passes the screen center when a selection is pending. The
      // direction of that comparison depends on whether the animation started right or left of
      // center.
      if (pagerState.direction == Direction.NORMAL) {
        layoutManager.scrollToPositionWithOffset(tabAdapter.getCurrentVirtualPosition(),
            adjustTabScroller.getCurrX());
        if (adjustTabScroller.getStartX() > displayWidth / 2) {
          if (adjustTabScroller.getCurrX() <= tabState.targetX
              || (pagerState.isPositionChange && adjustTabScroller.getCurrX()
              <= displayWidth / 2)) {
            adjustTabScroller.abortAnimation();
            scrollerEndProcess();
          }
        } else {
          if (adjustTabScroller.getCurrX() >= tabState.targetX
              || (pagerState.isPositionChange && adjustTabScroller.getCurrX()
              >= displayWidth / 2)) {
            adjustTabScroller.abortAnimation();
            scrollerEndProcess();
          }
        }
      } else {
        // Backward: places the next virtual position and compares against targetX shifted by the
        // current tab's width; nothing stops while that tab is off screen.
        layoutManager.scrollToPositionWithOffset(tabAdapter.getCurrentVirtualPosition() + 1,
            adjustTabScroller.getCurrX());
        View currentTabView = layoutManager.findViewByPosition(tabState.currentTabPosition);
        if (adjustTabScroller.getStartX() > displayWidth / 2) {
          if (currentTabView != null
              && adjustTabScroller.getCurrX() <= tabState.targetX + currentTabView.getWidth()) {
            adjustTabScroller.abortAnimation();
            scrollerEndProcess();
          }
        } else if (currentTabView != null
            && adjustTabScroller.getCurrX() >= tabState.targetX + currentTabView.getWidth()) {
          adjustTabScroller.abortAnimation();
          scrollerEndProcess();
        }
      }
      ViewCompat.postInvalidateOnAnimation(this);
    }
  }

  /**
   * Ends an adjust animation by clearing the flags that make scrollTab skip list moves, then
   * switches back to the overlay indicator.
   */
  private void scrollerEndProcess() {
    tabState.isScroll = false;
    tabState.isDragging = false;
    if (indicator.getVisibility() == GONE) {
      indicator.setVisibility(VISIBLE);
      tabAdapter.isShowIndicator = false;
      tabAdapter.notifyDataSetChanged();
    }
  }

  /**
   * In landscape or on a tablet, tabs share the width evenly with at most five per screen; on a
   * 1920 px screen, 4 tabs get 480 px each and 8 tabs get 384 px. In portrait each tab wraps its
   * content. An empty list in the first case divides by zero.
   */
  private void adjustTabWidth() {
    int tabNameListSize = loopTabState.tabNameList.size();
    int tabWidth;
    if (Util.isLandscape(getContext()) || Util.isTablet(getContext())) {
      if (tabNameListSize >= 6) {
        tabWidth = displayWidth / 5;
      } else {
        tabWidth = displayWidth / tabNameListSize;
      }
    } else {
      tabWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    }
    tabAdapter.tabWidth = tabWidth;
    tabAdapter.notifyDataSetChanged();
  }

  /**
   * Holds the tab names and the center page index, and writes into the shared TabState and
   * PagerState.
   */
  private static class LoopTabState {
    public int centerPositionIndex;
    private HashMap<Integer, String> tabNameList = new HashMap<>();
    private TabState tabState;
    private PagerState pagerState;

    public LoopTabState(@NonNull TabState tabState, @NonNull PagerState pagerState) {
      this.tabState = tabState;
      this.pagerState = pagerState;
    }

    public void setTabNameList(@NonNull HashMap<Integer, String> tabNameList) {
      this.tabNameList = tabNameList;
      this.tabState.tabNameListSize = tabNameList.size();
      this.pagerState.tabNameListSize = tabNameList.size();
    }

    /**
     * Starts the tab position in the middle of the virtual range so it can loop both ways.
     */
    public void initOffsetTabPosition() {
      // Starts near the middle of the int range, rounds down to a multiple of the tab count, then
      // adds centerPositionIndex, so the remainder equals the center page. With 5 tabs and center
      // 2 this gives 1073741823 - 3 + 2 = 1073741822, and 1073741822 % 5 = 2.
      tabState.currentTabPosition = Integer.MAX_VALUE / 2;
      int surplus = tabState.currentTabPosition % tabNameList.size();
      if (surplus > 0) {
        tabState.currentTabPosition -= surplus;
      }
      tabState.currentTabPosition += centerPositionIndex;
      pagerState.currentPagerPosition = this.centerPositionIndex;
    }

    /**
     * Moves the tab position to follow the selected ViewPager page.
     */
    public void changeTabPosition(int position) {
      // Uses the same wrap rule as PagerState.detectDirection: going from 0 to the last index is a
      // backward step, and going from the last index to 0 is a forward one.
      if (position != pagerState.currentPagerPosition) {
        int lastIndex = tabNameList.size() - 1;
        if (position > pagerState.currentPagerPosition) {
          if (position == lastIndex && pagerState.currentPagerPosition == 0) {
            this.tabState.currentTabPosition--;
          } else {
            tabState.currentTabPosition++;
          }
        } else if (position < pagerState.currentPagerPosition) {
          if (position == 0 && pagerState.currentPagerPosition == lastIndex) {
            tabState.currentTabPosition++;
          } else {
            tabState.currentTabPosition--;
          }
        }
        pagerState.changePagerPosition(position);
      }
    }
  }

  private static class TabState {
    /**
     * Fraction of the distance between tabs after which the highlight moves; it is lower going
     * backward.
     */
    private static final float TAB_PAGING_THRESHOLD_NORMAL = 0.6f;
    private static final float TAB_PAGING_THRESHOLD_REVERSE = 0.4f;
    /**
     * Set by a tab click and cleared when the pager goes idle; it blocks further clicks and
     * selects the click path in onPageSelected.
     */
    public boolean isClickTab;
    public int clickPosition;
    public int tabNameListSize;
    /**
     * Virtual adapter position of the selected tab; modulo tabNameListSize it gives the page.
     */
    public int currentTabPosition;
    public Scroller tabScrollerForTabClick;
    public Scroller adjustTabScroller;
    /**
     * True while an adjust animation owns the list position.
     */
    public boolean isScroll;
    public boolean isDragging;
    public boolean disableAutoScrollTab;
    public TabScrollController tabScrollController = new TabScrollController();
    /**
     * Left offset last computed by calculateTargetX; computeScroll also uses it as an end bound.
     */
    public int targetX;

    public TabState() {
    }

    public void enableScroll() {
      tabScrollController.enableScroll();
    }

    public void disableScroll() {
      tabScrollController.disableScroll();
    }

    public float getPagingThreshold(@NonNull Direction direction) {
      return (direction == Direction.NORMAL) ? TAB_PAGING_THRESHOLD_NORMAL
          : TAB_PAGING_THRESHOLD_REVERSE;
    }

    /**
     * Aligns the tab position with the given ViewPager position.
     */
    public void adjustTabPosition(int currentPagerPosition) {
      // Steps by the shortest signed distance, so the virtual position moves at most half the
      // loop.
      int currentRealPosition = this.currentTabPosition % tabNameListSize;
      if (currentRealPosition != currentPagerPosition) {
        currentTabPosition += diffBetweenCurrentAndTargetPosition(currentPagerPosition);
      }
    }

    public int calcShortestDistanceCount(int realClickPosition) {
      return diffBetweenCurrentAndTargetPosition(realClickPosition);
    }

    /**
     * Searches outward from the current real index one step at a time, checking forward before
     * backward, so ties go forward. It returns 0 when the target equals the current index or there
     * is only one tab. It relies on currentTabPosition being large, so that current - i stays
     * non-negative before the modulo.
     */
    private int diffBetweenCurrentAndTargetPosition(int targetPosition) {
      int result = 0;
      for (int i = 1; i < this.tabNameListSize; i++) {
        int nextTabPosition = (this.currentTabPosition + i) % tabNameListSize;
        int prevTabPosition = (this.currentTabPosition - i) % tabNameListSize;
        if (nextTabPosition == targetPosition) {
          result += i;
          break;
        }
        if (prevTabPosition == targetPosition) {
          result -= i;
          break;
        }
      }
      return result;
    }
  }

  private static class PagerState {
    public int tabNameListSize;
    public int currentPagerPosition;
    private int initialPosition = 0;
    public boolean isPositionChange = false;
    public Direction direction = Direction.NORMAL;

    public PagerState() {
    }

    /**
     * Compares against the last position passed in, not the selected page, and keeps the previous
     * direction when the position is unchanged.
     */
    public Direction detectDirection(int position) {
      int lastIndex = this.tabNameListSize - 1;
      if (this.initialPosition != position) {
        if (position > this.initialPosition) {
          this.direction = Direction.NORMAL;
          if (position == lastIndex && this.initialPosition == 0) {
            this.direction = Direction.REVERSE;
          }
        } else if (position < this.initialPosition) {
          this.direction = Direction.REVERSE;
          if (position == 0 && this.initialPosition == lastIndex) {
            this.direction = Direction.NORMAL;
          }
        }
        this.initialPosition = position;
      }
      return this.direction;
    }

    /**
     * Marks that a selection has happened and that the scrolled page index may still lag behind
     * it.
     */
    public void changePagerPosition(int position) {
      this.isPositionChange = true;
      this.currentPagerPosition = position;
    }

    /**
     * Clears the pending flag once scrolling reports the selected page.
     */
    public void isPagerPositionChange(int position) {
      if (this.isPositionChange) {
        if (position == this.currentPagerPosition) {
          this.isPositionChange = false;
        }
      }
    }
  }

  // Blocks touch scrolling of the tab list while disabled
  private static class TabScrollController implements OnItemTouchListener {
    private boolean isDisableScroll;

    public TabScrollController() {
    }

    public void disableScroll() {
      isDisableScroll = true;
    }

    public void enableScroll() {
      isDisableScroll = false;
    }

    @Override public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
      // Returning true takes the gesture away from the list's own scrolling, and the empty
      // onTouchEvent then drops it.
      return isDisableScroll;
    }

    @Override public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
  }

  /**
   * Forwards each scroll state change to onScroll.
   */
  private abstract class TabScrollListener extends OnScrollListener {
    public TabScrollListener() {
    }

    @Override public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
      super.onScrollStateChanged(recyclerView, newState);
      onScroll(newState);
    }

    public abstract void onScroll(int state);
  }
}
