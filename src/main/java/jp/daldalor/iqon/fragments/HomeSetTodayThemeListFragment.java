/*
 * Shows the theme-of-the-day set list as a paginated grid. onCreateView builds the adapter, layout
 * manager, endless scroll listener and refresh control, then requests page 1. Each request adds a
 * progress cell to the adapter and enqueues the call with this fragment as its Retrofit callback,
 * so loadSet, onResponse and onFailure share the progressStub and currentCall fields. The first
 * successful response into an empty adapter adds a theme header. Sets are interleaved with ad
 * placeholders, which loadAd later fills or removes. Pull-to-refresh cancels the pending call,
 * clears the adapter and restarts from page 1.
 */
package jp.daldalor.iqon.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.HashMap;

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
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeSetListType;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.AdUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridUseHeaderItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeSetTodayThemeListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject>, HomeListInterface {

    private Unbinder unbinder;

    private SetGridAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Fixed to THEME_TODAY. It sets the page-view tab attribute, the adapter's list type, the
     * header condition in onResponse and the ad placement id.
     */
    private HomeSetListType listType = HomeSetListType.THEME_TODAY;

    /**
     * Progress cell from the latest loadSet. Each new page overwrites it, so a response removes
     * only the most recently added cell.
     */
    private ProgressStub progressStub;
    /**
     * Latest request, kept so onRefresh can cancel it before reloading.
     */
    private Call<JSONObject> currentCall;

    private UserSession userSession;
    private SetsService service;

    /**
     * Saved in onCreateView because onResponse inflates the header view later, outside any
     * inflater callback.
     */
    private LayoutInflater inflater;
    private GridUseHeaderItemDecoration itemDecoration;
    private HomeSetFragment parentFragment;
    /**
     * Start and end offsets for the refresh spinner, passed to setProgressViewOffset.
     */
    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindDimen(R.dimen.card_elevation) int cardElevation;

    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.loading) RelativeLayout loading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        // Built once per fragment instance and reused for every page load and refresh.
        service = new RetrofitApiClient.Builder().build().createService(SetsService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Final because the scroll listener's callbacks capture it; hosting this fragment in any
        // other activity throws ClassCastException here.
        final HomeActivity activity = (HomeActivity) getActivity();
        parentFragment = (HomeSetFragment)getParentFragment();

        // Inflated without a parent, and the @BindView fields are bound to this root. They stay
        // usable until onDestroyView unbinds them.
        RelativeLayout homeSetList = (RelativeLayout) inflater.inflate(R.layout.home_set_list, null);
        unbinder = ButterKnife.bind(this, homeSetList);

        HashMap<String, String> attrs = new HashMap<>();
        // The page view is logged with the lower-cased list type as its tab attribute.
        attrs.put("tab", listType.toString().toLowerCase());
        Logger.publishPv("/home/sets/", userSession.getUserId(), attrs);

        // One column count is shared by the adapter, layout manager and decoration so their spans
        // agree.
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter = new SetGridAdapter(getActivity(), new ArrayList<>(), cellNum, "home");
        adapter.setHomeSetListType(listType);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);

        // The starting page of 1 matches the initial loadSet(1), and later pages come through
        // onLoadMore. Scrolling up shows, and scrolling down hides, both the activity's bottom
        // button and the parent's pill tab.
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {

            @Override
            public void onLoadMore(int currentPage) {
                loadSet(currentPage);
            }

            @Override
            public void onScrollUp() {
                activity.showBottomButton();
                parentFragment.showPillTab();
            }

            @Override
            public void onScrollDown() {
                activity.hideBottomButton();
                parentFragment.hidePillTab();
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);

        // The decoration is kept in a field because onResponse switches its header mode and
        // onConfigurationChanged updates its span count.
        itemDecoration = new GridUseHeaderItemDecoration(cellNum, unitMargin, cardElevation);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);

        swipeRefreshLayout.setOnRefreshListener(this);

        // The full-screen loading view stays up until the first response or failure hides it.
        loading.setVisibility(View.VISIBLE);

        loadSet(1);
        return homeSetList;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first visible position is read before the layout manager is swapped, so the list can
        // scroll back to it. The adapter, decoration and scroll listener all get the new column
        // count or manager, so spans and pagination match the rebuilt grid.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter.setCellNum(cellNum);
        itemDecoration.setSpanCount(cellNum);

        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        endlessScrollListener.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    private void loadSet(int page) {
        // The stub returned for this page is stored so the callback can remove that progress cell.
        progressStub = adapter.addProgressBarArea(page);
        currentCall = service.listThemeTodaySet(userSession.getUserId(), page);
        currentCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // A non-2xx response is sent to onFailure with a null throwable. The call is not canceled,
        // so onFailure only clears the progress UI.
        if(response.isSuccessful()) {
            try {
                // The progress cell is removed first. On page 1 this leaves the adapter empty, so
                // the header check below sees a count of 0.
                adapter.removeProgressBarArea(progressStub);

                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                JSONObject jsonObject = response.body();

                // The header is added only when nothing has been loaded yet, that is, on the first
                // page after creation or refresh. If "info" or "theme_tag" is missing, the inner
                // catch skips the header and the results are still added.
                if (listType == HomeSetListType.THEME_TODAY && adapter.getItemCount() == 0) {
                    try {
                        JSONObject info = jsonObject.getJSONObject("info");

                        LinearLayout headerView = (LinearLayout) inflater.inflate(R.layout.theme_today_set_header_view, null);
                        FrameLayout movieAdPlaceholder = (FrameLayout) headerView.findViewById(R.id.movie_ad_placeholder);
                        // A video ad is loaded into the header's placeholder using the set tab's
                        // slot id.
                        AdUtil.loadFiveAd(getContext(), movieAdPlaceholder, HomeTab.SET.getSlotId());

                        String themeText = String.format(getString(R.string.set_theme_today_header_text), info.getString("theme_tag"));
                        ((AppCompatTextView) headerView.findViewById(R.id.theme_title)).setText(themeText);

                        // The description view is shown only when the field is present, not JSON
                        // null, and non-empty; otherwise it keeps the layout's visibility.
                        if (!info.isNull("theme_description") && !TextUtils.isEmpty(info.getString("theme_description"))) {
                            AppCompatTextView themeDescription = (AppCompatTextView) headerView.findViewById(R.id.theme_description);
                            themeDescription.setVisibility(View.VISIBLE);
                            themeDescription.setText(info.getString("theme_description"));
                        }

                        // Header mode is set on the decoration before the HeaderStub is added, so
                        // the first cell is spaced as a header.
                        itemDecoration.setUseHeader(true);

                        adapter.setHeaderView(headerView);
                        adapter.add(new HeaderStub());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!jsonObject.isNull("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // The current count is the index the next cell will take. When
                            // AdFrequency accepts that index, an AdStub takes it and the set lands
                            // one position later.
                            int position = adapter.getItemCount();
                            if (AdFrequency.getInstance().isEnableNativeAd() && AdFrequency.getInstance().shouldShowGridAdUsedHeader(position)) {
                                AdStub adStub = new AdStub();
                                adapter.add(adStub);
                                loadAd(adStub);
                            }

                            // Each result is added inside its own try, so one malformed entry is
                            // skipped without dropping the rest of the page.
                            adapter.add(new Set(jsonArray.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // A call canceled by onRefresh returns here. By then loadSet has stored a new
        // progressStub, and cleaning up would remove the new page's progress cell and spinner.
        if (call.isCanceled()) {
            return;
        }
        try {
            adapter.removeProgressBarArea(progressStub);
            loading.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the ad stub, wherever it now is, with a loaded unit. If no ad is returned, loading
     * fails, or the controller throws, the stub is removed so no blank cell stays in the grid.
     */
    private void loadAd(final AdStub adStub) {
        try {
            Controller adController = new Controller(getActivity());
            // The ad is requested with the list type's placement id and the user id. The listener
            // callbacks arrive after the stub has been placed in the adapter.
            adController.load(listType.getAdPlacementId(), new OnLoadListener() {
                @Override
                public void onSucess(Unit unit) {
                    try {
                        // The stub may have moved since the page was added, so the unit replaces
                        // it at its current index.
                        adapter.set(adapter.getObjects().indexOf(adStub), unit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEmpty(String message) {
                    try {
                        // No ad came back, so the placeholder is removed instead of staying as an
                        // empty cell.
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String message) {
                    try {
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, userSession.getUserId());
        } catch (AdException e) {
            // The controller threw synchronously, so the stub is removed right away because no
            // listener callback will come.
            e.printStackTrace();
            adapter.remove(adStub);
        }
    }

    @Override
    public int getMaxVisibleItemPosition() {
        // Delegates to the scroll listener, which tracks the furthest position seen.
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and reset make repeated view teardown harmless.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onRefresh() {
        // Cancelling first keeps a late response from adding the old page onto the cleared list;
        // its onFailure then returns early as canceled.
        if (currentCall != null) {
            currentCall.cancel();
        }
        adapter.clear();
        // The scroll listener is reset together with the cleared adapter before page 1 is
        // requested again.
        endlessScrollListener.onRefresh();
        loadSet(1);
    }
}
