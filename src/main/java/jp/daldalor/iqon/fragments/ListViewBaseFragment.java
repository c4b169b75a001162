/*
 * Base fragment for a paged list: subclasses supply rows through fetchDataList, which runs on a
 * background thread inside ListViewDataLoadTask for the first page and ListViewPagingTask for
 * later pages. onCreateView inflates the layout once, applies the colours, paddings and margins
 * stored by the setters, and calls reload, which resets the page counter and flags before starting
 * the load task. The load task either replaces the adapter contents or shows an error or empty
 * message. Once rows exist the fragment becomes the scroll listener, and onScroll starts a paging
 * task near the bottom that appends rows until an empty page marks the end. The flags
 * isAutoPaging, isDataFetching and isReachedLastPage are shared between onScroll and both tasks,
 * and keep onScroll from starting a page fetch while a load or page fetch is marked as running.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.RejectedExecutionException;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.exceptions.NoMatchException;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONException;

/**
 * 一覧表示用Fragment
 */
public abstract class ListViewBaseFragment extends Fragment implements AbsListView.OnScrollListener, View.OnClickListener {

    /**
     * Page number for the next fetch. reload sets it back to 1, and executePagingTask adds one
     * before each page task and takes it back if that task cannot be started; this class only
     * updates it and never reads it.
     */
    int currentPage = 1;

    // 無限スクロール用
    protected boolean isReachedLastPage;
    /**
     * While true, onScroll starts no page fetch. It is set when a page task starts and cleared
     * when a page brings rows. It stays true after the last page or a failed first load, so paging
     * stays stopped until reload clears it.
     */
    public boolean isAutoPaging;
    /**
     * When true the load task shows the full loading overlay. reset and onCreateView set it and a
     * successful load clears it, so a plain reload after data exists runs without the overlay.
     */
    protected boolean isFirstLoad;
    /**
     * True from the load task's onPreExecute until its onPostExecute, which keeps onScroll from
     * paging during a full load.
     */
    protected boolean isDataFetching = false;
    /**
     * When false, onScroll neither shows the footer progress bar nor starts page fetches; nothing
     * in this class changes it.
     */
    protected boolean isEnablePaging = true;

    // ListViewアダプタ
    protected ArrayAdapter<Object> adapter;

    // ヘッダービュー
    View listHeaderView;

    // カスタムエラーテキスト
    String customErrorMessage;

    // 背景色
    private int backgroundColor = Color.WHITE;

    // 区切り線の色
    private int dividerColor = Color.WHITE;

    // 区切り線の高さ
    private int dividerHeight = 0;

    // エラーメッセージのpaddingTop
    private int errorPaddingTop = -1;

    /**
     * Top margin for the loading overlay, where -1 means unset and the layout's own params are
     * kept. Like the other view settings here, it only takes effect in onCreateView, so it must be
     * set before the view is created.
     */
    private int loadingMarginTop = -1;

    /**
     * When true, onCreateView shows the Space in the list footer; it is read only there.
     */
    public boolean enableLastPageSpace = false;

    /**
     * Shows the standard error layout with the given text; the top padding is applied only when
     * setErrorPaddingTop has stored a value other than -1.
     */
    private void showErrorMessage(String errorMessageString) {
        errorLayout.setVisibility(View.VISIBLE);
        errorTextView.setText(errorMessageString);
        errorTextView.invalidate();
        if (errorPaddingTop != -1) {
            errorLayout.setPadding(0, errorPaddingTop, 0, 0);
        }
    }

    @BindView(R.id.error_layout)
    RelativeLayout errorLayout;
    @BindView(R.id.error_message)
    TextView errorTextView;
    @BindView(R.id.retry_button)
    Button retryButton;
    @BindView(R.id.custom_error_container)
    RelativeLayout customErrorContainer;

    /**
     * Swaps the standard error layout for a caller-supplied view. The container's previous
     * children are removed first, so repeated calls show only the latest view; the load task's
     * onPreExecute hides the container again on the next load.
     */
    protected void showCustomErrorView(View view) {
        this.errorLayout.setVisibility(View.GONE);
        this.customErrorContainer.removeAllViews();
        this.customErrorContainer.addView(view);
        this.customErrorContainer.setVisibility(View.VISIBLE);
        if (this.errorPaddingTop != -1) {
            customErrorContainer.setPadding(0, errorPaddingTop, 0, 0);
        }
    }

