/*
 * Shows the home tab's theme list as a vertical list, paged from the theme endpoint. The number of
 * cells (3, or 4 on tablets) goes to the adapter and to each request. The scroll listener pages
 * through loadTheme and hides or shows the bottom button and pill tab. onResponse ignores every
 * call except currentCall; otherwise it removes the placeholder, adds one contest card per load
 * cycle, then appends themes with ad stubs that loadAd later fills or removes.
 * loadedContestCardFlag ties the contest card to a cycle, and onCreateView and onRefresh reset it.
 */
package jp.daldalor.iqon.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.HomeSetThemeListAdapter;
import jp.daldalor.iqon.api.ThemeService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeSetListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Contest;
import jp.daldalor.iqon.models.ThemeData;
import jp.daldalor.iqon.ui.EdgeToEdgeItemDecoration;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ホームタブのIQ一覧画面タブ
 */

public class HomeSetThemeListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject>, HomeListInterface {

    private UserSession userSession;

    private HomeSetFragment parentFragment;
    private HomeSetThemeListAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Starts at 3 and becomes 4 on a tablet in onCreateView. Nothing sets it back to 3, and each
     * request sends it with the page number.
     */
    private int cellNum = 3;

    /**
     * Holds the placeholder of the latest loadTheme, which the callbacks remove.
     */
    private ProgressStub progressStub;
    
    /**
     * Stays false until the first successful response of a cycle adds the contest card.
     * onCreateView and onRefresh reset it, so each cycle gets exactly one card at its head.
     */
    private boolean loadedContestCardFlag = false;

    private ThemeService service;

    /**
     * The callbacks compare against this by identity. loadTheme replaces it, so results of an
     * earlier request are dropped.
     */
    private Call<JSONObject> currentCall;

    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;

    @BindDimen(R.dimen.card_elevation) int cardElevation;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = new UserSession(getActivity().getApplicationContext());

        service = new RetrofitApiClient.Builder().build().createService(ThemeService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final HomeActivity activity = (HomeActivity) getActivity();
        parentFragment = (HomeSetFragment) getParentFragment();

        RelativeLayout homeSetThemeList = (RelativeLayout) inflater.inflate(R.layout.home_set_theme_list, null);
        unbinder = ButterKnife.bind(this, homeSetThemeList);

        HashMap<String, String> attrs = new HashMap<>();
        // The tab is fixed to THEME_LIST because this fragment reads no arguments.
        attrs.put("tab", HomeSetListType.THEME_LIST.toString().toLowerCase());
        Logger.publishPv("/home/sets/", userSession.getUserId(), attrs);

        // The tablet check must come before the adapter is built, since the adapter takes cellNum.
        if (Util.isTablet(getActivity().getApplicationContext())) {
            cellNum = 4;
        }

        adapter = new HomeSetThemeListAdapter(getActivity(), new ArrayList<>(), cellNum);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // onLoadMore passes the next page number to loadTheme. The scroll-direction callbacks hide
        // or show the bottom button and pill tab.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadTheme(page);
            }
            @Override
            public void onScrollDown() {
                activity.hideBottomButton();
                parentFragment.hidePillTab();
            }
            @Override
            public void onScrollUp() {
                activity.showBottomButton();
                parentFragment.showPillTab();
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        // Gives each row a spacing of twice the unit margin, plus the card elevation.
        recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin*2, cardElevation));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
        swipeRefreshLayout.setOnRefreshListener(this);

        loading.setVisibility(View.VISIBLE);
        // The reset lets the first response for this view add the contest card.
        loadedContestCardFlag = false;
        loadTheme(1);

        return homeSetThemeList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // The layout manager is linear and is kept. Rows are rebound and the list scrolls back to
        // the item that was first visible.
        adapter.notifyDataSetChanged();
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    private void setContestModule(){
        List<Contest> contests = parentFragment.contests;
        // Null or empty contests add nothing, and the flag is still set afterwards.
        if(contests == null || contests.size() == 0) return;

        // The shuffle reorders the parent's list in place, so the card shown is whichever contest
        // lands first.
        Collections.shuffle(contests); // ランダムにする
        adapter.add(contests.get(0));
    }

    private void loadTheme(int page) {
        progressStub = adapter.addProgressBarArea(page);

        // A new call replaces currentCall, so any response to the previous one is ignored.
        currentCall = service.listTheme(cellNum, page);
        currentCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // After a refresh, a late response from the old request returns here and never touches the
        // cleared list.
        if (call != currentCall) return;
        if (response.isSuccessful()) {
            try {
                adapter.removeProgressBarArea(progressStub);
                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                // コンテストモジュール
                if (!loadedContestCardFlag) {
                    setContestModule();
                    loadedContestCardFlag = true;
                }

                JSONObject jsonObject = response.body();

                // A null or missing "results" appends only the contest card, if one is due.
                if (! jsonObject.isNull("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // This is the index the item would take. An ad stub goes there first,
                            // and loadAd later replaces that stub. With 6 items, the stub is
                            // at 6 and the theme at 7.
                            int position = adapter.getItemCount();

                            if (AdFrequency.getInstance().isEnableNativeAd() &&
                                    AdFrequency.getInstance().shouldShowListAd(position)) {
                                AdStub adStub = new AdStub();
                                adapter.add(adStub);
                                loadAd(adStub);
                            }

                            adapter.add(new ThemeData(jsonArray.getJSONObject(i)));

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // A non-success status only clears the indicators and adds no card.
            hideLoadingViews();
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // Failures of older requests are ignored, so they cannot remove the current placeholder.
        // The throwable is not logged.
        if (call != currentCall) return;
        hideLoadingViews();
    }

    /**
     * Clears every loading indicator. Any exception from the adapter or views is logged instead of
     * thrown.
     */
    private void hideLoadingViews() {
        try {
            adapter.removeProgressBarArea(progressStub);
            loading.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * 広告読み込み及び広告の差し込み
     */
    private void loadAd(final AdStub adStub) {
        try {
            Controller adController = new Controller(getActivity());
            // Uses the THEME_LIST placement, since this fragment has no list type of its own.
            adController.load(HomeSetListType.THEME_LIST.getAdPlacementId(), new OnLoadListener() {
                @Override
                public void onSucess(Unit unit) {
                    try{
                        // Replaces the stub at its current index; a stub cleared by a refresh
                        // throws into the catch.
                        adapter.set(adapter.getObjects().indexOf(adStub), unit);
                    } catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onEmpty(String s) {
                    try{
                        adapter.remove(adStub);
                    } catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onFailed(String s) {
                    try{
                        adapter.remove(adStub);
                    } catch (Exception e){
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }, userSession.getUserId());
        } catch (AdException e){
            ThrowableExtension.printStackTrace(e);
            adapter.remove(adStub);
        }
    }

    @Override
    public int getMaxVisibleItemPosition() {
        // The farthest position reached comes from the scroll listener, for HomeListInterface
        // callers.
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Nulling the unbinder makes a second call skip unbind.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onRefresh() {
        // The pending request is not cancelled. loadTheme replaces currentCall, so the old
        // request's callbacks fail the identity check and change nothing.
        adapter.clear();
        endlessScrollListener.onRefresh();
        // The reset lets the new first page add a fresh contest card at index 0.
        loadedContestCardFlag = false;
        loadTheme(1);
    }
}
