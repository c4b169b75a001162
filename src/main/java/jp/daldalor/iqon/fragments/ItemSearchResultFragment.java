/*
 * Shows a paged grid of item search results for an ItemSearchQuery passed through newInstance,
 * fetching each page with Retrofit's ItemService. onCreateView binds the views, logs an analytics
 * event, and wires the adapter, grid layout manager and an EndlessScrollListener that loads later
 * pages and tells the host ItemSearchResultActivity to hide or show its sort and save controls as
 * the user scrolls. Each loadItem call adds a progress placeholder and keeps its call in
 * searchRequest, so pull-to-refresh and view teardown can cancel it. A configuration change
 * rebuilds the layout manager with the new column count while keeping the first visible item in
 * place.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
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
import java.util.HashMap;

import jp.daldalor.iqon.ItemSearchResultActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.ItemGridAdapter;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemSearchResultFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument key under which newInstance stores the serializable query that onCreateView reads
     * back.
     */
    private static final String ITEM_SEARCH_QUERY = "item_search_query";

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.item_search_result_empty_text)
    AppCompatTextView emptyText;

    @BindDimen(R.dimen.unit_margin)
    int unitMargin;
    @BindDimen(R.dimen.card_elevation)
    int cardElevation;
    @BindDimen(R.dimen.home_list_refresh_offset_start)
    int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end)
    int homeListRefreshOffsetEnd;

    private ItemGridAdapter adapter;
    private boolean isAdjustedPadding;

    private ProgressStub progressStub;
    private float density;
    private ItemService itemService;
    private UserSession userSession;
    private ItemSearchQuery query;
    private EndlessScrollListener endlessScrollListener;
    private Unbinder unbinder;
    private Call<JSONObject> searchRequest;

    public ItemSearchResultFragment() {
    }

    public static ItemSearchResultFragment newInstance(ItemSearchQuery itemSearchQuery){
        Bundle args = new Bundle();
        args.putSerializable(ITEM_SEARCH_QUERY, itemSearchQuery);
        ItemSearchResultFragment fragment = new ItemSearchResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The service, session and screen density are set up once per fragment instance; density
        // later converts dp paddings to pixels.
        RetrofitApiClient retrofitApiClient = new RetrofitApiClient.Builder().build();
        itemService = retrofitApiClient.createService(ItemService.class);
        userSession = new UserSession(getActivity().getApplicationContext());
        density = Util.getDisplayMetrics(getActivity().getApplicationContext()).density;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RelativeLayout itemSearchResult = (RelativeLayout) inflater.inflate(R.layout.item_search_result_list, null);
        unbinder = ButterKnife.bind(this, itemSearchResult);

        // パラメータを取得
        Bundle args = getArguments();
        if (args != null) {
            query = (ItemSearchQuery) Util.castObject(args.getSerializable(ITEM_SEARCH_QUERY));
        }

        //アナリティクス
        HashMap<String, String> attr = query.getAnalyticsParam();
        Logger.publishEvent("/search/item/", userSession.getUserId(), attr);

        //Adapter初期化
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        // The same column count goes to the adapter and the layout manager, and
        // onConfigurationChanged must keep them in step.
        adapter = new ItemGridAdapter(getActivity(), new ArrayList<>(), cellNum, "search_item");

        //Layout Manager初期化
        final CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, this.adapter);

        final Activity activity = getActivity();
        //ページング初期化
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadItem(page);
            }

            @Override
            public void onScrollDown() {
                // The host activity must be an ItemSearchResultActivity, otherwise these casts
                // throw ClassCastException on the first scroll.
                if(activity != null){
                    ((ItemSearchResultActivity) activity).hideSortOption();
                    ((ItemSearchResultActivity) activity).hideSaveSearchConditionButton();
                }
            }

            @Override
            public void onScrollUp() {
                if(activity != null) {
                    ((ItemSearchResultActivity) activity).showSortOption();
                    ((ItemSearchResultActivity) activity).showSaveSearchConditionsButton();
                }
            }
        };
        recyclerView.addOnScrollListener(endlessScrollListener);
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(unitMargin, cardElevation);
        recyclerView.addItemDecoration(itemDecoration);

        //RecyclerView初期化
        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(layoutManager);

        //SwipeRefreshLayout初期化
        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
        swipeRefreshLayout.setOnRefreshListener(this);

        //アイテムをロード
        loading.setVisibility(View.VISIBLE);
        loadItem(1);

        return itemSearchResult;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //現在アイテムを覚えておく
        int firstItem = this.endlessScrollListener.getFirstVisibleItem();
        //再作成
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        this.adapter.setCellNum(cellNum);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, this.adapter);
        this.endlessScrollListener.setLayoutManager(layoutManager);
        this.recyclerView.setLayoutManager(layoutManager);
        //現在アイテムにスクロール
        this.recyclerView.scrollToPosition(firstItem);
    }

    private void loadItem(int page) {
        // Each page adds its own progress placeholder, which is removed when that page's
        // response arrives or its request fails.
        progressStub = adapter.addProgressBarArea(page);
        // The progressStub field is overwritten by each later page, so the callback captures this
        // local to remove its own page's placeholder and not another page's.
        final ProgressStub stub = progressStub;
        // A false discount flag passes null rather than 0; the user id from the session is sent
        // with every page.
        searchRequest = itemService.listSearchResult(
                page,
                query.keyword,
                query.sort.getSortCondition(),
                query.sort.getOrder(),
                query.categoryName,
                query.brandId,
                query.color,
                query.discount ? 1 : null,
                query.priceMin,
                query.priceMax,
                query.pattern.selectedOptionName,
                query.material.selectedOptionName,
                query.design.selectedOptionName,
                query.sleeveLength.selectedOptionName,
                query.dressLength.selectedOptionName,
                query.heel.selectedOptionName,
                userSession.getUserId());
        searchRequest.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                try {
                    // The loading view and refresh spinner are cleared on every response,
                    // including unsuccessful ones, so neither stays on screen after a failed
                    // status.
                    if (loading.getVisibility() == View.VISIBLE) {
                        loading.setVisibility(View.GONE);
                    }
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    adapter.removeProgressBarArea(stub);
                    if (response.isSuccessful()) {
                        JSONObject jsonObject = response.body();
                        // A null results field means no more items: on page 1 the empty text is
                        // shown, and on later pages the bottom padding grows to 53dp (106px at
                        // density 2.0), with isAdjustedPadding set so a refresh can undo it.
                        if (!jsonObject.isNull("results")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("results");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Item item = new Item(jsonArray.getJSONObject(i));
                                adapter.add(item);
                            }
                        } else {
                            if (page <= 1) {
                                emptyText.setVisibility(View.VISIBLE);
                            } else {
                                isAdjustedPadding = true;
                                adjustRecyclerViewPadding((int) (53.0F * density));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parsing error shows the empty text only when it hits the first page, so
                    // earlier pages stay visible.
                    if (emptyText != null && page <= 1) {
                        emptyText.setVisibility(View.VISIBLE);
                    }
                }

            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Cancelled calls come from onRefresh or onDestroyView, and by then the views may
                // already be unbound or the list cleared, so every view update is skipped.
                if (call.isCanceled()) {
                    return;
                }
                t.printStackTrace();
                try {
                    loading.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    adapter.removeProgressBarArea(stub);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // The in-flight call is cancelled first so its late response cannot append old items to
        // the cleared list before page 1 loads again.
        searchRequest.cancel();
        adapter.clear();
        endlessScrollListener.onRefresh();
        if(emptyText.getVisibility() == View.VISIBLE) {
            emptyText.setVisibility(View.GONE);
        }
        // Restores the normal 3dp bottom padding (9px at density 3.0) only if a last empty page
        // had enlarged it.
        if (isAdjustedPadding) {
            isAdjustedPadding = false;
            adjustRecyclerViewPadding((int) (3.0F * density));
        }
        loadItem(1);
    }

    /**
     * Changes only the bottom padding and keeps the other three sides as they are.
     */
    private void adjustRecyclerViewPadding(int paddingBottom) {
        recyclerView.setPadding(recyclerView.getPaddingLeft(),
                recyclerView.getPaddingTop(),
                recyclerView.getPaddingRight(),
                paddingBottom);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        itemService    = null;
        searchRequest  = null;
        adapter        = null;
        endlessScrollListener = null;
        progressStub          = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The request is cancelled before the views are unbound, so its callback takes the
        // cancelled path and does not touch views that are no longer bound.
        searchRequest.cancel();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
