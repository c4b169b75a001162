/*
 * Shows one collection's items in a paged delete-mode grid, lets the user select items and, after
 * a confirmation dialog, sends one delete request and returns a result to the calling activity.
 * onCreate wires the session, API service, adapter, layout manager and scroll listener, then loads
 * page 1. loadCollectionItem records the page and keeps the latest request in currentCall.
 * onResponse and onFailure drop any other call, clear the loading indicators, and then append
 * items or show the empty view. Pull-to-refresh on either the grid or the empty view clears the
 * list and reloads from page 1.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.adapters.CollectionItemGridAdapter;
import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.CollectionEditEnum;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.CollectionItem;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * コレクションアイテム一覧
 * アイテム削除
 *
 */
public class CollectionDeleteItemActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject> {

    /**
     * Intent extra key; also reused as the attribute key in the page-view log.
     */
    private final static String COLLECTION_ID = "collection_id";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindDimen(R.dimen.card_elevation)
    int cardElevation;
    @BindDimen(R.dimen.unit_margin)
    int unitMargin;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.add_collection_button)
    AppCompatTextView addCollectionButton;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    /**
     * Read once from the launching intent and sent with both the list and the delete requests.
     */
    private String collectionId;
    private CollectionService service;
    private String userId;
    private CollectionItemGridAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Page of the most recent list request; onResponse uses it to tell an empty collection (page 1
     * or lower) from the end of the list.
     */
    private int page;
    /**
     * Placeholder row that the adapter adds for the page being loaded; each load overwrites it, so
     * only the latest one is removed in clearLoadingState.
     */
    private ProgressStub progressStub;
    /**
     * Latest list request; callbacks compare against it by identity to discard responses from
     * earlier requests.
     */
    private Call<JSONObject> currentCall;
    private UserSession userSession;

    /**
     * Activity 呼び出し
     *
     * @param activity
     * @param collectionId
     */
    public static void startForResult(@NonNull final Activity activity, @NonNull final String collectionId) {
        Intent intent = new Intent(activity, CollectionDeleteItemActivity.class);
        intent.putExtra(COLLECTION_ID, collectionId);
        // Request code 1. The caller gets RESULT_OK with collection_edit_type ITEM_DELETE after a
        // successful delete, or RESULT_CANCELED when the save action is tapped with nothing
        // selected.
        activity.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_grid);
        // Binding must follow setContentView so the annotated views and dimensions exist before
        // the code below uses them.
        ButterKnife.bind(this);
        collectionId = getIntent().getStringExtra(COLLECTION_ID);
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setTitle(R.string.collection_edit_item_delete_title);
            actionBar.setHomeAsUpIndicator(R.drawable.search_clear_icon);
        }
        // UserSession
        userSession = new UserSession(getApplicationContext());
        // Captured once and reused for page-view logging and every list request.
        userId = userSession.getUserId();
        // PV
        final HashMap<String, String> attr = new HashMap<>();
        attr.put(COLLECTION_ID, collectionId);
        Logger.publishPv("/collection_item_delete/", userId, attr);
        // API Client
        RetrofitApiClient apiClient = new RetrofitApiClient.Builder().build();
        service = apiClient.createService(CollectionService.class);
        // Adapter
        final int cellNum = Util.getGridCellCount(getApplicationContext());
        adapter = new CollectionItemGridAdapter(this,
                new ArrayList<>(), cellNum, "collection_item_delete", CollectionItemGridAdapter.GridType.DELETE);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
        // Starts counting at page 1 and asks loadCollectionItem for each later page; the
        // scroll-direction hooks do nothing on this screen.
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadCollectionItem(page);
            }
            @Override
            public void onScrollDown() {
            }
            @Override
            public void onScrollUp() {
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(unitMargin, cardElevation);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        // SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyView.setColorSchemeResources(R.color.iqon);
        emptyView.setOnRefreshListener(this);
        // The full-screen loading view is shown only for this first load; clearLoadingState hides
        // it when any response or failure arrives.
        loading.setVisibility(View.VISIBLE);
        loadCollectionItem(1);
    }

    /**
     * Activity設定変更
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
        // The first visible position is read before the layout manager is replaced, so the grid
        // can return to the same item after the column count changes, e.g. when the device
        // rotates.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        final int cellNum = Util.getGridCellCount(getApplicationContext());
        adapter.setCellNum(cellNum);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
        // The scroll listener and the RecyclerView both get the new manager, so paging keeps
        // reading positions from the manager that is actually in use.
        endlessScrollListener.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    // Activity Callback Method
    // ---------------------------------------------------------------------------------------------

    /**
     * MENU
     *
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Menu.FIRST is the id that onOptionsItemSelected matches to run the delete.
        menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, getString(R.string.collection_edit_menu_complete_title))
                .setIcon(R.drawable.ic_action_bar_conditions_save)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean isSelected = false;
        switch (item.getItemId()) {
            // コレクションアイテム削除
            case Menu.FIRST:
                // The adapter returns the selected ids as one string; a null or empty string means
                // nothing is selected, so no dialog is shown.
                final String ids = adapter.getDeleteItemIds();
                if (!TextUtils.isEmpty(ids)) {
                    // 削除ダイアログ
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.collection_edit_item_delete_dialog_message);
                    // Only the positive button sends the request. The result is set and the
                    // activity finishes only on a successful HTTP response; otherwise the screen
                    // stays open with its selection.
                    builder.setPositiveButton(R.string.delete, (dialog, which) -> {
                        Logger.publishEvent("/tap/collection_delete_item_exec/", userSession.getUserId());
                        service.deleteItem(collectionId, ids).enqueue(new Callback<JSONObject>() {
                            @Override
                            public void onResponse(Call<JSONObject> call, final Response<JSONObject> response) {
                                if (response.isSuccessful()) {
                                    // コレクションアイテム一覧へ遷移
                                    Intent data = new Intent();
                                    data.putExtra("collection_edit_type", CollectionEditEnum.ITEM_DELETE);
                                    setResult(Activity.RESULT_OK, data);
                                    CollectionDeleteItemActivity.this.finish();
                                }
                            }
                            @Override
                            public void onFailure(Call<JSONObject> call, Throwable t) {
                            }
                        });
                    });
                    builder.setNegativeButton(R.string.cancel, (dialog, which) -> {});
                    builder.create().show();
                } else {
                    // Nothing to delete, so the caller is told the edit was cancelled.
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                isSelected = true;
                break;
            // The up button shows the clear icon set in onCreate and behaves like back.
            case android.R.id.home:
                onBackPressed();
                isSelected = true;
                break;
        }
        return isSelected;
    }

    // Others Method
    // ---------------------------------------------------------------------------------------------
    /**
     * コレクションアイテムの読み込み
     *
     * @param page
     */
    private void loadCollectionItem(int page) {
        // Stored before the request is sent so onResponse can read the page that was asked for.
        this.page = page;
        progressStub = adapter.addProgressBarArea(page);
        // Replacing currentCall makes any response to an earlier, still-running request be
        // ignored.
        currentCall = service.listCollectionItem(collectionId, userId, page);
        currentCall.enqueue(this);
    }

    // SwipeRefreshLayout Callback Method
    // ---------------------------------------------------------------------------------------------
    /**
     * コレクションアイテムの読み込み callback
     *
     * @param response
     */
    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // Example: the user pulls to refresh while page 3 is loading; the page 1 request replaces
        // currentCall, so the late page 3 response is dropped and old items do not mix into the
        // refreshed list.
        if (call != currentCall) {
            return;
        }
        if (response.isSuccessful()) {
            try {
                // Indicators are cleared before parsing so they disappear even if reading the body
                // throws.
                clearLoadingState();
                // 取得結果
                JSONObject jsonObject = response.body();
                // isNull is true both for a missing key and for an explicit JSON null.
                if (!jsonObject.isNull("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is parsed on its own, so one malformed entry is skipped and
                        // the rest are still added.
                        try {
                            JSONObject results = jsonArray.getJSONObject(i);
                            JSONObject item = results.getJSONObject("item");
                            adapter.add(new CollectionItem(item));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                // 初期表示でアイテムがない場合
                } else if (page <= 1) {
                    emptyView.setEmptyMessage(R.string.no_collection_item);
                    emptyView.hideActionButton();
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else {
            // An unsuccessful HTTP status only clears the indicators; the list is left as it was.
            clearLoadingState();
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // Same stale-request guard as onResponse, so an old failure cannot clear the indicators of
        // a newer load.
        if (call != currentCall) {
            return;
        }
        clearLoadingState();
    }

    /**
     * 読み込み中表示の解除
     */
    private void clearLoadingState() {
        // Removes the placeholder for the latest load; the full-screen loader, swipe spinner and
        // empty-view spinner are then turned off only if they are showing.
        adapter.removeProgressBarArea(progressStub);
        if (loading.getVisibility() == View.VISIBLE) loading.setVisibility(View.GONE);
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (emptyView.isRefreshing()) {
            emptyView.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // Items are cleared and the listener's paging is reset before page 1 is requested; the new
        // call becomes currentCall, so older in-flight responses are discarded.
        adapter.clear();
        endlessScrollListener.onRefresh();
        // The empty view is hidden during the reload; onResponse shows it again if page 1 is still
        // empty.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        loadCollectionItem(1);
    }

}
