/*
 * Shows a paged grid of the sets returned by the user service for the session's user id, and ends
 * with the tapped set's id as the activity result. onCreate builds the grid adapter, a
 * column-based layout manager and an endless-scroll listener, then loads page 1 directly. Later
 * pages come from the scroll listener through loadSet, which adds a progress placeholder, calls
 * the service, appends the parsed sets and clears the loading state in finishLoading.
 * Pull-to-refresh clears the grid, resets the scroll listener and reloads page 1. A configuration
 * change swaps in a layout manager with a new column count and keeps the first visible item in
 * view.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.adapters.SetSimpleGridAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserPreferenceCoverSetsListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private UserService service;

    private SetSimpleGridAdapter adapter;

    /**
     * Kept as a field because onConfigurationChanged gives it the new layout manager and onRefresh
     * resets its paging state.
     */
    private EndlessScrollListener endlessScrollListener;

    private UserSession userSession;

    @BindDimen(R.dimen.unit_margin)
    int unitMargin;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.loading)
    RelativeLayout loading;

    @BindView(R.id.empty_view)
    RelativeLayout emptyView;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_preference_cover_sets_list);
        ButterKnife.bind(this);

        this.userSession = new UserSession(getApplicationContext());

        service = (new RetrofitApiClient.Builder()).build().createService(UserService.class);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.editor_sets_list_published);
        }

        userSession = new UserSession(getApplicationContext());

        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("list_type", "sets_cover_list");
        Logger.publishPv("/set_list/",userSession.getUserId(), attrs);

        // The same column count goes to both the adapter and the layout manager, so the two agree
        // on how many cells form a row.
        int cellNum = Util.getGridCellCount(getApplicationContext());
        // recyclerview setting
        adapter = new SetSimpleGridAdapter(this, new ArrayList<>(), cellNum);
        // Tapping a set finishes the activity with RESULT_OK and the set id under the "SET_ID"
        // extra, so the caller receives the chosen set.
        adapter.setOnClickSetListener(new SetSimpleGridAdapter.OnClickSetListener() {
            @Override
            public void onClick(Set s) {
                Intent intent = new Intent();
                intent.putExtra("SET_ID", s.getSetId());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        CustomGridLayoutManager mLayoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
        // The listener starts at page 1, the same page onCreate loads directly. onLoadMore passes
        // the page number it computes straight to loadSet. The scroll-direction hooks do nothing
        // here.
        endlessScrollListener = new EndlessScrollListener(1, mLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                loadSet(currentPage);
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        };
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        GridSpacingItemDecoration gridSpacingItemDecoration = new GridSpacingItemDecoration(unitMargin*2, 0);
        recyclerView.addItemDecoration(gridSpacingItemDecoration);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The full-screen loading view is shown only for the first load. finishLoading hides it
        // after the first response or failure.
        loading.setVisibility(View.VISIBLE);
        loadSet(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }

        // Read before the layout manager is replaced, because the new manager would start at the
        // top. scrollToPosition below restores this item.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();

        int cellNum = Util.getGridCellCount(getApplicationContext());
        adapter.setCellNum(cellNum);

        CustomGridLayoutManager mLayoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
        // The listener must read positions from the same manager the RecyclerView uses, or its
        // paging would track the old layout.
        endlessScrollListener.setLayoutManager(mLayoutManager);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    private void loadSet(final int page) {
        // One progress placeholder is added per requested page. Any response or failure removes
        // it.
        final ProgressStub progressStub = adapter.addProgressBarArea(page);

        final Call<JSONObject> jsonObjectCall = service.listPublishSet(userSession.getUserId(), null, page);

        jsonObjectCall.enqueue(new retrofit2.Callback<JSONObject>() {

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (response.isSuccessful()) {
                    try {
                        // The placeholder is removed before parsing. An exception later in this
                        // block is caught below and still leaves no spinner behind.
                        finishLoading(progressStub);

                        JSONObject jsonObject = response.body();

                        if (!jsonObject.isNull("results")) {
                            JSONArray newsArray = jsonObject.getJSONArray("results");
                            for (int i = 0; i < newsArray.length(); i++) {
                                // Each entry is parsed in its own try, so one malformed set is
                                // skipped and the rest are still added.
                                try {
                                    JSONObject jsonFeed = newsArray.getJSONObject(i);
                                    Set s = new Set(jsonFeed);
                                    adapter.add(s);

                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                }
                            }
                        } else {
                            // A missing "results" only counts as an empty list on the first page.
                            // On later pages it just ends paging quietly.
                            if (page <= 1) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                } else {
                    // An unsuccessful HTTP status only clears the loading state. No items are
                    // added and the empty view stays hidden.
                    finishLoading(progressStub);
                }
            }
            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                finishLoading(progressStub);
            }
        });
    }

    /**
     * Every outcome of loadSet ends here. It also stops the pull-to-refresh spinner started by
     * onRefresh.
     */
    private void finishLoading(ProgressStub progressStub) {
        adapter.removeProgressBarArea(progressStub);
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // The grid is cleared before page 1 is requested, so the new results don't follow the old
        // items. Hiding the empty view lets it reappear only if the reloaded first page is empty.
        adapter.clear();
        emptyView.setVisibility(View.GONE);
        endlessScrollListener.onRefresh();
        loadSet(1);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean bRet = false;
        switch (item.getItemId()) {
            // The Up button finishes without calling setResult, so the caller gets the default
            // canceled result and no set id.
            case android.R.id.home:
                finish();
                bRet = true;
                break;
        }
        return bRet;
    }
}
