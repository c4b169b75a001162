/*
 * Shows a per-category item ranking list inside HomeItemFragment, with native ad rows mixed in.
 * onCreateView logs a page view, sets up the list, swipe refresh and scroll listener, then starts
 * a premium check. The check's callback sets the adapter's premium flag and only then fetches
 * rankings, so rows are never loaded before the flag is known. Each fetched result is appended to
 * the adapter, preceded by an ad placeholder wherever the ad frequency rules pick that position;
 * the placeholder is later swapped for the loaded ad or removed. Pull-to-refresh clears and
 * refetches, and a successful subscription purchase makes the parent rebuild this tab.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.content.Intent;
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

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.IabSubscriptionActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.HomeItemRankingCategoryAdapter;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.enums.HomeItemListType;
import jp.daldalor.iqon.events.RankingCategoryPurchaseEvent;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.ItemRankingCategory;
import jp.daldalor.iqon.tasks.CheckPremiumTask;
import jp.daldalor.iqon.ui.EdgeToEdgeItemDecoration;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeItemRankingCategoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, HomeListInterface, CheckPremiumTask.AsyncTaskCallback{
    private ItemService service;

    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loading) RelativeLayout loading;

    @BindDimen(R.dimen.card_elevation) int cardElevation;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;

    private UserSession userSession;
    private HomeItemRankingCategoryAdapter adapter;
    /**
     * Read from the TYPE argument; it supplies the tab attribute in the page-view log and the ad
     * placement id.
     */
    private HomeItemListType listType;
    /**
     * Kept as a field because configuration changes, refreshes and the parent's impression log all
     * query its scroll state.
     */
    private EndlessScrollListener endlessScrollListener;
    private Unbinder unbinder;

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userSession = new UserSession(getActivity().getApplicationContext());

        service = new RetrofitApiClient.Builder().build().createService(ItemService.class);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Captured as finals for the scroll callbacks below. The casts require this fragment to
        // live in a HomeActivity under a HomeItemFragment.
        final HomeActivity activity = (HomeActivity)getActivity();
        final HomeItemFragment fragment = (HomeItemFragment) getParentFragment();

        RelativeLayout view = (RelativeLayout)inflater.inflate(R.layout.home_item_ranking_category, null);
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        if(args != null){
            listType = (HomeItemListType)args.getSerializable("TYPE");
        }

        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("tab", listType.toString().toLowerCase());
        Logger.publishPv("/home/item/", userSession.getUserId(), attrs);

        // For example, a phone gets 3 cells per row and a tablet 4; the count is handed to the
        // adapter.
        int cellNum = 3;
        if(Util.isTablet(getActivity().getApplicationContext())){
            cellNum = 4;
        }
        adapter = new HomeItemRankingCategoryAdapter(getActivity(), new ArrayList<>(), cellNum);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // The listener is used for direction and position tracking. Scrolling up reveals the
        // activity's bottom button and the parent's pill tabs, and scrolling down hides both.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
            }

            @Override public void onScrollUp() {
                activity.showBottomButton();
                fragment.showPillTab();
            }

            @Override public void onScrollDown() {
                activity.hideBottomButton();
                fragment.hidePillTab();
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin * 2, cardElevation));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        // false keeps the spinner from scaling while it travels between the start and end offsets.
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart, homeListRefreshOffsetEnd);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Stays visible until the first fetch succeeds or fails.
        loading.setVisibility(View.VISIBLE);

        // The ranking fetch waits on this task; onResponse below starts it once the premium status
        // is known.
        CheckPremiumTask task = new CheckPremiumTask(userSession, this);
        task.execute();

        return view;
    }

    /**
     * Setting the flag before loading means rows are bound with the correct premium state on their
     * first pass.
     */
    @Override public void onResponse(boolean isPremium) {
        adapter.setPremium(isPremium);
        loadItemRankingCategory();
    }

    /**
     * Rebinds every row for the new configuration, then scrolls back to the first row that was
     * visible before the change, as tracked by the scroll listener.
     */
    @Override public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adapter.notifyDataSetChanged();
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    private void loadItemRankingCategory(){
        // Results are appended to whatever the adapter already holds; onRefresh clears the adapter
        // first so that a refetch does not duplicate rows.
        service.itemRankingByCategory(userSession.getUserId()).enqueue(new Callback<JSONObject>() {
            @Override public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if(response.isSuccessful()){
                    try{
                        // The indicators are dismissed before the body is parsed, so a parse
                        // failure further down still clears them.
                        if(loading.getVisibility() == View.VISIBLE) loading.setVisibility(View.GONE);
                        if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);

                        JSONObject jsonObject = response.body();

                        // A missing or null results key adds no rows.
                        if(!jsonObject.isNull("results")){
                            JSONArray jsonArray = jsonObject.getJSONArray("results");

                            for(int i=0; i<jsonArray.length(); i++){
                                // The per-row catch skips one malformed entry without dropping the
                                // rows after it.
                                try{
                                    // For example, with 5 rows already in the adapter (ads
                                    // included), position is 5, and AdFrequency decides whether
                                    // slot 5 gets an ad placeholder before the next ranking row.
                                    final int position = adapter.getItemCount();

                                    if(AdFrequency.getInstance().isEnableNativeAd() && AdFrequency.getInstance().shouldShowListAd(position)){
                                        final AdStub adStub = new AdStub();
                                        // The stub is added synchronously to reserve the slot;
                                        // loadAd later finds it by identity rather than by the
                                        // index recorded here.
                                        adapter.add(adStub);

                                        loadAd(adStub);
                                    }

                                    // 配列に挿入
                                    adapter.add(new ItemRankingCategory(jsonArray.getJSONObject(i)));

                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Returns once the view has been destroyed, because the bound views are null after
                // unbind.
                if(unbinder == null) return;
                if(loading.getVisibility() == View.VISIBLE) loading.setVisibility(View.GONE);
                if(swipeRefreshLayout.isRefreshing()) swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void loadAd(final AdStub adStub) {
        try{
            Controller adController = new Controller(getActivity());
            // Each stub gets its own controller and request, and every callback refers back to
            // that exact stub object.
            adController.load(listType.getAdPlacementId(), new OnLoadListener() {
                @Override public void onSucess(Unit unit) {
                    try {
                        // This writes at the stub's current index, since earlier rows may have
                        // been removed since; a stub cleared by a refresh throws into the catch.
                        adapter.set(adapter.getObjects().indexOf(adStub), unit);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // An empty result removes the placeholder so that no blank row stays in the list.
                @Override public void onEmpty(String error) {
                    try {
                        adapter.remove(adStub);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override public void onFailed(String error) {
                    try {
                        // A failed load is handled the same way as an empty one.
                        adapter.remove(adStub);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, userSession.getUserId());

        }catch (AdException e){
            e.printStackTrace();
            // If the controller cannot even start a load, the stub is removed at once.
            adapter.remove(adStub);
        }
    }

    /**
     * Delivered only while registered on the bus, between onResume and onPause. A successful event
     * opens the subscription screen for a result.
     */
    @Subscribe
    public void receivePurchaseEvent(RankingCategoryPurchaseEvent event){
        if(event.isSuccess()){
            IabSubscriptionActivity.startForResult(this, "home_item_ranking", false);
        }
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 777: subscription purchase screen
        if(requestCode == 777 && resultCode == Activity.RESULT_OK){
            HomeItemFragment fragment = (HomeItemFragment) getParentFragment();

            // Asks the parent to replace this fragment with a fresh instance of the same tab. The
            // new instance reruns the premium check and reloads its rows.
            fragment.initFragment(listType);
        }
    }

    @Override
    public int getMaxVisibleItemPosition() {
        // Used by the parent's impression log as the deepest row reached in this list.
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {
    }

    @Override public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so bus events reach this fragment only while it
        // is resumed.
        BusHolder.get().register(this);
    }

    @Override public void onPause() {
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();

        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onRefresh() {
        // Order matters: clear the rows, reset the scroll listener's state, then refetch, because
        // the fetch only appends. The refresh spinner is stopped by the fetch callbacks.
        adapter.clear();
        endlessScrollListener.onRefresh();
        loadItemRankingCategory();
    }
}
