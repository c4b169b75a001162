/*
 * Shows one paged list of asks for the HomeAskListType in its TYPE argument, defaulting to NEW
 * when there are no arguments. onCreateView sets up the RecyclerView, an EndlessScrollListener and
 * pull-to-refresh, then asks for page 1. loadAsk picks the API call for the list type, and this
 * fragment is the Retrofit callback for every request. onResponse appends asks and inserts native
 * ad placeholders where AdFrequency allows; loadAdX later fills each placeholder in place.
 * Scrolling also hides or shows the activity's bottom button and the parent's pill tabs, and a
 * delete event from the bus reloads the whole list while the fragment is resumed.
 */
package jp.daldalor.iqon.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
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

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.AskListAdapter;
import jp.daldalor.iqon.api.AskService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdXStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeAskListType;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.events.AskDeleteEvent;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.AdUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.ui.EdgeToEdgeItemDecoration;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeAskListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject>, HomeListInterface {
    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindDimen(R.dimen.card_elevation) int cardElevation;

    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.empty_view) RelativeLayout emptyView;
    @BindView(R.id.empty_message) AppCompatTextView emptyMessage;
    @BindView(R.id.loading) RelativeLayout loading;
    private Unbinder unbinder;
    private AskListAdapter adapter;
    /**
     * Progress row added for the latest request and removed when that request answers or fails.
     */
    private ProgressStub progressStub;
    /**
     * The latest request, kept so onRefresh can cancel it before reloading.
     */
    private Call<JSONObject> currentCall;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Page of the latest request. onResponse reads it to show the empty message only for the first
     * page.
     */
    private int page;
    private HomeActivity activity;
    private LayoutInflater inflater;

    private AskService service;
    private UserSession userSession;
    private HomeAskListType listType = HomeAskListType.NEW;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());

        RetrofitApiClient client = new RetrofitApiClient.Builder().build();
        service = client.createService(AskService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        activity = (HomeActivity) getActivity();
        // The parent must be a HomeAskFragment, because the scroll callbacks below drive its pill
        // tabs. Any other parent makes this cast throw.
        final HomeAskFragment fragment = (HomeAskFragment) getParentFragment();

        RelativeLayout askList = (RelativeLayout) inflater.inflate(R.layout.home_ask_list, null);
        unbinder = ButterKnife.bind(this, askList);

        Bundle args = getArguments();
        if (args != null) {
            listType = (HomeAskListType) args.getSerializable("TYPE");
        }

        // Logs a page view each time the view is built, tagged with the list type in lower case.
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("tab", listType.toString().toLowerCase());
        Logger.publishPv("/home/ask/", userSession.getUserId(), attrs);

        adapter = new AskListAdapter(getActivity(), new ArrayList<>(), listType, true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // onLoadMore receives the next page number from the listener. The scroll callbacks hide
        // the bottom button and pill tabs on the way down and show them on the way up.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                loadAsk(currentPage);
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
        recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin, cardElevation));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The full-screen spinner covers the first load. onResponse or finishLoading hides it.
        loading.setVisibility(View.VISIBLE);
        loadAsk(1);

        return askList;
    }

    /**
     * Records the page and adds a progress row for it, then starts the request for listType
     * asynchronously; the result arrives in onResponse or onFailure. The tag tabs send their own
     * tab label string as the tag to list.
     */
    private void loadAsk(int page) {
        this.page = page;
        progressStub = adapter.addProgressBarArea(page);

        switch (listType) {
            case NEW:
                (currentCall = service.listAsk(null, userSession.getUserId(), page)).enqueue(this);
                break;
            case POPULAR:
                (currentCall = service.listPopularAsk(userSession.getUserId(), page)).enqueue(this);
                break;
            case FASHION:
                (currentCall = service.listTagAsk(getString(R.string.ask_fashion_tab_label), userSession.getUserId(), page)).enqueue(this);
                break;
            case HAIRDO:
                (currentCall = service.listTagAsk(getString(R.string.ask_hairdo_tab_label), userSession.getUserId(), page)).enqueue(this);
                break;
            case MAKEUP:
                (currentCall = service.listTagAsk(getString(R.string.ask_makeup_tab_label), userSession.getUserId(), page)).enqueue(this);
                break;
            case BEAUTY:
                (currentCall = service.listTagAsk(getString(R.string.ask_beauty_tab_label), userSession.getUserId(), page)).enqueue(this);
                break;
            case RECIPE:
                (currentCall = service.listTagAsk(getString(R.string.ask_recipe_tab_label), userSession.getUserId(), page)).enqueue(this);
                break;
            case LIFESTYLE:
                (currentCall = service.listTagAsk(getString(R.string.ask_lifestyle_tab_label), userSession.getUserId(), page)).enqueue(this);
                break;
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // A non-success status only clears the loading indicators and adds nothing.
        if (!response.isSuccessful()) {
            finishLoading();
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

            // A NEW list gets a header row with a movie ad slot only while the adapter is empty:
            // on the first page after creation, or after onRefresh has cleared it. Later pages
            // find items already present and skip this.
            if (listType == HomeAskListType.NEW && adapter.getItemCount() == 0) {
                RelativeLayout headerView = (RelativeLayout)
                        inflater.inflate(R.layout.home_linear_manager_header_view, null);
                FrameLayout movieAdPlaceholder =
                        (FrameLayout) headerView.findViewById(R.id.movie_ad_placeholder);
                AdUtil.loadFiveAd(getContext(), movieAdPlaceholder, HomeTab.ASK.getSlotId());
                adapter.setHeaderView(headerView);
                adapter.add(new HeaderStub());
            }

            // When the results field is present, each entry becomes an Ask row. When it is missing
            // or JSON null, nothing is added.
            JSONObject jsonObject = response.body();
            if (!jsonObject.isNull("results")) {
                JSONArray jsonArray = jsonObject.getJSONArray("results");

                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        // Taken before the ad stub is added, so it marks the slot the stub
                        // occupies. Example: with 10 items, the stub goes in at index 10, the ask
                        // at 11, and loadAdX later sets index 10.
                        final int position = adapter.getItemCount();
                        // NEW lists begin with a header row, so they use the header-aware
                        // frequency check. Other types use the plain one. Both also require native
                        // ads to be enabled.
                        boolean loadAd =
                                (listType == HomeAskListType.NEW) ?
                                        (AdFrequency.getInstance().isEnableNativeAd() &&
                                                AdFrequency.getInstance().shouldShowListAdUsedHeader(position)) :
                                        (AdFrequency.getInstance().isEnableNativeAd() &&
                                                AdFrequency.getInstance().shouldShowListAd(position));

                        if (loadAd) {
                            adapter.add(new AdXStub());
                            loadAdX(position);
                        }
                        adapter.add(new Ask(jsonArray.getJSONObject(i)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // No results on the first page shows the empty message. On later pages the list
                // simply stops growing.
                if (page <= 1) {
                    emptyView.setVisibility(View.VISIBLE);
                    emptyMessage.setText(getString(R.string.no_ask_message));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one native ad, either app-install or content. Whichever type arrives replaces the
     * adapter item at the position captured when the stub was added. If no ad loads, the stub
     * stays where it is.
     */
    private void loadAdX(final int position) {
        try {
            AdLoader adLoader = new AdLoader.Builder(getActivity().getApplicationContext(), "YOUR_AD_UNIT_ID")
                    .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                        @Override
                        public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                            try {
                                adapter.set(position, nativeAppInstallAd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                        @Override
                        public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                            try {
                                adapter.set(position, nativeContentAd);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                        }
                    })
                    .build();
            adLoader.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // onRefresh cancels the running call before starting a new one. Skipping cancelled calls
        // here keeps them from removing the new request's progress row and spinner state.
        if (!call.isCanceled()) {
            finishLoading();
        }
    }

    /**
     * All three steps share one try, so an exception in one step is printed and the steps after it
     * are skipped.
     */
    private void finishLoading() {
        try {
            adapter.removeProgressBarArea(progressStub);
            loading.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the scroll listener. The parent logs this value as how far the list was seen
     * when the user switches tabs.
     */
    @Override
    public int getMaxVisibleItemPosition() {
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {

    }

    @Override
    public void onPause() {
        // Bus registration is paired with onResume, so delete events are handled only while this
        // list is resumed.
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusHolder.get().register(this);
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
        if (currentCall != null) {
            currentCall.cancel();
        }
        adapter.clear();
        endlessScrollListener.onRefresh();
        loadAsk(1);
    }

    /**
     * Received through the Otto bus. It shows the event's message in the activity's snackbar and
     * then reloads the list.
     */
    @Subscribe
    public void askDeleteEventDispatcher(AskDeleteEvent event) {
        activity.showSnackbar(event.getMessage());
        onRefresh();
    }
}
