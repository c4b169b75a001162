/*
 * Shows a paged vertical list of friend items for the signed-in user's id, fetched from the user
 * service and appended to a FriendItemListAdapter. onCreateView wires the list, pull-to-refresh
 * and empty view, then requests page 1. The scroll listener requests later pages and toggles the
 * host activity's bottom button and the parent fragment's pill tab. Each request captures
 * loadGeneration and its own progress stub, and onRefresh bumps the generation so responses from
 * before a refresh are ignored. A null results field on the first page switches to an empty view
 * whose button opens a hot-user list.
 */
package jp.daldalor.iqon.fragments;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.HomeActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.UserListActivity;
import jp.daldalor.iqon.adapters.FriendItemListAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeFriendListType;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.interfaces.HomeListInterface;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.FriendItem;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFriendItemListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener, HomeListInterface {

    /**
     * Cast from getActivity in onCreateView; the scroll callbacks and the empty-state branch use
     * it to hide or show the bottom button.
     */
    private HomeActivity activity;

    private UserService service;
    private FriendItemListAdapter adapter;
    /**
     * Holds the stub of the most recent page request; each request also keeps its own copy,
     * because a later page overwrites this field before earlier responses arrive.
     */
    private ProgressStub progressStub;
    /**
     * Request counter: each load captures it, onRefresh increments it, and callbacks whose
     * captured value no longer matches return without touching the list.
     */
    private int loadGeneration;
    private EndlessScrollListener endlessScrollListener;
    private Unbinder unbinder;
    private UserSession userSession;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view) EmptyView emptyView;
    @BindView(R.id.loading) RelativeLayout loading;

    @BindDimen(R.dimen.home_list_refresh_offset_start) int homeListRefreshOffsetStart;
    @BindDimen(R.dimen.home_list_refresh_offset_end) int homeListRefreshOffsetEnd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed before the view exists: onCreateView logs the page view with the user id, and
        // every request sends it.
        userSession = new UserSession(getActivity().getApplicationContext());

        // create user service to get data
        service = new RetrofitApiClient.Builder().build().createService(UserService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = (HomeActivity) getActivity();
        // The parent must be a HomeFriendFragment or this cast throws; its pill tab is hidden and
        // shown by the scroll callbacks.
        final HomeFriendFragment fragment = (HomeFriendFragment) getParentFragment();
        RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.home_friend_item_list,
                                                                null);
        // Binding fills the @BindView and @BindDimen fields, so everything below that touches them
        // must come after this call.
        unbinder = ButterKnife.bind(this, view);


        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("tab", HomeFriendListType.FRIEND_ITEM.toString().toLowerCase());
        Logger.publishPv("/home/follow/", userSession.getUserId(), attrs);
        final float density = getResources().getDisplayMetrics().density;

        // The grid cell count is given to the adapter here and pushed again in
        // onConfigurationChanged.
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter = new FriendItemListAdapter(getActivity(), new ArrayList<>(), cellNum);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        // onLoadMore receives the next page number as the user nears the end; onScrollDown and
        // onScrollUp hide or reveal the bottom button and pill tab together.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadFriendItem(page);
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
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Top spacing in density-independent units: 8 for the first row, 16 for every
                // other row; at density 2.0 that is 16 px and 32 px.
                int i = parent.getChildAdapterPosition(view);
                if (i == 0) {
                    outRect.top = (int) (8 * density);
                } else {
                    outRect.top = (int) (16 * density);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setProgressViewOffset(false, homeListRefreshOffsetStart,
                                                 homeListRefreshOffsetEnd);
        // Both refresh surfaces call onRefresh, so a pull works whether the list or the empty view
        // is showing.
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyView.setColorSchemeResources(R.color.iqon);
        emptyView.setProgressViewOffset(false, homeListRefreshOffsetStart,
                                        homeListRefreshOffsetEnd);
        emptyView.setOnRefreshListener(this);

        // Full-screen overlay for the first load only; hideLoadingIndicators hides it when a
        // response for the current generation arrives.
        loading.setVisibility(View.VISIBLE);
        loadFriendItem(1);

        return view;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The cell count can change with orientation, so the adapter is updated and redrawn, then
        // scrolled back to the first visible item.
        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter.setCellNum(cellNum);
        adapter.notifyDataSetChanged();
        int scrollPos = endlessScrollListener.getFirstVisibleItem();
        recyclerView.scrollToPosition(scrollPos);
    }

    private void loadFriendItem(int page) {
        // The adapter adds a progress row for this page and returns its stub; the response removes
        // exactly that stub.
        progressStub = adapter.addProgressBarArea(page);
        final ProgressStub stub = progressStub;
        final int generation = loadGeneration;
        service.listFriendItem(userSession.getUserId(), page).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> resp) {
                // Drops responses from requests started before the last refresh, so old pages are
                // not appended to the freshly cleared list.
                if (generation != loadGeneration) {
                    return;
                }
                // After onDestroyView the bound views are null, so hiding the indicators may
                // throw; catching it lets the response handling go on.
                try {
                    hideLoadingIndicators(stub);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if (resp.isSuccessful()) {
                    try {
                        JSONObject res = resp.body();
                        // JSONObject.isNull is true for a missing key or a JSON null; both count
                        // as no results.
                        if (!res.isNull("results")) {
                            JSONArray jsonViewItems = res.getJSONArray("results");
                            for (int i = 0; i < jsonViewItems.length(); i++) {
                                // Per-item catch: one malformed entry is skipped and the rest of
                                // the page is still added.
                                try {
                                    adapter.add(new FriendItem(jsonViewItems.getJSONObject(i)));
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
                                emptyView.setEmptyImage(R.drawable.home_friend_item_no_match);
                                emptyView.setEmptyMessage(R.string.friend_item_empty_message);
                                emptyView.setButtonText(R.string.friend_empty_view_button);
                                // The button opens the hot-user list, tagged with the source
                                // string "home_friend_item".
                                emptyView.setOnClickActionButtonListener(
                                        (View view) -> startActivity(
                                                UserListActivity.createIntent(getContext(),
                                                                              UserListType.HOT_USER,
                                                                              "home_friend_item")));
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (swipeRefreshLayout != null) {
                    Snackbar.make(swipeRefreshLayout, R.string.failed_fetch_data, Snackbar.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (generation != loadGeneration) {
                    return;
                }
                try {
                    hideLoadingIndicators(stub);
                    Snackbar.make(swipeRefreshLayout, R.string.failed_fetch_data, Snackbar.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Removes the request's own progress row and clears the overlay and both refresh spinners; the
     * visibility and refreshing checks skip calls that would change nothing.
     */
    private void hideLoadingIndicators(ProgressStub stub) {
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
    }

    @Override
    public int getMaxVisibleItemPosition() {
        return endlessScrollListener.getMaxVisibleItemPosition();
    }

    @Override
    public void onParentPageSelected() {
        // Keeps the bottom button hidden when this page is selected again while the empty view is
        // up, as the empty branch of the response did.
        if (emptyView.getVisibility() == View.VISIBLE) {
            activity.hideBottomButton();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            // ButterKnife's unbind clears the bound view fields; later callbacks then meet nulls,
            // which their try blocks absorb.
            unbinder.unbind();
            unbinder = null;
        }
    }

    /* SwipeRefreshLayout callback */
    @Override
    public void onRefresh() {
        // Order matters: clear the items, bump the generation so in-flight responses are dropped,
        // reset the scroll listener's paging, hide the empty view, then request page 1 again.
        adapter.clear();
        loadGeneration++;
        endlessScrollListener.onRefresh();
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        loadFriendItem(1);
    }
}