    // パディング
    private int padding = -1;

    // サイドパディング
    private int sidePadding = -1;

    // データなしとして扱うフラグ
    protected boolean hasNoData;


    /**
     * ヘッダービュー設定
     *
     * @param header
     */
    public void setHeaderView(View header) {
        this.listHeaderView = header;
    }


    /**
     * adapter設定
     *
     * @param adapter
     */
    protected void setAdapter(ArrayAdapter<Object> adapter) {
        this.adapter = adapter;
    }


    /**
     * 背景色設定
     *
     * @param color
     */
    public void setBackgroundColor(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, and the
        // stored colour is then left unchanged.
        int colorCode = Color.parseColor(color);
        this.backgroundColor = colorCode;
    }

    /**
     * 背景色設定
     *
     * @param colorCode int型背景色
     */
    public void setBackgroundColor(int colorCode) {
        this.backgroundColor = colorCode;
    }

    /**
     * 上部スペースをつくる
     *
     * @param top 上部スペース(pixel)
     */
    public void setErrorPaddingTop(int top) {
        this.errorPaddingTop = top;
    }

    /**
     * ローディングの上マージンをつける
     *
     * @param top ローディングの上マージン
     */
    public void setLoadingMarginTop(int top) {
        this.loadingMarginTop = top;
    }

    /**
     * set Padding
     *
     * @param padding int pixel padding
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * set side Padding
     *
     * @param padding int pixel padding
     */
    public void setSidePadding(int padding) {
        this.sidePadding = padding;
    }

    /**
     * ListView区切り線設定
     *
     * @param color
     */
    public void setDivider(String color) {
        // Parsed the same way as setBackgroundColor(String); onCreateView turns the colour into a
        // ColorDrawable divider.
        int colorCode = Color.parseColor(color);
        this.dividerColor = colorCode;
    }


    public void setDivider(int color) {
        this.dividerColor = color;
    }

    /**
     * ListView区切り線高さ設定
     *
     * @param height
     */
    public void setDividerHeight(Integer height) {
        // Passing null throws NullPointerException when the Integer is unboxed.
        this.dividerHeight = height;
    }

    /**
     * カスタムエラーメッセージ設定
     *
     * @param message
     */
    public void setCustomErrorMessage(String message) {
        this.customErrorMessage = message;
    }


    /**
     * フラグ設定
     *
     * @param flag
     */
    public void setAutoPagingFlag(boolean flag) {
        this.isAutoPaging = flag;
    }

    /**
     * 最終ページの下にスペースを作る
     */
    public void setEnableLastPageSpace() {
        this.enableLastPageSpace = true;
    }


    /**
     * リロード実行
     *
     * @param view
     */
    public void onRefreshStarted(View view) {
        this.reset();
    }


    // 初期化
    public void reset() {
        // Unlike reload alone, this also empties the rows and forces the loading overlay, so the
        // list is blank while the first page loads.
        this.isFirstLoad = true;
        if (this.adapter != null) {
            this.adapter.clear();
        }
        this.reload();
    }

    /**
     * 一覧フレグメント
     * 画面をリロードする
     */
    public void reload() {
        // Resets all paging state so that a stale last-page or error flag cannot block scrolling
        // on the fresh list.
        this.currentPage = 1;
        this.isReachedLastPage = false;
        this.isAutoPaging = false;
        this.hasNoData = false;
        if (this.listView != null) {
            // Jumps back to the top; listView is null before the view is bound and after unbind,
            // hence the check.
            this.listView.setSelection(0);
        }
        this.executeLoadTask();
    }

    /**
     * 一覧フレグメント
     * ページ読み込み成功後に実行する
     */
    protected void onPostDataLoaded() {}


    /**
     * 一覧フレグメント
     * 0件読み込み時実行する
     */
    protected void onPostDataLoadEmpty() {}

    /**
     * 一覧フレグメント
     * 通信エラー時実行
     */
    protected void onPostDataLoadError() {}


    /**
     * 一覧フレグメント
     * 最終ページ到達時実行
     */
    protected void onReachedLastPage() {}


