/*
 * Shows a paginated grid of items recommended for the signed-in user, with pull-to-refresh and
 * endless scrolling. View creation builds the adapter, layout manager, decoration and scroll
 * listener, then runs a premium check whose callback requests page 1; scrolling requests later
 * pages through loadItem. Retrofit calls back into onResponse(Call, Response), which appends a
 * header, items or the empty view, or into onFailure. Non-premium users get a purchase footer
 * instead of page 2 onward. Refresh cancels the pending call, clears the adapter and repeats the
 * premium check, so isPremium, isFooter, page, progressStub and currentCall are state shared
 * across these callbacks.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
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
import jp.daldalor.iqon.IabSubscriptionActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.ItemGridAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.FooterStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeForYouListType;
import jp.daldalor.iqon.enums.HomeTab;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.AdUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.tasks.CheckPremiumTask;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridUseHeaderItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is itself the refresh listener, the Retrofit callback and the premium-check
 * callback, so each of those paths re-enters its shared fields.
 */
public class HomeForYouListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject>, HomeListInterface, CheckPremiumTask.AsyncTaskCallback {

    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.loading) RelativeLayout loading;
    @BindView(R.id.empty_view) LinearLayout emptyView;
    @BindView(R.id.empty_image) AppCompatImageView emptyImage;
    @BindView(R.id.empty_image_bottom_border) View emptyImageBottomBorder;

    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindDimen(R.dimen.card_elevation) int cardElevation;

    private LayoutInflater inflater;
    private HomeActivity activity;
    private UserService userService;
    private UserSession userSession;
    private ItemGridAdapter adapter;
    /**
     * Placeholder row for the request in flight; only the most recent one is held, and both
     * response paths remove that one.
     */
    private ProgressStub progressStub;
    /**
     * Kept so onRefresh can cancel a page request that is still running before the list is
     * cleared.
     */
    private Call<JSONObject> currentCall;
    private GridUseHeaderItemDecoration itemDecoration;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Set by the premium-check callback before each first-page load, so loadItem already knows it
     * when deciding on the footer.
     */
    private boolean isPremium = false;
    /**
     * True once the purchase footer has been appended; onRefresh resets it together with the
     * adapter contents.
     */
    private boolean isFooter = false;
    /**
     * Last requested page, read by onResponse so the empty view is shown only for a first page
     * without results.
     */
    private int page;
    private float density;
    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Density is read once here and used for the 8dp top margin of the empty image.
        density = Util.getDisplayMetrics(getContext()).density;
        userSession = new UserSession(getActivity().getApplicationContext());
        userService = new RetrofitApiClient.Builder().build().createService(UserService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.inflater = inflater;
        activity = (HomeActivity) getActivity();

        RelativeLayout homeForYouItemList = (RelativeLayout) inflater.inflate(R.layout.home_for_you_item_list, null);

        unbinder = ButterKnife.bind(this, homeForYouItemList);

        HashMap<String, String> attrs = new HashMap<>();
        // A page view is logged on every view creation, with no extra attributes.
        Logger.publishPv("/home/for_you/", userSession.getUserId(), attrs);

        // The cell count must stay the same across the adapter, layout manager and decoration;
        // onConfigurationChanged updates all three together.
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());

        adapter = new ItemGridAdapter(getActivity(), new ArrayList<>(), cellNum, "for_you");
        adapter.setHomeForYouListType(HomeForYouListType.ITEM);
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        // The scroll listener asks for further pages through loadItem and shows or hides the
        // activity's bottom button according to the scroll direction.
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {

            @Override
            public void onLoadMore(int currentPage) {
                loadItem(currentPage);
            }

            @Override
            public void onScrollDown() {
                activity.hideBottomButton();
            }

            @Override
            public void onScrollUp() {
                activity.showBottomButton();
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

        // The full-screen loading overlay stays visible until the first successful response or a
        // failure hides it.
        loading.setVisibility(View.VISIBLE);

        // Loading does not start here: the task reports through onResponse(boolean), which stores
        // isPremium and then requests page 1.
        CheckPremiumTask task = new CheckPremiumTask(userSession, this);
        task.execute();

        return homeForYouItemList;
    }

    @Override
    public void onResponse(boolean isPremium) {
        // This overload is the premium-check result, not the network response; it always restarts
        // from page 1.
        this.isPremium = isPremium;
        loadItem(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        adjustEmptyImage();

        // The first visible position is read before the layout manager is swapped, because the new
        // manager starts at the top; it is restored below.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());

        adapter.setCellNum(cellNum);
        itemDecoration.setSpanCount(cellNum);

        // A new manager is built for the new span count, and the scroll listener is given the same
        // instance so its position tracking follows the grid that is actually shown.
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        endlessScrollListener.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.scrollToPosition(firstVisibleItem);
    }

    private void adjustEmptyImage() {

        // Resizing applies only while the empty view is showing; it runs both on rotation and when
        // the empty view first appears.
        if (emptyView.getVisibility() == View.VISIBLE) {

            // In landscape the image and its border are hidden entirely rather than scaled.
            if (Util.isLandscape(getContext())) {

                emptyImage.setVisibility(View.GONE);
                emptyImageBottomBorder.setVisibility(View.GONE);

            } else {

                emptyImage.setVisibility(View.VISIBLE);
                emptyImageBottomBorder.setVisibility(View.VISIBLE);

                Drawable drawable = emptyImage.getDrawable();

                int height = Util.getDisplayMetrics(getContext()).heightPixels;
                // The image is scaled to three fifths of the screen height with integer division
                // first, e.g. height 1920 gives 1152, so a drawable 576 high gives ratio 2.0 and a
                // width of 400 becomes 800.
                float ratio = (float) (height * 3 / 5) / (float) drawable.getIntrinsicHeight();

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        (int) (drawable.getIntrinsicWidth() * ratio), (int) (drawable.getIntrinsicHeight() * ratio));

                // An 8dp top margin converted to pixels, e.g. 24px at density 3.
                lp.setMargins(0, (int) (8 * density), 0, 0);

                emptyImage.setLayoutParams(lp);
            }
        }
    }

    private void loadItem(int page) {

        // Non-premium users get a purchase footer instead of pages beyond the first
        if (isPremium || isFooter || page < 2) {

            // The page is recorded before the request so the response handler can tell whether it
            // is the first page.
            this.page = page;
            // A progress row is appended to the adapter now and removed by onResponse or
            // onFailure.
            progressStub = adapter.addProgressBarArea(page);

            currentCall = userService.listRecommendedItem(userSession.getUserId(), page);
            currentCall.enqueue(this);

        } else {

            // This branch runs at most once between refreshes, because setting isFooter makes the
            // condition above true for later calls.
            View footerView = inflater.inflate(R.layout.purchase_module_footer_view, null);
            AppCompatButton purchasePremiumButton = (AppCompatButton) footerView.findViewById(R.id.purchase_premium_button);

            purchasePremiumButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subscription screen is started for a result from this fragment, so its
                    // outcome arrives in onActivityResult below.
                    IabSubscriptionActivity.startForResult(HomeForYouListFragment.this,
                            "for_you", false);
                }
            });
            adapter.setFooterView(footerView);
            adapter.add(new FooterStub());

            isFooter = true;
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

        // Only successful HTTP responses change the UI here; other responses leave the progress
        // row and spinners as they are.
        if (response.isSuccessful()) {

            try {

                // The progress row is removed before the item count is checked, so an empty
                // adapter below means no header or items are present yet.
                adapter.removeProgressBarArea(progressStub);

                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }

                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }

                JSONObject jsonObject = response.body();

                // The adapter is empty only on the first response after view creation or refresh,
                // so the header and its ad are added once per list.
                if (adapter.getItemCount() == 0) {

                    LinearLayout headerView = (LinearLayout) inflater.inflate(
                            R.layout.for_you_header_view, null);

                    FrameLayout movieAdPlaceholder = (FrameLayout)
                            headerView.findViewById(R.id.movie_ad_placeholder);
                    AdUtil.loadFiveAd(getContext(), movieAdPlaceholder, HomeTab.FOR_YOU.getSlotId());

                    // The decoration is told a header exists so the header row is spaced
                    // differently from the grid cells.
                    itemDecoration.setUseHeader(true);
                    adapter.setHeaderView(headerView);
                    adapter.add(new HeaderStub());
                }

                // A missing or JSON-null "results" means no data; an empty array simply adds
                // nothing and does not show the empty view.
                if (!jsonObject.isNull("results")) {

                    JSONArray jsonArray = jsonObject.getJSONArray("results");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each entry is parsed on its own, so one malformed item is skipped while
                        // the rest are still added.
                        try {
                            Item item = new Item(jsonArray.getJSONObject(i));
                            adapter.add(item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (page <= 1) {
                    // With nothing to scroll, the bottom button is hidden so it does not sit over
                    // the empty view.
                    activity.hideBottomButton();
                    emptyView.setVisibility(View.VISIBLE);
                    adjustEmptyImage();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {

        t.printStackTrace();

        // After onDestroyView the bound views are null, and a call cancelled by onRefresh also
        // reports here; neither case may touch the UI.
        if (swipeRefreshLayout == null || call.isCanceled()) {
            return;
        }

        // On failure the progress row, the overlay and the refresh spinner are cleared, and a
        // short message is shown.
        adapter.removeProgressBarArea(progressStub);
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        Snackbar.make(swipeRefreshLayout, R.string.failed_fetch_data, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 777 with RESULT_OK triggers a reload, which is delegated to the parent
        // HomeForYouFragment; the cast assumes this fragment is nested inside one.
        if (requestCode == 777 && resultCode == Activity.RESULT_OK) {
            HomeForYouFragment fragment = (HomeForYouFragment) getParentFragment();
            fragment.initFragment();
        }
    }

    @Override
    public int getMaxVisibleItemPosition() {
        // Exposed through HomeListInterface so the parent can read how far the user scrolled.
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {
        // When the tab is reselected while the empty view is showing, the bottom button is hidden
        // again, since scrolling cannot hide it.
        if (emptyView.getVisibility() == View.VISIBLE) {
            activity.hideBottomButton();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding clears the bound views, which is what the null check in onFailure relies on.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onRefresh() {
        // Cancelling makes Retrofit report the old call to onFailure, where isCanceled makes it
        // return without touching the new list.
        if (currentCall != null) {
            currentCall.cancel();
        }
        adapter.clear();
        // The scroll listener is told about the refresh so its paging starts over for the cleared
        // list.
        endlessScrollListener.onRefresh();
        isFooter = false;

        // As on view creation, the premium check comes first and its callback loads page 1.
        CheckPremiumTask task = new CheckPremiumTask(userSession, this);
        task.execute();
    }
}
