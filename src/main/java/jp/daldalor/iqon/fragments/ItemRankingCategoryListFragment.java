/*
 * Shows an item ranking for a category pair, taken from the fragment arguments, as a paginated
 * grid. onCreateView binds the views, builds an adapter in ranking mode and a scroll listener
 * whose onLoadMore calls loadItem, then loads page 1. loadItem adds a progress cell and enqueues
 * the request with an anonymous callback. Every outcome except a canceled call goes through
 * hideProgress, which removes the latest progress cell, hides the full-screen loading view and
 * stops the refresh spinner. Pull-to-refresh cancels the pending call, clears the adapter and
 * reloads page 1.
 */
package jp.daldalor.iqon.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.ItemGridAdapter;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemRankingCategoryListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private Unbinder unbinder;

    private ItemGridAdapter adapter;
    private EndlessScrollListener endlessScrollListener;

    /**
     * Progress cell from the latest loadItem; each new page overwrites it, and hideProgress
     * removes that one.
     */
    private ProgressStub progressStub;
    private Call<JSONObject> currentCall;

    private UserSession userSession;
    private ItemService service;

    /**
     * Read from the "CATEGORY_ID1" and "CATEGORY_ID2" arguments and sent unchanged with every page
     * request. With no arguments bundle, onCreateView throws at the first getString.
     */
    private String categoryId1;
    private String categoryId2;

    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindDimen(R.dimen.card_elevation) int cardElevation;

    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.loading) RelativeLayout loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        service = new RetrofitApiClient.Builder().build().createService(ItemService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout itemRankingCategoryList;
        itemRankingCategoryList = (RelativeLayout) inflater.inflate(R.layout.item_ranking_category_list, null);
        unbinder = ButterKnife.bind(this, itemRankingCategoryList);

        Bundle bundle = getArguments();
        categoryId1 = bundle.getString("CATEGORY_ID1");
        categoryId2 = bundle.getString("CATEGORY_ID2");

        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter = new ItemGridAdapter(getActivity(), new ArrayList<>(), cellNum, "item_ranking_category_list");
        // Ranking mode is set on the adapter, and page-1 items get ranks in the response callback.
        adapter.setRankingList(true);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);

        // The scroll up and down hooks are empty; only onLoadMore, which loads the next page, does
        // any work here.
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {

            @Override
            public void onLoadMore(int currentPage) {
                loadItem(currentPage);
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

        // This decoration takes no column count, so it is not kept and onConfigurationChanged
        // needs no update for it.
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(unitMargin, cardElevation);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);

        swipeRefreshLayout.setOnRefreshListener(this);

        // The full-screen loading view stays up until hideProgress runs for the first response or
        // failure.
        loading.setVisibility(View.VISIBLE);

        loadItem(1);
        return itemRankingCategoryList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The first visible position is captured before the layout manager is replaced, then
        // restored after the new column count is applied.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter.setCellNum(cellNum);

        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        endlessScrollListener.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    /**
     * page is final because the callback reads it to decide whether to assign ranks.
     */
    private void loadItem(final int page) {
        progressStub = adapter.addProgressBarArea(page);
        currentCall = service.listCategoryRankingItem(
                userSession.getUserId(),
                page,
                categoryId1,
                categoryId2);
        currentCall.enqueue(new Callback<JSONObject>() {

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.isSuccessful()) {
                    try {
                        hideProgress();

                        JSONObject jsonObject = response.body();
                        if (!jsonObject.isNull("results")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    Item item = new Item(jsonArray.getJSONObject(i));
                                    // Ranks are assigned only on page 1 and come from the result
                                    // index, so index 0 gets rank 1 and index 2 gets rank 3. A
                                    // malformed entry is skipped but keeps its number, so later
                                    // ranks still follow server order. setRank is not called for
                                    // later pages.
                                    if (page == 1) {
                                        item.setRank(i + 1);
                                    }
                                    adapter.add(item);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-2xx response only clears the progress UI and adds nothing.
                    hideProgress();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Canceled calls come from onRefresh, which has already added a new progress cell;
                // hiding progress here would remove that cell.
                if (call.isCanceled()) {
                    return;
                }
                hideProgress();
            }
        });
    }

    /**
     * Each UI change is guarded by its current state, so calling this more than once is harmless.
     * Any exception, such as from views that are already unbound, is logged.
     */
    private void hideProgress() {
        try {
            adapter.removeProgressBarArea(progressStub);
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // References are dropped at destroy. After this, onRefresh and loadItem would throw on the
        // null adapter or service.
        userSession = null;
        service = null;
        adapter = null;
        endlessScrollListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onRefresh() {
        // The pending call is canceled so its response cannot add items to the cleared list; its
        // onFailure returns early.
        if (currentCall != null) {
            currentCall.cancel();
        }
        adapter.clear();
        endlessScrollListener.onRefresh();
        loadItem(1);
    }
}
