/*
 * Shows a paged grid of sets for the signed-in user's id, fetched from the user service into a
 * SetGridAdapter laid out by a CustomGridLayoutManager. The first response with an empty adapter
 * puts a header row with an ad placeholder at position 0. While each page is appended, native ad
 * stubs are interleaved at positions chosen by AdFrequency and filled asynchronously by loadAd. As
 * in the item list, each request captures loadGeneration and its progress stub, and onRefresh
 * clears the grid and bumps the generation so older callbacks are ignored. Unsuccessful or failed
 * calls end loading through endLoading with a snackbar.
 */
package jp.daldalor.iqon.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.UserListActivity;
import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.SetGridAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeFriendListType;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.AdUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridUseHeaderItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFriendSetListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, HomeListInterface {

    /**
     * Placement passed to Controller.load for the native ad units inserted between sets.
     */
    private static final String AD_PLACEMENT_ID = "149";

    private HomeActivity activity;
    private UserService service;
    private SetGridAdapter adapter;
    private ProgressStub progressStub;
    private int loadGeneration;
    /**
     * Kept so the span count and the header flag can be changed after creation.
     */
    private GridUseHeaderItemDecoration itemDecoration;
    private EndlessScrollListener endlessScrollListener;
    private Unbinder unbinder;
    private UserSession userSession;
    /**
     * Saved so the response callback can inflate the header view after onCreateView has returned.
     */
    private LayoutInflater inflater;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view) EmptyView emptyView;
    @BindView(R.id.loading) RelativeLayout loading;

    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;
    /**
     * cardElevation and unitMargin feed the grid decoration's spacing.
     */
    @BindDimen(R.dimen.card_elevation) int cardElevation;
    @BindDimen(R.dimen.unit_margin) int unitMargin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());

        // create user service to get data
        service = new RetrofitApiClient.Builder().build().createService(UserService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        activity = (HomeActivity) getActivity();
        final HomeFriendFragment fragment = (HomeFriendFragment) getParentFragment();
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.home_friend_set_list,
                                                                null);
        unbinder = ButterKnife.bind(this, view);

        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("tab", HomeFriendListType.FRIEND_SETS.toString().toLowerCase());
        Logger.publishPv("/home/follow/", userSession.getUserId(), attrs);

        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        // "home" is passed through to the adapter, and FRIEND_SETS tells it which friend list it
        // is showing.
        adapter = new SetGridAdapter(getActivity(), new ArrayList<>(), cellNum, "home");
        adapter.setHomeFriendListType(HomeFriendListType.FRIEND_SETS);
        // The layout manager takes the adapter as well as the span count; onConfigurationChanged
        // rebuilds it with both.
        final CustomGridLayoutManager layoutManager =
                new CustomGridLayoutManager(getActivity(), cellNum, adapter);

        // onLoadMore receives the next page number as the user nears the end; the scroll direction
        // toggles the bottom button and pill tab together.
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadSet(page);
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

        // The decoration starts without a header; setUseHeader(true) is applied when the header
        // row is inserted.
        itemDecoration = new GridUseHeaderItemDecoration(cellNum, unitMargin, cardElevation);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart,
                                                 homeListRefreshOffsetEnd);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyView.setColorSchemeResources(R.color.iqon);
        emptyView.setProgressViewOffset(false, homeListRefreshOffsetStart,
                                        homeListRefreshOffsetEnd);
        // Both refresh surfaces call onRefresh, so pulling works on the grid and on the empty
        // view.
        emptyView.setOnRefreshListener(this);

        // Full-screen overlay for the first load; it is cleared in the response or in endLoading.
        loading.setVisibility(View.VISIBLE);
        loadSet(1);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Read before the layout manager is replaced, because afterwards the scroll listener would
        // report from the new, unpositioned manager.
        int scrollPos = endlessScrollListener.getFirstVisibleItem();
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter.setCellNum(cellNum);
        itemDecoration.setSpanCount(cellNum);
        // A new layout manager is built for the new span count, and both the scroll listener and
        // the RecyclerView must get it, or paging would keep reading the old one.
        CustomGridLayoutManager layoutManager =
                new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        endlessScrollListener.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(scrollPos);
    }

    private void loadSet(int page) {
        // The returned stub is captured per request, since the next page overwrites the field
        // before this response arrives.
        progressStub = adapter.addProgressBarArea(page);
        final ProgressStub stub = progressStub;
        final int generation = loadGeneration;
        service.listFriendSet(userSession.getUserId(), page).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> resp) {
                // Ignores callbacks from requests started before the last refresh; their progress
                // rows were already removed by adapter.clear.
                if (generation != loadGeneration) {
                    return;
                }
                if (resp.isSuccessful()) {
                    try {
                        // Runs inside the try because after onDestroyView the bound views are null
                        // and these calls throw.
                        adapter.removeProgressBarArea(stub);
                        if (loading.getVisibility() == View.VISIBLE) {
                            loading.setVisibility(View.GONE);
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        if (emptyView.isRefreshing()) {
                            emptyView.setRefreshing(false);
                        }
                        // With the progress row removed, zero items means nothing has been shown
                        // since creation or the last refresh, so this is the first page's
                        // response.
                        if (adapter.getItemCount() == 0) {
                            RelativeLayout headerView = (RelativeLayout) inflater.inflate(
                                    R.layout.home_grid_manager_header_view,
                                    null);
                            FrameLayout movieAdPlaceholder = (FrameLayout) headerView.findViewById(
                                    R.id.movie_ad_placeholder);
                            // The header placeholder's ad is requested with the friend tab's slot
                            // id.
                            AdUtil.loadFiveAd(getContext(), movieAdPlaceholder,
                                              HomeTab.FRIEND.getSlotId());
                            itemDecoration.setUseHeader(true);
                            adapter.setHeaderView(headerView);
                            // HeaderStub occupies position 0; it is inserted before the results
                            // are checked, so it is present even when the empty view is shown.
                            adapter.add(new HeaderStub());
                        }
                        JSONObject res = resp.body();
                        if (!res.isNull("results")) {
                            JSONArray jsonViewItems =
                                    res.getJSONArray("results");
                            for (int i = 0; i < jsonViewItems.length(); i++) {
                                try {
                                    // Taken before adding, so it counts the header and earlier ad
                                    // stubs; for example, after the header and four sets it is 5,
                                    // and the ad check is made for index 5.
                                    final int position = adapter.getItemCount();
                                    if (AdFrequency.getInstance()
                                                   .isEnableNativeAd()
                                            && AdFrequency.getInstance()
                                                          .shouldShowGridAdUsedHeader(
                                                                  position)) {
                                        // The stub is added first so the slot stays in the grid
                                        // while the ad loads; loadAd later replaces it or removes
                                        // it.
                                        AdStub adStub = new AdStub();
                                        adapter.add(adStub);
                                        loadAd(adStub);
                                    }
                                    // Per-item catch: a malformed set is skipped and the rest of
                                    // the page is still added, while an ad stub already added for
                                    // that position stays.
                                    adapter.add(new Set(jsonViewItems.getJSONObject(i)));
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        } else {
                            // Only an empty first page shows the empty view; an empty later page
                            // just adds nothing.
                            if (page <= 1) {
                                activity.hideBottomButton();
                                emptyView.setHomeTab(true);
                                emptyView.setEmptyImage(R.drawable.home_friend_sets_no_match);
                                emptyView.setEmptyMessage(R.string.friend_sets_empty_message);
                                emptyView.setButtonText(R.string.friend_empty_view_button);
                                // The button opens the hot-user list, tagged with the source
                                // string "home_friend_set".
                                emptyView.setOnClickActionButtonListener(
                                        (View view) -> startActivity(
                                                UserListActivity.createIntent(getContext(),
                                                                              UserListType.HOT_USER,
                                                                              "home_friend_set")));
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    // A non-success status also goes through endLoading, which shows the failure
                    // snackbar.
                    try {
                        endLoading(stub);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (generation != loadGeneration) {
                    return;
                }
                try {
                    endLoading(stub);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Shared end of loading for non-success and failed calls: removes this request's progress row,
     * clears the overlay and both spinners, then reports the failure; callers catch exceptions
     * thrown by views already unbound.
     */
    private void endLoading(ProgressStub stub) {
        adapter.removeProgressBarArea(stub);
        if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        if (emptyView.isRefreshing()) {
            emptyView.setRefreshing(false);
        }
        Snackbar.make(swipeRefreshLayout, R.string.failed_fetch_data, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Fills a previously inserted ad stub asynchronously. On success the stub, wherever it now
     * is, is replaced by the loaded unit. On empty or failed results the stub itself is removed.
     */
    private void loadAd(final AdStub adStub) {
        try {
            // A new controller and listener are created for each ad stub, so every stub is settled
            // by its own callback.
            final Controller adController = new Controller(getActivity());
            adController.load(AD_PLACEMENT_ID, new OnLoadListener() {
                @Override
                public void onSucess(Unit unit) {
                    try {
                        // The index is looked up when the callback runs, because items added or
                        // removed since insertion may have moved the stub.
                        adapter.set(adapter.getObjects().indexOf(adStub), unit);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onEmpty(String s) {
                    try {
                        adapter.remove(adStub);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String errMsg) {
                    try {
                        adapter.remove(adStub);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, userSession.getUserId());
        } catch (AdException e) {
            e.printStackTrace();
            // If setting up the load throws, no listener callback follows, so the stub is removed
            // right away to leave no empty slot.
            adapter.remove(adStub);
        }
    }

    @Override
    public int getMaxVisibleItemPosition() {
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {
        // Keeps the bottom button hidden when this page is selected again while the empty view
        // shows.
        if (emptyView.getVisibility() == View.VISIBLE) {
            activity.hideBottomButton();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // ButterKnife's unbind clears the bound view fields; later callbacks then meet nulls
            // inside their try blocks.
            unbinder.unbind();
            unbinder = null;
        }
    }

    /* SwipeRefreshLayout callback */
    @Override
    public void onRefresh() {
        // Clear first, then bump the generation so in-flight responses are dropped, reset paging
        // in the scroll listener, hide the empty view and request page 1; the header is added
        // again because the cleared adapter is empty.
        adapter.clear();
        loadGeneration++;
        endlessScrollListener.onRefresh();
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        loadSet(1);
    }
}
