/*
 * Shows, page by page, the collections related to an item id for the current user, with
 * pull-to-refresh. onCreate sets up a Gson-backed ItemService, a linear list and an
 * EndlessScrollListener that calls loadCollection for later pages. loadCollection adds a progress
 * row, stores the new call in currentCall and enqueues it; its callbacks act only while that call
 * is still currentCall. onRefresh clears the adapter, resets the scroll listener and reloads page
 * 1, which replaces currentCall so that answers to older requests are ignored.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import jp.daldalor.iqon.adapters.CollectionSelectedListAdapter;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionSelectedListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loading)
    RelativeLayout loading;

    /**
     * Intent extra key for the item id that start puts in and onCreate reads.
     */
    private static final String ID = "id";
    private String itemId;
    private UserSession userSession;
    private CollectionSelectedListAdapter adapter;
    private ItemService service;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Most recently enqueued call; both callbacks compare their call against it so that only the
     * latest request updates the screen.
     */
    private Call<CollectionResponse> currentCall;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets start be called with a Context that is not an Activity, such as
     * the application context.
     */
    private static Intent createIntent(@NonNull Context context) {
        return new Intent(context, CollectionSelectedListActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static void start(@NonNull Context context, @NonNull String id) {
        Intent intent = createIntent(context);
        intent.putExtra(ID, id);
        context.startActivity(intent);
    }

    /**
     * コレクション一覧からのアイテム選択画面
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_selected_list);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(R.string.collection_selected_list_label);
        }

        userSession = new UserSession(getApplicationContext());

        RetrofitApiClient.Builder builder = new RetrofitApiClient.Builder();
        // withGson makes responses arrive as CollectionResponse objects, whose results list goes
        // straight into adapter.addAll.
        builder = builder.withGson();
        RetrofitApiClient apiClient = builder.build();
        service = apiClient.createService(ItemService.class);

        // Intent から Item id を取得
        itemId = getIntent().getStringExtra(ID);

        // Unlike the cover image screen, this page view is logged with the user id only.
        Logger.publishPv("/collection_selected_list/", userSession.getUserId());

        adapter = new CollectionSelectedListAdapter(this, new ArrayList<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // onLoadMore forwards the page number chosen by the listener to loadCollection; the
        // scroll-direction hooks are empty.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadCollection(page);
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        };

        // RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setAdapter(adapter);

        // SwipeRefreshLayout
        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);

        loading.setVisibility(View.VISIBLE);
        // The first page loads with the full-screen loading view shown; later pages show only the
        // adapter's progress row.
        loadCollection(1);
    }

    /***
     * コレクション一覧取得
     * @param page ページ
     */
    private void loadCollection(int page) {
        // The progress row is captured per request, so each callback removes exactly the row that
        // its own request added.
        final ProgressStub progressStub = adapter.addProgressBarArea(page);
        // The request combines the item id from the Intent, the signed-in user's id and the page
        // number.
        currentCall = service.listCollectionbyUser(itemId, userSession.getUserId(), page);
        currentCall.enqueue(new Callback<CollectionResponse>() {
            @Override
            public void onResponse(Call<CollectionResponse> call, Response<CollectionResponse> response) {
                // A response to a call that a later loadCollection has replaced, for example after
                // a refresh, returns without touching the list or the spinners.
                if (call != currentCall) {
                    return;
                }
                // Non-successful responses leave the progress row, loading view and
                // refresh spinner as they are.
                if (response.isSuccessful()) {
                    // Any exception here, such as a null body, is printed; by then the progress
                    // row and spinners may already have been cleared while no items are added.
                    try {
                        adapter.removeProgressBarArea(progressStub);
                        if (loading.getVisibility() == View.VISIBLE) {
                            loading.setVisibility(View.GONE);
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        adapter.addAll(response.body().results);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<CollectionResponse> call, Throwable throwable) {
                // Stale failures are dropped the same way; a current failure clears the progress
                // row and both spinners but adds no error message.
                if (call != currentCall) {
                    return;
                }
                adapter.removeProgressBarArea(progressStub);
                loading.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * コンフィグれーション変更時
     * @param newConfig 新コンフィグ
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    /**
     * スワイプリフレッシュ時
     */
    @Override
    public void onRefresh() {
        // The list is cleared before page 1 is requested, so fresh results are not appended after
        // the old ones.
        adapter.clear();
        endlessScrollListener.onRefresh();
        loadCollection(1);
    }

    /**
     * アクションバーアイテム選択時
     * @param item item
     * @return 処理した場合 true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up arrow is handled, by finishing; other items return false so the framework
        // can still process them.
        boolean b = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                b = true;
                break;
        }
        return b;
    }
}
