/*
 * Shows a paged, endlessly scrolling grid of items from the user's liked brands, for the NEW or
 * SALE list chosen by the fragment's TYPE argument. onCreateView builds the grid, scroll listener
 * and refresh handlers, then asks for page 1. Later pages come from the scroll listener through
 * loadItem, and pull-to-refresh cancels the pending call, clears the adapter and starts again.
 * Every request uses this fragment as its Retrofit callback, so onResponse appends items and ad
 * placeholders to the adapter, or shows the empty view when page 1 has no results. The fields
 * page, progressStub and currentCall are shared between loadItem and the callbacks and describe
 * the latest request.
 */
package jp.daldalor.iqon.fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.BrandSearchActivity;
import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.ItemGridAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeLikeBrandListType;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.AdUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridUseHeaderItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeLikeBrandListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject>, HomeListInterface {

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view) EmptyView emptyView;
    @BindView(R.id.loading) RelativeLayout loading;
    @BindDimen(R.dimen.card_elevation) int cardElevation;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;
    private HomeActivity activity;
    private UserService userService;
    private UserSession userSession;
    private Unbinder unbinder;
    private HomeLikeBrandListType listType;
    private EndlessScrollListener endlessScrollListener;
    private GridUseHeaderItemDecoration itemDecoration;
    private LayoutInflater inflater;
    private ItemGridAdapter adapter;
    /**
     * Last page requested by loadItem; onResponse reads this rather than anything from the call to
     * decide whether an empty result means an empty list.
     */
    private int page;
    /**
     * Placeholder row for the request in flight; finishLoading and onResponse remove whichever
     * stub is stored here when they run.
     */
    private ProgressStub progressStub;
    /**
     * Kept so onRefresh can cancel a request that is still pending before starting over at page 1.
     */
    private Call<JSONObject> currentCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        userService = new RetrofitApiClient.Builder().build().createService(UserService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        activity = (HomeActivity) getActivity();
        // The parent fragment owns the pill tab that the scroll callbacks hide and show, so this
        // fragment must be hosted inside a HomeLikeBrandFragment.
        final HomeLikeBrandFragment fragment = (HomeLikeBrandFragment) getParentFragment();
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.home_item_list, null);
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        if (args != null) {
            // The TYPE argument selects NEW or SALE; later code reads listType without a null
            // check, so the argument must be supplied.
            listType = (HomeLikeBrandListType) args.getSerializable("TYPE");
        }

        HashMap<String, String> attrs = new HashMap<>();
        // The list type, lowercased, is sent as the tab attribute of the page-view log.
        attrs.put("tab", listType.toString().toLowerCase());
        Logger.publishPv("/home/like_brand/", userSession.getUserId(), attrs);

        // The same cell count feeds the adapter, the layout manager and the item decoration so
        // their span counts match.
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter = new ItemGridAdapter(getActivity(), new ArrayList<>(), cellNum, "home");
        adapter.setHomeLikeBrandListType(listType);
        final CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);

        // Paging starts at 1 because page 1 is requested directly below; the listener passes each
        // later page number straight to loadItem.
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int page) {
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

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        itemDecoration = new GridUseHeaderItemDecoration(cellNum, unitMargin, cardElevation);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
        swipeRefreshLayout.setOnRefreshListener(this);

        emptyView.setColorSchemeResources(R.color.iqon);
        emptyView.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
        // The empty view takes the same refresh listener, so pulling on the empty state also runs
        // onRefresh.
        emptyView.setOnRefreshListener(this);

        loading.setVisibility(View.VISIBLE);

        loadItem(1);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first visible position is captured before the layout manager is replaced, so the
        // grid can scroll back to it afterwards.
        int position = endlessScrollListener.getFirstVisibleItem();
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter.setCellNum(cellNum);

        itemDecoration.setSpanCount(cellNum);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        // The scroll listener gets the new manager too; otherwise it would keep reading positions
        // from the discarded one.
        endlessScrollListener.setLayoutManager(layoutManager);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(position);
    }

    private void loadItem(int page) {
        this.page = page;
        // The progress row is appended first and stored, so the response or failure handler can
        // take it out again.
        progressStub = adapter.addProgressBarArea(page);
        switch (listType) {
            case NEW:
                currentCall = userService.listLikeBrandNewItem(userSession.getUserId(), page);
                currentCall.enqueue(this);
                break;
            case SALE:
                currentCall = userService.listLikeBrandSaleItem(userSession.getUserId(), page);
                currentCall.enqueue(this);
                break;
            // Other list types make no request, leaving the progress row and currentCall as they
            // were.
            default:
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        if (response.isSuccessful()) {
            try {
                // The progress row is removed before the count check below, so a count of zero
                // means nothing else is in the list yet.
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
                // A header is added only to an empty NEW list, so it appears once, at position 0,
                // and comes back after a refresh clears the adapter.
                if (adapter.getItemCount() == 0 && listType == HomeLikeBrandListType.NEW) {
                    RelativeLayout headerView = (RelativeLayout) inflater.inflate(R.layout.home_grid_manager_header_view, null);
                    FrameLayout movieAdPlaceholder = (FrameLayout) headerView.findViewById(R.id.movie_ad_placeholder);
                    AdUtil.loadFiveAd(getContext(), movieAdPlaceholder, HomeTab.LIKE_BRAND.getSlotId());
                    itemDecoration.setUseHeader(true);
                    adapter.setHeaderView(headerView);
                    // Add header
                    adapter.add(new HeaderStub());
                }

                JSONObject jsonObject = response.body();

                if (!jsonObject.isNull("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // The position is read before anything is added for this result, so an
                            // ad placeholder takes that slot and the item lands right after it.
                            int position = adapter.getItemCount();
                            boolean shouldShowAd;
                            // NEW lists carry a header at position 0, so they use the header-aware
                            // frequency check; SALE lists have no header and use the plain grid
                            // check.
                            if (listType == HomeLikeBrandListType.NEW) {
                                shouldShowAd = AdFrequency.getInstance().isEnableNativeAd() &&
                                        AdFrequency.getInstance().shouldShowGridAdUsedHeader(position);
                            } else {
                                shouldShowAd = AdFrequency.getInstance().isEnableNativeAd() &&
                                        AdFrequency.getInstance().shouldShowGridAd(position);
                            }

                            if (shouldShowAd) {
                                AdStub adStub = new AdStub();
                                adapter.add(adStub);
                                loadAd(adStub);
                            }
                            Item item = new Item(jsonArray.getJSONObject(i));
                            adapter.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A missing results field shows the empty view only for the first page; on
                    // later pages it just ends the list with nothing added.
                    if (page <= 1) {
                        // The bottom button is hidden while the empty view is shown;
                        // onParentPageSelected hides it again when this page comes back into view.
                        activity.hideBottomButton();
                        emptyView.setHomeTab(true);
                        switch (listType) {
                            case NEW:
                                emptyView.setEmptyImage(R.drawable.home_like_brand_new_no_match);
                                emptyView.setEmptyMessage(R.string.like_brand_new_empty_message);
                                break;
                            case SALE:
                                emptyView.setEmptyImage(R.drawable.home_like_brand_sale_no_match);
                                emptyView.setEmptyMessage(R.string.like_brand_sale_empty_message);
                                break;
                        }
                        emptyView.setButtonText(R.string.like_brand_empty_view_button);
                        emptyView.setOnClickActionButtonListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), BrandSearchActivity.class);
                                startActivity(intent);
                            }
                        });
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // A non-successful HTTP response only clears the loading indicators, leaving the list
            // and empty view as they were.
            finishLoading();
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // A cancelled call comes from onRefresh, which has already started a new request and
        // stored a new progress stub; running finishLoading here would remove that new stub and
        // stop the refresh spinners too early.
        if (!call.isCanceled()) {
            finishLoading();
        }
    }

    private void finishLoading() {
        try {
            // Every indicator is reset unconditionally, so this can be called whichever of the
            // loading views is currently showing.
            adapter.removeProgressBarArea(progressStub);
            if (loading.getVisibility() == View.VISIBLE) {
                loading.setVisibility(View.GONE);
            }
            swipeRefreshLayout.setRefreshing(false);
            emptyView.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadAd(final AdStub adStub) {
        try {
            // The placeholder is already in the adapter; the listener below either replaces it
            // with the loaded unit or removes it.
            Controller adController = new Controller(getActivity());
            OnLoadListener loadListener = new OnLoadListener() {
                @Override
                public void onSucess(Unit unit) {
                    try {
                        // The stub's index is looked up at callback time because rows added or
                        // removed since the request may have shifted its position.
                        adapter.set(adapter.getObjects().indexOf(adStub), unit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEmpty(String message) {
                    try {
                        // An empty or failed ad removes its placeholder so no blank cell is left
                        // in the grid.
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String reason) {
                    try {
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The placement id depends on the list type, so NEW and SALE lists request ads from
            // different placements.
            adController.load(listType.getAdPlacementId(), loadListener, userSession.getUserId());
        } catch (AdException e) {
            e.printStackTrace();
            // If the controller throws before loading starts, no listener callback will come, so
            // the placeholder is removed here.
            adapter.remove(adStub);
        }
    }

    @Override
    public int getMaxVisibleItemPosition() {
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {
        // Keeps the bottom button hidden when the user returns to a page that is showing its empty
        // state.
        if (emptyView.getVisibility() == View.VISIBLE) {
            activity.hideBottomButton();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make a second call harmless once the views are unbound.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onRefresh() {
        // The old call is cancelled first so its late response cannot append stale items to the
        // cleared adapter.
        if (currentCall != null) {
            currentCall.cancel();
        }
        adapter.clear();
        // Resetting the scroll listener lets paging start over together with the cleared adapter.
        endlessScrollListener.onRefresh();

        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }

        // After the clear the adapter is empty, so for the NEW tab the response handler adds the
        // header and ad slot again.
        loadItem(1);
    }
}
