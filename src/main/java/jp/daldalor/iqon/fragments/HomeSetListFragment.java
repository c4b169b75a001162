/*
 * Shows one home-tab grid of sets, paged from the server, for the list type given in the "TYPE"
 * argument (staff recommend, popular or new). onCreateView builds the adapter, a grid layout
 * manager and an endless scroll listener, then requests page 1. The scroll listener requests later
 * pages and hides or shows the activity's bottom button and the parent's pill tab. loadSet saves
 * the request in currentCall and a loading placeholder in progressStub, and onResponse reads both:
 * it removes the placeholder, then appends sets and puts ad stubs between them for loadAd to fill
 * or remove. Pull-to-refresh cancels the pending request, clears the list, re-adds a contest card
 * and loads page 1 again.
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
import jp.daldalor.iqon.adapters.SetGridAdapter;
import jp.daldalor.iqon.api.SetsService;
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
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridUseHeaderItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ホームタブのIQ一覧画面タブ
 */

public class HomeSetListFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject>, HomeListInterface {

    /**
     * Built in onCreate; its user id goes into the page-view log, every list request and every ad
     * load.
     */
    private UserSession userSession;

    /**
     * Assigned in onCreateView. setContestModule reads contests from it and the scroll callbacks
     * call it, so both need onCreateView to have run first.
     */
    private HomeSetFragment parentFragment;
    private SetGridAdapter adapter;
    private GridUseHeaderItemDecoration itemDecoration;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Picks the endpoint in loadSet and the ad placement in loadAd. It keeps this default when the
     * fragment has no arguments.
     */
    private HomeSetListType listType = HomeSetListType.STAFF_RECOMMEND;

    /**
     * Only the newest placeholder is held, so every response or failure removes the placeholder of
     * the most recent loadSet.
     */
    private ProgressStub progressStub;

    private SetsService service;

    /**
     * The latest enqueued request. onRefresh cancels it so an old page is not appended to the
     * cleared list.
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

        service = new RetrofitApiClient.Builder().build().createService(SetsService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both casts require this fragment to be hosted by HomeActivity inside HomeSetFragment,
        // since the scroll callbacks call methods on both.
        final HomeActivity activity = (HomeActivity) getActivity();
        parentFragment = (HomeSetFragment) getParentFragment();

        RelativeLayout homeSetList = (RelativeLayout) inflater.inflate(R.layout.home_set_list, null);
        // Binding must come before any use of loading, recyclerView, swipeRefreshLayout or the
        // dimension fields.
        unbinder = ButterKnife.bind(this, homeSetList);

        Bundle args = getArguments();
        if (args != null) {
            listType = (HomeSetListType) args.getSerializable("TYPE");
        }
        
        HashMap<String, String> attrs = new HashMap<>();
        // The tab attribute is the lower-cased enum name, so POPULAR is logged as "popular".
        attrs.put("tab", listType.toString().toLowerCase());
        Logger.publishPv("/home/sets/", userSession.getUserId(), attrs);

        // This column count is passed to the adapter, the layout manager and the item decoration,
        // so all three agree.
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());

        // The adapter starts empty, so a contest card added by setContestModule takes index 0,
        // ahead of every set.
        adapter = new SetGridAdapter(getActivity(), new ArrayList<>(), cellNum, "home");
        adapter.setHomeSetListType(listType);
        setContestModule();
        final CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        
        // onLoadMore passes the next page number to loadSet. A downward scroll hides the bottom
        // button and pill tab, and an upward scroll shows them again.
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadSet(page);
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
        itemDecoration = new GridUseHeaderItemDecoration(cellNum, unitMargin, cardElevation);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The full-screen loading view is shown only for the first load. Later pages show the
        // adapter's placeholder instead.
        loading.setVisibility(View.VISIBLE);
        loadSet(1);

        return homeSetList;
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // The position is read before the layout manager is replaced, so the list can return to
        // the same item after rotation.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter.setCellNum(cellNum);
        itemDecoration.setSpanCount(cellNum);

        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        // The listener must point at the new manager, or it would keep reading positions from the
        // detached one.
        endlessScrollListener.setLayoutManager(layoutManager);
        
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    private void setContestModule(){
        List<Contest> contests = parentFragment.contests;
        // Null or empty contests add nothing.
        if(contests == null || contests.size() == 0) return;

        // The shuffle reorders the parent's own list in place. With three contests, whichever one
        // lands first is the card that is added.
        Collections.shuffle(contests); // ランダムにする
        adapter.add(contests.get(0));
    }

    private void loadSet(int page) {
        // The placeholder goes after the current items and is kept so the callbacks can remove it.
        progressStub = adapter.addProgressBarArea(page);

        // Each type enqueues its own endpoint with this fragment as the callback. Any other type
        // enqueues no request.
        switch(listType) {
            case STAFF_RECOMMEND:
                (currentCall = service.listStaffRecommendSet(userSession.getUserId(), page)).enqueue(this);
                break;
            case POPULAR:
                (currentCall = service.listPopularSet(userSession.getUserId(), page)).enqueue(this);
                break;
            case NEW:
                (currentCall = service.listNewSet(userSession.getUserId(), page)).enqueue(this);
                break;
            default:
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        if (response.isSuccessful()) {
            try {
                // The placeholder is removed before anything is appended, so new sets follow the
                // earlier items and not the spinner.
                adapter.removeProgressBarArea(progressStub);
                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                JSONObject jsonObject = response.body();

                // A null or missing "results" appends nothing. The spinners are already hidden at
                // this point.
                if (! jsonObject.isNull("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each item has its own try, so one bad entry is logged and skipped while
                        // the rest are still appended.
                        try {
                            // This is the index the next item would take. With 10 items, an ad
                            // stub goes to 10 and the set to 11.
                            int position = adapter.getItemCount();

                            if (AdFrequency.getInstance().isEnableNativeAd() &&
                                    AdFrequency.getInstance().shouldShowGridAd(position)) {
                                AdStub adStub = new AdStub();
                                adapter.add(adStub);
                                // The ad loads asynchronously, so the stub holds its slot until
                                // loadAd replaces or removes it.
                                loadAd(adStub);
                            }

                            adapter.add(new Set(jsonArray.getJSONObject(i)));

                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // A non-success status only clears the spinners and appends nothing.
            hideProgress();
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // After a refresh, progressStub already points to the new request's placeholder. Hiding
        // progress for the cancelled call would remove that placeholder.
        if (call.isCanceled()) return;
        ThrowableExtension.printStackTrace(t);
        hideProgress();
    }

    /**
     * Clears every loading indicator. Any exception from the adapter or views is logged instead of
     * thrown.
     */
    private void hideProgress() {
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
            adController.load(listType.getAdPlacementId(), new OnLoadListener() {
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
        // The farthest position reached comes from the scroll listener's record, for
        // HomeListInterface callers.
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
        // Cancelling first stops the old page from landing after the clear. Its onFailure then
        // returns early because the call is cancelled.
        if (currentCall != null) currentCall.cancel();
        adapter.clear();
        endlessScrollListener.onRefresh();
        // The contest card is re-added before page 1, so it stays at index 0 after a refresh.
        setContestModule();
        loadSet(1);
    }
}
