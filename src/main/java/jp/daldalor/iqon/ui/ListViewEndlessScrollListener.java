package jp.daldalor.iqon.ui;

import android.widget.AbsListView;

/**
 * Asks for the next page when a ListView is scrolled near its end; the ListView twin of
 * EndlessScrollListener.
 */
public abstract class ListViewEndlessScrollListener implements AbsListView.OnScrollListener {
    /**
     * Starts as loading, so no page is requested until the first batch has arrived.
     */
    private boolean loading = true;
    private int previousTotal = 0;
    private int currentPage = 1;

    public abstract void onLoadMore(int page);

    public ListViewEndlessScrollListener() {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // totalItemCount counts the footer too, so a page has arrived once it grows by more than
        // one row.
        if (loading && totalItemCount > previousTotal + 1) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount - visibleItemCount <= firstVisibleItem + EndlessScrollListener.LIST_VISIBLE_THRESHOLD) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    /**
     * After a refresh, the next load request is page 2.
     */
    public void onRefresh() {
        loading = true;
        previousTotal = 0;
        currentPage = 1;
    }
}
