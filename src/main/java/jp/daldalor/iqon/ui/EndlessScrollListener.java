/*
 * Scroll listener for a RecyclerView with a LinearLayoutManager that drives paging and show/hide
 * callbacks. Each scroll event records the furthest visible position, decides whether to request
 * the next page and tracks direction to toggle controls. Subclasses supply onLoadMore, onScrollUp
 * and onScrollDown. onRefresh restarts paging, and resetScrollState restarts the controls state.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private static final int SCROLL_THRESHOLD = 80;

    public static final int LIST_VISIBLE_THRESHOLD = 3;
    public static final int GRID_VISIBLE_THRESHOLD = 1;

    /**
     * Starts true, so no page is requested until the first page's items have arrived.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    private int currentPage = 1;
    private int visibleThreshold;
    /**
     * The highest last-visible position seen so far; no method here ever lowers it, and onRefresh
     * does not reset it.
     */
    private int maxVisibleItemPosition = 0;
    private boolean controlsVisible = true;
    private int scrolledDistance = 0;
    private LinearLayoutManager layoutManager;

    public abstract void onLoadMore(int currentPage);
    public abstract void onScrollUp();
    public abstract void onScrollDown();

    public EndlessScrollListener(int visibleThreshold, LinearLayoutManager layoutManager) {
        this.visibleThreshold = visibleThreshold;
        this.layoutManager = layoutManager;
    }

    public int getFirstVisibleItem() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    public int getMaxVisibleItemPosition() {
        return maxVisibleItemPosition;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        calcMaxVisibleItemPosition();
        calcLoadMoreDistance(recyclerView);
        calcScrollState(dy);
    }

    private void calcMaxVisibleItemPosition() {
        if (layoutManager.findLastVisibleItemPosition() > maxVisibleItemPosition) {
            maxVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        }
    }

    private void calcLoadMoreDistance(RecyclerView recyclerView) {
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = layoutManager.getItemCount();

        // A request counts as finished once the item count exceeds the recorded total by at least
        // two. For example, going from 0 to 20 items clears loading and records 20.
        if (loading && totalItemCount > previousTotal + 1) {
            loading = false;
            previousTotal = totalItemCount;
        }

        // With 20 items, 6 attached children, first visible position 11 and threshold 3, the test
        // 20 - 6 <= 14 holds. Page 2 is then requested, and loading blocks repeat requests.
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + visibleThreshold) {
            currentPage++;

            // Posted, so onLoadMore runs after the current scroll callback returns rather than
            // inside it.
            recyclerView.post(() -> onLoadMore(currentPage));

            loading = true;
        }
    }

    private void calcScrollState(int dy) {
        // The threshold is checked before this event's dy is added, so a toggle fires on the event
        // after the distance passes 80.
        if (controlsVisible && scrolledDistance > SCROLL_THRESHOLD) {
            onScrollDown();
            controlsVisible = false;
            scrolledDistance = 0;
        }
        else if (!controlsVisible && scrolledDistance < -SCROLL_THRESHOLD) {
            onScrollUp();
            controlsVisible = true;
            scrolledDistance = 0;
        }

        // Only movement toward a toggle accumulates. For example, while controls are visible, dy
        // values of 50 then 40 sum to 90, and the next event calls onScrollDown.
        if((controlsVisible && dy>0) || (!controlsVisible && dy<0)) {
            scrolledDistance += dy;
        }
    }

    public void onRefresh() {
        loading = true;
        previousTotal = 0;
        currentPage = 1;
    }

    public void resetScrollState() {
        controlsVisible = true;
        scrolledDistance = 0;
    }
}
