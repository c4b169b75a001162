/*
 * Shows the home ranking item grid. It first checks premium status in the background, then pages
 * ranking items from the item API into an ItemGridAdapter. On the first filled response it inserts
 * a header holding a video ad, and it adds native ad placeholders at positions chosen by
 * AdFrequency. Non-premium users get only page 1; any later page request instead appends one
 * purchase footer that opens the subscription screen. Pull-to-refresh on the list or on the empty
 * view cancels the pending request, clears the grid and starts again from page 1, and the grid
 * re-spans its columns on configuration changes.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.IabSubscriptionActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.ItemGridAdapter;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.FooterStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeItemListType;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.AdUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.tasks.CheckPremiumTask;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridUseHeaderItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeItemRankingListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject>, HomeListInterface, CheckPremiumTask.AsyncTaskCallback {
    private ItemService itemService;
    private ItemGridAdapter adapter;
    private HomeItemListType listType;
    private UserSession userSession;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view) EmptyView emptyView;
    @BindView(R.id.loading) RelativeLayout loading;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindDimen(R.dimen.card_elevation) int cardElevation;
    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;
    private EndlessScrollListener endlessScrollListener;
    private GridUseHeaderItemDecoration itemDecoration;
    private ProgressStub progressStub;
    /**
     * Request in flight; kept so a refresh can cancel it before starting page 1 again.
     */
    private Call<JSONObject> currentCall;
    private HomeActivity activity;
    private LayoutInflater inflater;
    /**
     * Page number of the latest request; onResponse uses it so that only page 1 results get ranks.
     */
    private int page;
    /**
     * Set by the CheckPremiumTask callback; while false, loadItem fetches nothing past page 1.
     */
    private boolean isPremium = false;
    private Unbinder unbinder;
    /**
     * Stops the purchase footer from being added twice when the endless scroll asks for later
     * pages again; it is cleared on refresh because the adapter is emptied then.
     */
    private boolean isFooter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        itemService = new RetrofitApiClient.Builder().build().createService(ItemService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        activity = (HomeActivity) getActivity();
        // Captured here for the scroll callbacks, which hide or show the parent's pill tabs
        // together with the activity's bottom button.
        HomeItemFragment fragment = (HomeItemFragment) getParentFragment();

        RelativeLayout homeItemList = (RelativeLayout) inflater.inflate(R.layout.home_item_list, null);
        unbinder = ButterKnife.bind(this, homeItemList);
        Bundle args = getArguments();
        if (args != null) {
            // The TYPE argument decides the PV tab attribute, the adapter's list type and, in
            // loadAd, the ad placement id.
            listType = (HomeItemListType) args.getSerializable("TYPE");
        }

        // PVの発火
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("tab", listType.toString().toLowerCase());
        Logger.publishPv("/home/item/", userSession.getUserId(), attrs);

        // gridの初設定
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        // The column count comes from the device; onConfigurationChanged recomputes it and pushes
        // it to this adapter, the decoration and a new layout manager.
        adapter = new ItemGridAdapter(getActivity(), new ArrayList<>(), cellNum, "home");
        adapter.setHomeItemListType(listType);
        CustomGridLayoutManager mLayoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);

        endlessScrollListener = new EndlessScrollListener(1, mLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Fired by the scroll listener when more rows are needed; loadItem then either
                // fetches the page or shows the purchase footer.
                loadItem(page);
            }

            @Override
            public void onScrollDown() {
                activity.hideBottomButton();
                fragment.hidePillTab();
            }

            @Override
            public void onScrollUp() {
                activity.showBottomButton();
                fragment.showPillTab();
            }
        };

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        itemDecoration = new GridUseHeaderItemDecoration(cellNum, unitMargin, cardElevation);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyView.setColorSchemeResources(R.color.iqon);
        emptyView.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
        emptyView.setOnRefreshListener(this);

        // The full-screen loading view stays up until the first successful response or a failure,
        // and no fetch starts until the premium check calls back.
        loading.setVisibility(View.VISIBLE);
        CheckPremiumTask task = new CheckPremiumTask(userSession, this);
        task.execute();

        return homeItemList;
    }

    @Override
    public void onResponse(boolean isPremium) { //CheckPremium
        // This onResponse overload is the CheckPremiumTask callback, separate from the Retrofit
        // one below. The flag is stored before loadItem(1), so later pages are already allowed or
        // blocked when scrolling starts.
        this.isPremium = isPremium;
        loadItem(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Read before the layout manager is swapped, so the same item can be scrolled back into
        // view afterwards.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter.setCellNum(cellNum);
        itemDecoration.setSpanCount(cellNum);

        // A new manager is built instead of changing the old one, and the scroll listener is
        // pointed at it so paging keeps tracking the visible range.
        CustomGridLayoutManager mLayoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        endlessScrollListener.setLayoutManager(mLayoutManager);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }
    private void loadItem(int page) {
        // Page 1 is always fetched. For example, a free user who scrolls to page 2 reaches the
        // else branch and sees the footer instead of more items.
        if (isPremium || page < 2) {
            this.page = page;
            // The returned stub is the one removed on response or failure; only the latest stub is
            // tracked.
            progressStub = adapter.addProgressBarArea(page);
            adapter.setRankingList(true);
            currentCall = itemService.listRankingItem(userSession.getUserId(), page);
            currentCall.enqueue(this);
        } else {
            if (!isFooter) {
                View footerView = inflater.inflate(R.layout.purchase_module_footer_view, null);
                AppCompatButton purchasePremiumButton = (AppCompatButton) footerView.findViewById(R.id.purchase_premium_button);
                purchasePremiumButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Started for a result, so onActivityResult in this fragment receives the
                        // outcome.
                        IabSubscriptionActivity.startForResult(HomeItemRankingListFragment.this, "home_popular_item", false);
                    }
                });
                adapter.setFooterView(footerView);
                // The stub only reserves an adapter position for the footer view set just above.
                adapter.add(new FooterStub());
                isFooter = true;
            }
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        if (response.isSuccessful()) {
            JSONObject jsonObject;
            try {
                // Removed before the empty check below, so on a fresh list only real content is
                // counted.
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

                // A count of zero means this is the first response after creation or refresh. The
                // header with its video ad is then added once, ahead of all items, and the
                // decoration is told that a header exists.
                if (adapter.getItemCount() == 0) {
                    RelativeLayout headerView = (RelativeLayout) inflater.inflate(R.layout.home_grid_manager_header_view, null);
                    FrameLayout movieAdPlaceholder = (FrameLayout) headerView.findViewById(R.id.movie_ad_placeholder);
                    AdUtil.loadFiveAd(getContext(), movieAdPlaceholder, HomeTab.ITEM.getSlotId());
                    itemDecoration.setUseHeader(true);
                    adapter.setHeaderView(headerView);
                    adapter.add(new HeaderStub());
                }

                jsonObject = response.body();
                // A null or missing results field leaves the list showing only the header.
                if (!jsonObject.isNull("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int x = 0; x < jsonArray.length(); x++) {
                        // Each result has its own try, so a bad entry is skipped without dropping
                        // the rest.
                        try {
                            // The ad check uses the index the next element would take. When it
                            // passes, an AdStub takes that slot and the item lands right after it.
                            final int position = adapter.getItemCount();
                            if (AdFrequency.getInstance().isEnableNativeAd() && AdFrequency.getInstance().shouldShowGridAdUsedHeader(position)) {
                                final AdStub adStub = new AdStub();
                                adapter.add(adStub);
                                loadAd(adStub);
                            }

                            Item item = new Item(jsonArray.getJSONObject(x));
                            // Ranks come from the index within the response, not the adapter
                            // position, so inserted ads don't shift them: the third result gets
                            // rank 3.
                            if (page == 1) { // 初回の読み込みのみ
                                item.setRank(x + 1);
                            }
                            adapter.add(item);
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // An HTTP error status goes through the same cleanup and error snackbar as a network
            // failure.
            clearLoadingState();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 777 with RESULT_OK makes the parent HomeItemFragment initialise the
            // RANKING list again.
            case 777:
                if (resultCode == Activity.RESULT_OK) {
                    HomeItemFragment fragment = (HomeItemFragment) getParentFragment();
                    fragment.initFragment(HomeItemListType.RANKING);
                }
                break;
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // onRefresh cancels the old call. Returning here keeps that cancellation from showing an
        // error or hiding the loading state of the new request.
        if (call.isCanceled()) {
            return;
        }
        clearLoadingState();
    }

    private void clearLoadingState() {
        // After onDestroyView the bound views are gone, so a late failure callback does nothing.
        if (unbinder == null) {
            return;
        }
        adapter.removeProgressBarArea(progressStub);
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        emptyView.setRefreshing(false);
        Snackbar.make(swipeRefreshLayout, R.string.failed_fetch_data, Snackbar.LENGTH_SHORT).show();
    }

    private void loadAd(final AdStub adStub) {
        try {
            Controller adController = new Controller(getActivity());
            // The placement comes from the list type. The stub already sits in the adapter, so
            // each outcome either fills it or removes it.
            adController.load(listType.getAdPlacementId(), new OnLoadListener() {
                @Override
                public void onSucess(Unit unit) {
                    try {
                        // This replaces the placeholder at its current index.
                        adapter.set(adapter.getObjects().indexOf(adStub), unit);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onEmpty(String s) {
                    // With no ad to show, the placeholder is dropped so no blank cell stays in the
                    // grid.
                    try {
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onFailed(String s) {
                    // A failed load removes the placeholder the same way as an empty result.
                    try {
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, userSession.getUserId());
        } catch (AdException e) {
            ThrowableExtension.printStackTrace(e);
            // If the controller throws before loading starts, no listener call will follow, so the
            // stub is removed here.
            adapter.remove(adStub);
        }
    }

    @Override
    public int getMaxVisibleItemPosition() {
        // Parent fragments read this through HomeListInterface, for example as the position
        // attribute of an impression log.
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {
        // 空表示中はボタンを隠す
        if (emptyView.getVisibility() == View.VISIBLE) {
            activity.hideBottomButton();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Nulling the unbinder is what clearLoadingState checks to tell that the views are
            // gone.
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onRefresh() {
        // Cancelling first matters: the old call can no longer add its items to the cleared list,
        // and onFailure ignores it because it is cancelled.
        if (currentCall != null) {
            currentCall.cancel();
        }
        adapter.clear();
        // Resets the scroll listener's paging so endless loading starts again from the beginning.
        endlessScrollListener.onRefresh();
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        // Cleared along with the adapter, so a non-premium user sees the footer again after
        // scrolling past page 1.
        isFooter = false;
        loadItem(1);
    }
}
