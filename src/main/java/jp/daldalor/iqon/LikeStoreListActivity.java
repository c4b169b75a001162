/*
 * Shows a paged, pull-to-refresh list of the stores a user has liked. The user comes from the
 * "USER_ID" extra, or is the signed-in user when that extra is absent. onCreate wires the list,
 * the endless scroll listener and the refresh handlers, then loads page 1. The scroll listener
 * asks loadStore for later pages, and onRefresh clears the adapter and starts again at page 1.
 * loadStore queues one request per page and appends its results to the adapter. The currentCall
 * field marks the latest request, so callbacks from older requests change nothing. When page 1
 * comes back without results, the empty view offers a button that opens store search.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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

import jp.daldalor.iqon.adapters.LikeStoreListAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.StoreData;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Both the swipe layout and the empty view use this activity as their refresh listener, so either
 * pull gesture ends up in onRefresh.
 */
public class LikeStoreListActivity extends AppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    @BindView(R.id.loading)
    RelativeLayout loading;

    private LikeStoreListAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    private UserSession userSession;
    private UserService service;
    private String userId;
    /**
     * Holds the request most recently queued by loadStore. Both callbacks compare their call with
     * it and return early on a mismatch, e.g. a page-2 response that arrives after a refresh has
     * already queued a new page 1.
     */
    private Call<JSONObject> currentCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_store_list);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.like_store));
        }

        userSession = new UserSession(getApplicationContext());

        // init iqon api service
        service = new RetrofitApiClient.Builder().build().createService(UserService.class);

        Intent intent = getIntent();
        // When the extra is absent, the list shows the signed-in user's own liked stores.
        userId = intent.getStringExtra("USER_ID") != null
                ? intent.getStringExtra("USER_ID")
                : userSession.getUserId();

        // analysis
        Logger.publishPv("/like_store_list/", userSession.getUserId());

        adapter = new LikeStoreListAdapter(this, new ArrayList<>());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // onLoadMore hands the page number it is given to loadStore; the scroll-up and scroll-down
        // hooks are left empty.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadStore(page);
            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyView.setColorSchemeResources(R.color.iqon);
        emptyView.setOnRefreshListener(this);

        // The full-screen loading view is shown before the first request, and the first answer
        // hides it; later pages show only the per-page progress row that loadStore adds.
        loading.setVisibility(View.VISIBLE);
        loadStore(1);
    }

    /**
     * Asks for one page of liked stores for userId and also sends the signed-in user's id. The
     * call is stored in currentCall before enqueue, so either callback can tell whether it still
     * belongs to the latest request.
     */
    private void loadStore(int page) {
        // A progress row for this page is added before the request. A successful response or a
        // network failure removes it and stops the spinners.
        ProgressStub progressStub = adapter.addProgressBarArea(page);

        (currentCall = service.listLikeStore(userId, userSession.getUserId(), page))
                .enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        // A newer loadStore call has replaced currentCall, so this response is
                        // ignored.
                        if (call != currentCall) {
                            return;
                        }
                        // Only a successful HTTP response is handled here; any other status leaves
                        // the progress row and the spinners as they are.
                        if (response.isSuccessful()) {
                            try {
                                adapter.removeProgressBarArea(progressStub);
                                // Each indicator is switched off only when it is currently
                                // showing; onFailure runs the same cleanup.
                                if (loading.getVisibility() == View.VISIBLE) {
                                    loading.setVisibility(View.GONE);
                                }
                                if (swipeRefreshLayout.isRefreshing()) {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                                if (emptyView.isRefreshing()) {
                                    emptyView.setRefreshing(false);
                                }

                                JSONObject jsonObject = response.body();
                                // isNull is true for a missing key as well as for JSON null, so
                                // either case counts as no stores for this page.
                                if (!jsonObject.isNull("results")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each entry is parsed on its own, so one store that fails
                                        // to parse is skipped and the rest of the page is still
                                        // added.
                                        try {
                                            adapter.add(new StoreData.StoreList(jsonArray.getJSONObject(i)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (page <= 1) {
                                    // The empty state is set up only for the first page; a later
                                    // page without results just stops the list from growing.
                                    emptyView.setEmptyMessage(R.string.my_profile_no_like_store_note);
                                    emptyView.setButtonText(R.string.my_profile_no_like_store_button_label);
                                    emptyView.setOnClickActionButtonListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent intent = new Intent(LikeStoreListActivity.this, StoreSearchActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        if (call != currentCall) {
                            return;
                        }
                        try {
                            adapter.removeProgressBarArea(progressStub);
                            if (loading.getVisibility() == View.VISIBLE) {
                                loading.setVisibility(View.GONE);
                            }
                            if (swipeRefreshLayout.isRefreshing()) {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                            if (emptyView.isRefreshing()) {
                                emptyView.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The failure is printed after the UI cleanup, even when that cleanup
                        // threw.
                        t.printStackTrace();
                    }
                });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public void onRefresh() {
        // Clearing the adapter and resetting the scroll listener before asking for page 1 keeps
        // the listener's page count in step with the list. Hiding the empty view lets a refresh
        // that now finds stores show them.
        adapter.clear();
        endlessScrollListener.onRefresh();
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        loadStore(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userSession = null;
        service = null;
        userId = null;
        adapter = null;
        endlessScrollListener = null;
        CommonActions.commonActionAtDestroy(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True is returned for every item, including unknown ones; only the home arrow does
        // anything, acting as a back press.
        switch (item.getItemId()) {
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            break;
        }
        return true;
    }

}
