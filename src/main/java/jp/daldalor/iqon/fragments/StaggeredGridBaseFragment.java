/*
 * Abstract fragment that shows a paged staggered grid whose items come from a subclass's
 * fetchDataList, with loading, error, empty and retry states around it. onCreateView inflates and
 * binds the layout, builds the grid with an optional header and a footer spinner, then calls
 * reload, which starts a first-page load task. That task replaces the adapter contents and
 * attaches the scroll listener. onScroll then starts paging tasks near the end of the list, and
 * these append items. The flags isDataFetching, isAutoPaging and isReachedLastPage are shared by
 * the tasks and onScroll, and they stop onScroll from starting a page while another fetch is
 * running or after the last page. Mode, header, background colour and loading margin are read in
 * onCreateView, so they only take effect if set before it runs.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.etsy.android.grid.StaggeredGridView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.exceptions.NoMatchException;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONException;

abstract public class StaggeredGridBaseFragment extends android.support.v4.app.Fragment implements AbsListView.OnScrollListener, View.OnClickListener {
    /**
     * Only GRID_EDITOR_TEMPLATE_MODE changes anything: onCreateView inflates the editor template
     * grid layout for it and the common grid layout for every other value.
     */
    public static final int GRID_COMMON_MODE = 1;
    public static final int GRID_EDITOR_TEMPLATE_MODE = 3;


    protected ArrayAdapter<Object> adapter;
    StaggeredGridView staggeredGrid;
    protected RelativeLayout staggeredGridBaseLayout;
    private int mode = GRID_COMMON_MODE;

    @BindView(R.id.staggered_grid_container)
    RelativeLayout staggeredGridContainer;
    @BindView(R.id.loading)
    RelativeLayout loadingLayout;
    @BindView(R.id.error_layout)
    RelativeLayout errorLayout;
    @BindView(R.id.error_message)
    TextView errorTextView;
    @BindView(R.id.retry_button)
    Button retryButton;
    @BindView(R.id.custom_error_container) RelativeLayout customErrorContainer;

    ProgressBar progressBar;
    RelativeLayout footerLayout;
    View headerLayout;
    protected UserSession userSession;
    private Unbinder unbinder;

    /**
     * Page number that fetchDataList is expected to read: reload resets it to 1, executePagingTask
     * raises it before each page fetch, and it is lowered again if that task cannot be started.
     */
    public int currentPage = 1;
    /**
     * True from the load task's onPreExecute until its onPostExecute, which keeps onScroll from
     * paging during a first-page load.
     */
    protected boolean isDataFetching = false;
    protected boolean isFirstLoad;
    public boolean isAutoPaging;
    protected boolean isReachedLastPage;
    protected boolean hasNoData;

    protected boolean isEnablePaging = true;

    /**
     * An ARGB int, so the default -1 is opaque white; it is always applied to the container and
     * footer in onCreateView.
     */
    private int backgroundColor = -1;
    String customErrorMessage;

    /**
     * -1 means unset: the error layouts keep their own padding.
     */
    private int errorPaddingTop = -1;
    private int loadingMarginTop  = -1;

    private boolean hasOnScrollListener = false;

    /**
     * Shows the text error layout; the top padding is read here at display time, so
     * setErrorPaddingTop works even after the view exists.
     */
    private void showErrorMessage(String errorMessageString) {
        errorLayout.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMessageString);
        errorTextView.invalidate();

        if (errorPaddingTop != -1) {
            errorLayout.setPadding(0, errorPaddingTop, 0, 0);
        }
    }

    /**
     * Hides the text error layout and replaces any earlier custom view, so only one custom error
     * view is shown at a time.
     */
    protected void showCustomErrorView(final View view) {
        errorLayout.setVisibility(View.GONE);
        customErrorContainer.removeAllViews();
        customErrorContainer.addView(view);
        customErrorContainer.setVisibility(View.VISIBLE);

        if (errorPaddingTop != -1) {
            customErrorContainer.setPadding(0, errorPaddingTop, 0, 0);
        }
    }

    public void setHeaderLayout(final View headerLayout) {
        this.headerLayout = headerLayout;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    protected void setAdapter(ArrayAdapter<Object> _adapter) {
        adapter = _adapter;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
     * "#12".
     */
    public void setBackgroundColor(String inColorStr) {
        this.backgroundColor = Color.parseColor(inColorStr);
    }

    public void setBackgroundColor(final int color) {
        this.backgroundColor = color;
    }

    public void setErrorPaddingTop(final int topPadding) {
        this.errorPaddingTop = topPadding;
    }

    public void setLoadingMarginTop(final int topMargin) {
        this.loadingMarginTop = topMargin;
    }

    public void setCustomErrorMessage(final String message) {
        this.customErrorMessage = message;
    }

    public void onRefreshStarted(View view) {
        reset();
    }

    /**
     * Unlike reload, this empties the adapter first and sets isFirstLoad, so the full-screen
     * loading overlay is shown again.
     */
    public void reset() {
        isFirstLoad = true;

        if (adapter != null) {
            adapter.clear();
        }

        reload();
    }

    /**
     * Resets paging state without clearing the adapter; the load task clears it only when new
     * items arrive. Needs staggeredGrid, so it can only run after onCreateView.
     */
    public void reload() {
        this.currentPage = 1;
        isReachedLastPage = false;
        isAutoPaging = false;
        hasNoData = false;

        staggeredGrid.setSelection(0);
        executeLoadTask();
    }

    protected void onPostDataLoadEmpty() {
    }

    protected void onPostDataLoadError() {
    }

    abstract protected ArrayList<Object> fetchDataList() throws NoMatchException, JSONException;

    /**
     * If the executor rejects the task, one fresh task is tried. Any other failure is only
     * printed, and isDataFetching stays false.
     */
    private void executeLoadTask() {
        StaggeredGridDataLoadTask task = new StaggeredGridDataLoadTask(this);
        isAutoPaging = false;
        try {
            task.execute();
        } catch (RejectedExecutionException e) {
            try {
                new StaggeredGridDataLoadTask(this).execute();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the fragment through a WeakReference so a pending task does not keep the fragment
     * alive on its own.
     */
    public static class StaggeredGridDataLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {
        private WeakReference<StaggeredGridBaseFragment> reference;

        StaggeredGridDataLoadTask(StaggeredGridBaseFragment parent) {
            this.reference = new WeakReference<>(parent);
        }

        @Override
        protected void onPreExecute() {
            // The full loading overlay appears only on a first load; the footer spinner and both
            // error views are hidden while fetching.
            reference.get().customErrorContainer.setVisibility(View.GONE);
            if (reference.get().isFirstLoad) {
                reference.get().loadingLayout.setVisibility(View.VISIBLE);
            } else {
                reference.get().loadingLayout.setVisibility(View.GONE);
            }
            reference.get().footerLayout.setVisibility(View.GONE);
            reference.get().errorLayout.setVisibility(View.GONE);

            reference.get().isDataFetching = true;
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {
            ArrayList<Object> ret = null;

            // NoMatchException becomes an empty list and so shows the empty state; any other
            // exception leaves null, which onPostExecute shows as a fetch error.
            try {
                ret = reference.get().fetchDataList();
            } catch (NoMatchException e) {
                e.printStackTrace();
                ret = new ArrayList<Object>();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> items) {
            try {
                reference.get().footerLayout.setVisibility(View.VISIBLE);
                reference.get().loadingLayout.setVisibility(View.GONE);
                reference.get().isDataFetching = false;

                // Null means the fetch failed: the retry button is shown with the
                // failed_fetch_data message.
                if (items == null) {
                    reference.get().retryButton.setVisibility(View.VISIBLE);
                    reference.get().showErrorMessage(reference.get().getString(R.string.failed_fetch_data));
                    reference.get().onPostDataLoadError();

                } else if (items.size() == 0 || reference.get().hasNoData) {
                    // An empty result, or a subclass that set hasNoData, hides the retry button
                    // but keeps its space, and shows the custom message if one was set.
                    reference.get().retryButton.setVisibility(View.INVISIBLE);
                    if (reference.get().customErrorMessage != null) {
                        reference.get().showErrorMessage(reference.get().customErrorMessage);
                    } else {
                        reference.get().showErrorMessage(reference.get().getString(R.string.recommend_at_error));
                    }

                    reference.get().onPostDataLoadEmpty();

                } else {
                    // The old items are replaced, not kept, and onBeforeItemAdd runs before each
                    // single item. For example, three items give three hook calls.
                    reference.get().adapter.clear();
                    for (Object item: items) {
                        reference.get().onBeforeItemAdd(reference.get().adapter);
                        reference.get().adapter.add(item);
                    }
                    // Later reloads now show no full-screen overlay until reset or onCreateView
                    // sets isFirstLoad again.
                    reference.get().isFirstLoad = false;

                    // The scroll listener is attached only after a load that returned items, so
                    // paging cannot start from an empty grid.
                    reference.get().bindEvent();
                }

                // Bound on every outcome, so the retry button always calls onClick and then
                // reload.
                reference.get().bindRetryButtonEvent();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isAutoPaging and currentPage are set before starting, so the fetch sees the next page and
     * onScroll starts no second task. If starting fails twice, or fails in another way, both are
     * undone. For example, page 2 becomes 3 and then goes back to 2.
     */
    private void executePagingTask() {
        isAutoPaging = true;
        currentPage ++;
        StaggeredGridPagingTask task = new StaggeredGridPagingTask(this);

        try {
            task.execute();
        } catch (RejectedExecutionException e) {
            try {
                new StaggeredGridPagingTask(this).execute();
            } catch (Exception e1) {
                currentPage --;
                isAutoPaging = false;
            }
        } catch (Exception e) {
            currentPage --;
            isAutoPaging = false;
        }
    }

    public static class StaggeredGridPagingTask extends AsyncTask<Void, Void, ArrayList<Object>> {
        private WeakReference<StaggeredGridBaseFragment> reference;
        StaggeredGridPagingTask(StaggeredGridBaseFragment parent) {
            this.reference = new WeakReference<>(parent);
        }

        @Override
        protected void onPreExecute() {
            reference.get().isAutoPaging = true;
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {
            ArrayList<Object> ret = null;

            try {
                ret = reference.get().fetchDataList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> items) {
            try {
                // isAutoPaging is left true so the onScroll condition stays false, and the spinner
                // is hidden. Paging resumes only after reload clears both flags.
                if (items == null || items.size() <= 0) {
                    reference.get().isReachedLastPage = true;
                    reference.get().isAutoPaging = true;
                    reference.get().progressBar.setVisibility(View.GONE);
                    return;
                }

                // Items are appended after the existing ones, with the same per-item hook as the
                // first load.
                for (Object item: items) {
                    reference.get().onBeforeItemAdd(reference.get().adapter);
                    reference.get().adapter.add(item);
                }

                // Releases the paging guard so the next scroll near the end can fetch the
                // following page.
                reference.get().isAutoPaging = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void bindEvent() {
        // Guard so the listener is attached once per grid view; onDestroyView clears it.
        if (!hasOnScrollListener) {
            staggeredGrid.setOnScrollListener(this);
            hasOnScrollListener = true;
        }
    }

    private void bindRetryButtonEvent() {
        retryButton.setOnClickListener(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A new session object is created each time the fragment is attached to an activity.
        userSession = new UserSession(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout is inflated once and reused when the view is recreated, but the bindings
        // are made again each time because onDestroyView releases them.
        if (this.staggeredGridBaseLayout == null) {
            this.staggeredGridBaseLayout = (RelativeLayout) inflater.inflate(R.layout.staggered_grid_base, null);
        }
        this.unbinder = ButterKnife.bind(this, this.staggeredGridBaseLayout);

        this.footerLayout = (RelativeLayout) inflater.inflate(R.layout.list_footer, null);
        this.progressBar = (ProgressBar)footerLayout.findViewById(R.id.progress_bar);


        // A grid from an earlier view creation is removed from the container before a new one is
        // built, so the container never holds two grids.
        if (this.staggeredGrid != null) {
            staggeredGridContainer.removeView(this.staggeredGrid);
        }

        if (this.mode == GRID_EDITOR_TEMPLATE_MODE) {
            this.staggeredGrid = (StaggeredGridView) inflater.inflate(R.layout.staggered_grid_editor_template_parts, null);
        } else {
            this.staggeredGrid = (StaggeredGridView) inflater.inflate(R.layout.staggered_grid_common_parts, null);
        }

        // Index 0 puts the grid first in the container's children, so the loading and error views
        // drawn after it appear on top.
        staggeredGridContainer.addView(staggeredGrid, 0);

        if (headerLayout != null) {
            staggeredGrid.addHeaderView(headerLayout);
        }

        staggeredGrid.addFooterView(footerLayout);

        staggeredGrid.setAdapter(adapter);

        staggeredGridContainer.setBackgroundColor(this.backgroundColor);
        footerLayout.setBackgroundColor(this.backgroundColor);

        // Replaces the loading layout's params with MATCH_PARENT in both directions plus the top
        // margin.
        if (this.loadingMarginTop != -1) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, this.loadingMarginTop, 0, 0);
            loadingLayout.setLayoutParams(lp);
        }

        // Every view creation shows the first-load overlay and loads again from page 1, even if
        // the adapter still holds items.
        isFirstLoad = true;

        reload();

        return staggeredGridBaseLayout;
    }

    /**
     * Hook called once before each item is added, on first load and on paging alike; the default
     * does nothing.
     */
    protected void onBeforeItemAdd(final ArrayAdapter<Object> adapter) {

    }

    @Override
    public void onDestroy() {
        // Releases the adapter, session and views, and clears the adapter first so it holds no
        // items afterwards.
        customErrorMessage = null;

        if (adapter != null) {
            adapter.clear();
        }
        adapter = null;

        userSession = null;

        Util.cleanupView(staggeredGridBaseLayout);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so bindEvent attaches the listener again to the grid built in the next
        // onCreateView.
        hasOnScrollListener = false;
        if (this.unbinder != null) {
            this.unbinder.unbind();
            this.unbinder = null;
        }
    }

    /**
     * The retry button reaches here; it reloads page 1 but keeps the current items until new ones
     * arrive.
     */
    @Override
    public void onClick(View v) {
        reload();
    }


    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The footer spinner shows only when the last row is visible and more pages may exist.
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            if (!isReachedLastPage && isEnablePaging) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        } else {
            progressBar.setVisibility(View.GONE);
        }

        // Pages start when at most four rows remain below the visible ones. For example, with 20
        // rows and 6 visible, 14 <= first + 4 holds once the first visible row is 10.
        if (totalItemCount > 0 && totalItemCount - visibleItemCount <= firstVisibleItem + 4 && !isAutoPaging && !isDataFetching && isEnablePaging) {
            executePagingTask();
        }
    }
}
