/*
 * Shows the "popular" item grid for the home like-brand tab, one page at a time, with ads placed
 * between items and a purchase footer for users who are not premium. The view is built first, and
 * a premium check then starts page 1 through onResponse(boolean). Later pages come from the
 * endless scroll listener through loadItem, which either queues a request with this fragment as
 * the Retrofit callback or, for non-premium users past page 1, adds the footer once. The callbacks
 * share page, progressStub and currentCall. onRefresh clears the adapter, resets that state and
 * starts again at page 1.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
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

import jp.daldalor.iqon.BrandSearchActivity;
import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.IabSubscriptionActivity;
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
import jp.daldalor.iqon.data.FooterStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeLikeBrandListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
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

/**
 * 「ホーム」→「好きなブランド」→「人気」 のリスト
 */
public class HomeLikeBrandPopularListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener,
        Callback<JSONObject>,
        HomeListInterface, CheckPremiumTask.AsyncTaskCallback{

    private UserSession userSession;
    private UserService userService;
    private ItemGridAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    private Unbinder unbinder;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view) EmptyView emptyView;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.loading) RelativeLayout loading;
    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;
    @BindDimen(R.dimen.card_elevation) int cardElevation;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    private HomeActivity activity;
    /**
     * Last page requested through the API. onResponse reads it to decide whether an empty result
     * shows the empty view.
     */
    private int page;
    /**
     * Progress row added for the request in flight. Both response callbacks remove it.
     */
    private ProgressStub progressStub;
    /**
     * Most recent request. onRefresh cancels it before starting a new load.
     */
    private Call<JSONObject> currentCall;
    private HomeLikeBrandListType listType;
    private GridUseHeaderItemDecoration itemDecoration;
    private LayoutInflater inflater;
    /**
     * Stays false until CheckPremiumTask reports, and loading only starts after that report, so
     * the page gate in loadItem always sees the checked value.
     */
    private boolean isPremium = false;
    /**
     * Set once the purchase footer has been appended, so further scroll-triggered loads do not add
     * a second one. onRefresh clears it because adapter.clear() drops the footer.
     */
    private boolean isFooter = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userSession = new UserSession(getActivity().getApplicationContext());
        // One service instance is reused for every page request this fragment makes.
        userService = new RetrofitApiClient.Builder().build().createService(UserService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept so loadItem can inflate the purchase footer long after this method returns.
        this.inflater = inflater;
        // The activity must be a HomeActivity and the parent a HomeLikeBrandFragment, because the
        // scroll callbacks below hide and show their bottom button and pill tab.
        activity = (HomeActivity)getActivity();
        final HomeLikeBrandFragment fragment = (HomeLikeBrandFragment)getParentFragment();

        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.home_item_list, null);
        unbinder = ButterKnife.bind(this, view);

        listType = HomeLikeBrandListType.POPULAR;

        // pv ログ
        HashMap<String,String> attrs = new HashMap<>();
        attrs.put("tab", listType.toString().toLowerCase());
        Logger.publishPv("/home/like_brand/", userSession.getUserId(), attrs);

        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter = new ItemGridAdapter(getActivity(), new ArrayList<>(), cellNum, "home");
        adapter.setHomeLikeBrandListType(listType);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        // Scrolling near the end calls onLoadMore with the next page number, which goes through
        // loadItem and so is subject to the premium gate.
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
        emptyView.setOnRefreshListener(this);

        // The full-screen loading view stays up until the first response or failure hides it.
        loading.setVisibility(View.VISIBLE);
        // プレミアムユーザーかのチェックをする
        CheckPremiumTask task = new CheckPremiumTask(userSession, this);
        task.execute();

        return view;
    }

    @Override
    public void onResponse(boolean isPremium) {
        this.isPremium = isPremium;
        // プレミアムユーザーかの判断がついたら読み込みを開始
        loadItem(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reads the position before the layout manager is replaced, so the list can scroll back to
        // it afterwards.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        // After rotation, the cell count is recomputed and passed to the adapter, the decoration
        // and a new layout manager, keeping span counts consistent. The scroll listener receives
        // the same manager so its position tracking follows the new grid.
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter.setCellNum(cellNum);
        itemDecoration.setSpanCount(cellNum);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        endlessScrollListener.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    /**
     * アイテム取得用のAPIを呼び出し、アイテムリストを取得する
     */
    private void loadItem(int page) {
        // 2ページ目以降でプレミアムユーザーでない場合
        if (!isPremium && page >= 2) {
            if (!isFooter) {
                // 購読ボタン表示を追加
                View footerView = inflater.inflate(R.layout.purchase_module_footer_view, null);
                AppCompatButton purchasePremiumButton = (AppCompatButton)footerView.findViewById(R.id.purchase_premium_button);
                purchasePremiumButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Subscription results return to onActivityResult, where request code 777
                        // with RESULT_OK reloads the list.
                        IabSubscriptionActivity.startForResult(HomeLikeBrandPopularListFragment.this, "like_brand_popular", false);
                    }
                });
                adapter.setFooterView(footerView);
                adapter.add(new FooterStub());
                isFooter = true;
            }
        } else {
            // Stored before the call so onResponse knows which page the results belong to.
            this.page = page;
            progressStub = adapter.addProgressBarArea(page);
            adapter.setRankingList(true);
            currentCall = userService.listLikeBrandPopularItem(userSession.getUserId(), page);
            // This fragment is the callback, so the result arrives in onResponse(Call, Response)
            // or onFailure.
            currentCall.enqueue(this);
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        if (response.isSuccessful()) {
            try {
                // Every success path first clears the progress row and any refresh indicators,
                // even when the body is empty.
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

                final JSONObject jsonObject = response.body();
                // A missing or null "results" field counts as an empty result. An empty array adds
                // nothing and shows no empty view.
                if (!jsonObject.isNull("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            // The current count becomes this slot's index. An ad stub takes that
                            // index and the item follows it; loadAd later replaces the stub wherever
                            // it then is.
                            final int position = adapter.getItemCount();
                            if (AdFrequency.getInstance().isEnableNativeAd() && AdFrequency.getInstance().shouldShowGridAd(position)) {
                                // ダミーの広告スタブを追加しておく
                                AdStub adStub = new AdStub();
                                adapter.add(adStub);
                                // 広告を読み込む
                                loadAd(adStub);
                            }
                            Item item = new Item(jsonArray.getJSONObject(i));
                            adapter.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The empty view is shown only for the first page. An empty later page leaves
                    // the existing items as they are.
                    if (page <= 1) {
                        activity.hideBottomButton();
                        emptyView.setHomeTab(true);
                        emptyView.setEmptyImage(R.drawable.home_like_brand_popular_no_match);
                        emptyView.setEmptyMessage(R.string.like_brand_popular_empty_message);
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
            // Non-2xx responses take the same cleanup path as network failures, with a null
            // throwable.
            onFailure(call, null);
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // onRefresh cancels the old call and then assigns a new progressStub, so cleanup here for
        // a cancelled call would remove the new request's progress row.
        if (call.isCanceled()) {
            return;
        }
        try {
            adapter.removeProgressBarArea(progressStub);
            loading.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            emptyView.setRefreshing(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 777 with RESULT_OK is the result this fragment acts on. The parent rebuilds the POPULAR
        // list so the new premium state is checked again from scratch.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            // プレミアムユーザーの状態が変わっているので、リスト画面をリロードする
            HomeLikeBrandFragment fragment = (HomeLikeBrandFragment) getParentFragment();
            fragment.initFragment(HomeLikeBrandListType.POPULAR);
        }
    }

    /**
     * 広告を読み込む
     */
    private void loadAd(final AdStub adStub) {
        try {
            Controller controller = new Controller(getActivity());
            OnLoadListener listener = new OnLoadListener() {
                @Override
                public void onSucess(Unit unit) {
                    try {
                        // Replaces the stub at its current index.
                        adapter.set(adapter.getObjects().indexOf(adStub), unit);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onEmpty(String errorMessage) {
                    try {
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(String errorMessage) {
                    try {
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // The placement comes from listType, which is always POPULAR here.
            controller.load(listType.getAdPlacementId(), listener, userSession.getUserId());
        } catch (AdException e) {
            e.printStackTrace();
            // If the controller cannot start, the stub is removed at once, the same as a failed
            // load.
            adapter.remove(adStub);
        }
    }

    @Override
    public int getMaxVisibleItemPosition() {
        // Delegates to the scroll listener, which tracks the furthest position reached.
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {
        // Keeps the bottom button hidden when returning to a page that shows the empty view,
        // matching the hide done when that view was first shown.
        if (emptyView.getVisibility() == View.VISIBLE) {
            activity.hideBottomButton();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // Unbind clears the bound views. Nulling the unbinder stops a second onDestroyView
            // from unbinding again.
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onRefresh() {
        // Cancellation makes the old call's onFailure return early, so its late result cannot
        // touch the reset list.
        if (currentCall != null) {
            currentCall.cancel();
        }
        adapter.clear();
        // Resets the scroll listener's page tracking so the next scroll-triggered load counts from
        // the start.
        endlessScrollListener.onRefresh();
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        isFooter = false;
        loadItem(1);
    }

}