    /**
     * ページ読み込み(リロード)実行
     */
    private void executeLoadTask() {
        ListViewDataLoadTask listViewDataLoadTask = new ListViewDataLoadTask(this);
        this.isAutoPaging = false;
        try {
            // AsyncTask.execute runs onPreExecute before handing the task to the executor, so a
            // RejectedExecutionException arrives after isDataFetching was set. A started task
            // cannot be run again, so there is one retry with a new instance, and the flag is
            // cleared if that also fails.
            listViewDataLoadTask.execute();
        }catch (RejectedExecutionException e) {
            try {
                new ListViewDataLoadTask(this).execute();
            }catch (Exception e2) {
                this.isDataFetching = false;
                e2.printStackTrace();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 次ページの読み込みを実行
     */
    private void executePagingTask() {
        // The flag is raised before the task starts so that another onScroll call in the meantime
        // does not page twice.
        this.isAutoPaging = true;
        this.currentPage++;
        ListViewPagingTask listViewPagingTask = new ListViewPagingTask(this);
        try{
            listViewPagingTask.execute();
        }catch (RejectedExecutionException e) {
            try {
                new ListViewPagingTask(this).execute();
            }catch (Exception e1) {
                // Undoes the increment so that the same page is requested again on the next
                // trigger.
                currentPage--;
                this.isAutoPaging = false;
            }
        }catch (Exception e) {
            currentPage--;
            this.isAutoPaging = false;
        }
    }


    // スクロールイベント登録
    private void bindEvent() {
        // Called only after a load succeeds, so paging cannot start on an empty list.
        this.listView.setOnScrollListener(this);
    }

    // エラー画面のリトライボタンにイベントをセット
    private void bindRetryButtonEvent() {
        retryButton.setOnClickListener(this);
    }


    // ListViewベース
    protected RelativeLayout listViewBaseLayout;

    @BindView(R.id.staggered_grid_container)
    RelativeLayout listViewContainer;
    @BindView(R.id.listview)
    ListView listView;
    /**
     * The footer holds the progress bar and the optional Space. It is inflated anew in every
     * onCreateView, so these three fields always point into the current footer.
     */
    RelativeLayout listFooterLayout;
    Space listFooterSpace;
    ProgressBar progressBar;
    @BindView(R.id.loading)
    RelativeLayout loadingLayout;

    protected UserSession userSession;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.userSession = new UserSession(activity);
    }

    // 作りかわるときのBinding
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root layout is inflated once and kept across view re-creation, so the list and its
        // bound views are reused; only the footer is rebuilt.
        if (this.listViewBaseLayout == null) {
            this.listViewBaseLayout = (RelativeLayout) inflater.inflate(R.layout.list_view_base, null);
        }
        // Bindings are redone on every view creation because onDestroyView unbinds them.
        unbinder = ButterKnife.bind(this, this.listViewBaseLayout);

        // ListView
        if (this.listFooterLayout != null) {
            // Removes the footer added by the previous onCreateView before a new one is added, so
            // the kept list never carries two footers.
            this.listView.removeFooterView(this.listFooterLayout);
        }
        this.listFooterLayout = (RelativeLayout) inflater.inflate(R.layout.list_footer, null);
        progressBar = (ProgressBar) this.listFooterLayout.findViewById(R.id.progress_bar);
        listFooterSpace = (Space) this.listFooterLayout.findViewById(R.id.list_footer_space);

        // ページ最後にSpaceを設ける場合
        if (this.enableLastPageSpace) {
            listFooterSpace.setVisibility(View.VISIBLE);
        }

        // ListViewにヘッダーを設定
        if (this.listHeaderView != null) {
            this.listView.removeHeaderView(this.listHeaderView);
            // Removing and then adding keeps the header from being added twice when the kept
            // ListView is set up again.
            this.listView.addHeaderView(this.listHeaderView);
        }
        // Header and footer are added before setAdapter, which older Android versions require.
        this.listView.addFooterView(this.listFooterLayout);
        this.listView.setAdapter(this.adapter);

        // layoutにカラーセット
        this.listViewContainer.setBackgroundColor(this.backgroundColor);
        this.listFooterLayout.setBackgroundColor(this.backgroundColor);

        this.listView.setDivider(new ColorDrawable(this.dividerColor));
        this.listView.setDividerHeight(this.dividerHeight);

        // padding
        if (this.padding != -1) {
            listView.setPadding(this.padding, this.padding, this.padding, this.padding);
        }

        // sidePadding wins when both are set and zeros top and bottom: padding 16 with sidePadding
        // 8 ends as (8, 0, 8, 0).
        if (this.sidePadding != -1) {
            listView.setPadding(this.sidePadding, 0, this.sidePadding, 0);
        }

        if (this.loadingMarginTop != -1) {
            // The new params replace the layout's own, so the overlay fills its parent with only
            // this top margin.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.setMargins(0, loadingMarginTop, 0, 0);
            this.loadingLayout.setLayoutParams(lp);
        }


        // Every view creation starts a fresh first-page load with the overlay, even when rows are
        // still in the adapter.
        this.isFirstLoad = true;

        // Execute initial data load
        this.reload();

        return this.listViewBaseLayout;
    }

    /**
     * Hook called once before each row is added, in both the first load and paging; it receives
     * the adapter before that row is in it.
     */
    protected void onBeforeItemAdd(ArrayAdapter<Object> adapter) {}

    /**
     * データ取得メイン
     * @return
     */
    protected abstract ArrayList<Object> fetchDataList() throws NoMatchException, JSONException;


    @Override
    public void onDestroy() {
        // Clears the rows and drops the references, then passes the kept root layout to
        // Util.cleanupView before the superclass call.
        this.customErrorMessage = null;
        if (this.adapter != null) {
            this.adapter.clear();
        }
        this.adapter = null;
        this.userSession = null;
        Util.cleanupView(this.listViewBaseLayout);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Unbinding sets the bound view fields to null; the kept root layout is reused by the next
        // onCreateView.
        super.onDestroyView();
        if (unbinder != null) {
            this.unbinder.unbind();
            unbinder = null;
        }
    }


    @Override
    public void onClick(View v) {
        // Only the retry button registers this listener, so a click reloads from page one.
        this.reload();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // プログレスバー表示非表示調整
        if (firstVisibleItem + visibleItemCount == totalItemCount) {
            // The footer is the last item, so the progress bar shows only when the end of the list
            // is on screen and more pages may follow.
            if (!this.isReachedLastPage && this.isEnablePaging) {
                this.progressBar.setVisibility(View.VISIBLE);
            } else {
                this.progressBar.setVisibility(View.GONE);
            }
        } else {
            this.progressBar.setVisibility(View.GONE);
        }

        // 無限スクロールのロジック
        if (totalItemCount > 0 && totalItemCount - visibleItemCount <= (firstVisibleItem + 4) && !this.isAutoPaging && !this.isDataFetching && this.isEnablePaging) {
            // Triggers when at most four items remain below the screen. With 20 items and 6
            // visible, firstVisibleItem 10 gives 20 - 6 = 14 <= 14, leaving items 16 to 19 unseen.
            // The counts include header and footer views.
            this.executePagingTask();
        }
    }


    // 一覧のデータを取得する非同期タスク
    public static class ListViewDataLoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        /**
         * A weak reference, so a running task does not keep the fragment alive; every callback
         * dereferences it again.
         */
        private WeakReference<ListViewBaseFragment> reference;

        ListViewDataLoadTask(ListViewBaseFragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the fetch: it hides the error views and the footer, and
            // shows the full loading overlay only on a first load.
            this.reference.get().customErrorContainer.setVisibility(View.GONE);
            if (this.reference.get().isFirstLoad) {
                this.reference.get().loadingLayout.setVisibility(View.VISIBLE);
            } else {
                this.reference.get().loadingLayout.setVisibility(View.GONE);
            }
            this.reference.get().listFooterLayout.setVisibility(View.GONE);
            this.reference.get().errorLayout.setVisibility(View.GONE);
            this.reference.get().isDataFetching = true;
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {
            ArrayList<Object> idList;
            try {
                // fetchDataList runs on a background thread, so it must not touch views. A
                // NoMatchException becomes an empty list, which leads to the empty message; any
                // other exception becomes null, which leads to the error message with retry.
                idList = this.reference.get().fetchDataList();
            } catch (NoMatchException e) {
                e.printStackTrace();
                idList = new ArrayList<>();
            } catch (Exception e) {
                e.printStackTrace();
                idList = null;
            }

            return idList;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> idList) {
            try {
                this.reference.get().listFooterLayout.setVisibility(View.VISIBLE);
                this.reference.get().loadingLayout.setVisibility(View.GONE);
                this.reference.get().isDataFetching = false;

                // 通信エラー発生したとき
                if (idList == null) {
                    // Leaving isAutoPaging true blocks paging until reload, which the retry button
                    // triggers.
                    this.reference.get().isAutoPaging = true;
                    this.reference.get().retryButton.setVisibility(View.VISIBLE);
                    this.reference.get().showErrorMessage(this.reference.get().getString(R.string.failed_fetch_data));
                    this.reference.get().onPostDataLoadError();
                } else if (idList.size() == 0 || reference.get().hasNoData) {
                    // 0件のデータ
                    this.reference.get().retryButton.setVisibility(View.INVISIBLE);
                    // hasNoData lets a subclass force this branch even when rows came back. The
                    // retry button is hidden but keeps its space, and customErrorMessage replaces
                    // the default text when set.
                    if (this.reference.get().customErrorMessage != null) {
                        this.reference.get().showErrorMessage(this.reference.get().customErrorMessage);
                    } else {
                        this.reference.get().showErrorMessage(this.reference.get().getString(R.string.recommend_at_error));
                    }
                    this.reference.get().onPostDataLoadEmpty();
                } else {
                    // The first page replaces any rows left from before a reload, so rows are not
                    // doubled.
                    this.reference.get().adapter.clear();
                    for (Object item : idList) {

                        // アダプタ追加時に処理する場合
                        this.reference.get().onBeforeItemAdd(this.reference.get().adapter);

                        this.reference.get().adapter.add(item);
                    }
                    this.reference.get().isFirstLoad = false;
                    this.reference.get().onPostDataLoaded();
                    // Scroll listening starts only here, once rows exist.
                    this.reference.get().bindEvent();
                }

                // Registered after every outcome, so the retry button works after an error.
                this.reference.get().bindRetryButtonEvent();
            } catch (Exception e) {
                // Catching crash
                e.printStackTrace();
            }
        }
    }


    // 次ページを取得する非同期タスク
    public static class ListViewPagingTask extends AsyncTask<Void, Void, ArrayList<Object>> {

        private WeakReference<ListViewBaseFragment> reference;

        ListViewPagingTask(ListViewBaseFragment fragment) {
            this.reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            // Raised again on the UI thread; executePagingTask has already set it.
            this.reference.get().isAutoPaging = true;
        }

        @Override
        protected ArrayList<Object> doInBackground(Void... params) {
            ArrayList<Object> idList = null;
            try {
                // Any exception, including NoMatchException, leaves null, which onPostExecute
                // handles like an empty page.
                idList = this.reference.get().fetchDataList();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return idList;
        }

        @Override
        protected void onPostExecute(ArrayList<Object> idList) {
            try {
                // Rows are appended without clearing, with the onBeforeItemAdd hook called before
                // each one.
                if (idList != null && idList.size() > 0) {
                    for (Object item : idList) {

                        // アダプタ追加時に処理する場合
                        this.reference.get().onBeforeItemAdd(this.reference.get().adapter);

                        this.reference.get().adapter.add(item);
                    }
                    // Clearing the flag lets the next scroll near the bottom fetch another page.
                    this.reference.get().isAutoPaging = false;
                } else {
                    // 0件だったときは最後のページに到達したとみなす
                    this.reference.get().isReachedLastPage = true;
                    // isAutoPaging stays true and isReachedLastPage keeps the progress bar hidden
                    // in onScroll, so nothing more is fetched until reload. A failed page fetch
                    // ends paging the same way.
                    this.reference.get().isAutoPaging = true;
                    this.reference.get().progressBar.setVisibility(View.GONE);
                    this.reference.get().onReachedLastPage();
                }
            } catch (Exception e) {
                // Catching crash
                e.printStackTrace();
            }
        }
    }
}
