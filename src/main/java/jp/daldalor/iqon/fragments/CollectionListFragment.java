/*
 * Shows a user's collections as a paged grid with a create header and create cards. Non-premium
 * users see at most five collections per page and a purchase footer. Loading first checks premium
 * status, then fetches page 1; the endless scroll listener asks for later pages, and onResponse
 * fills the adapter from each reply. Swipe refresh, Rx bus events about collection changes, and an
 * OK activity result all go through resetState and buildCollectionList to start over. Creating a
 * collection opens CollectionCreateDialogFragment, or the subscription screen once a non-premium
 * user has five.
 */
package jp.daldalor.iqon.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

import jp.daldalor.iqon.IabSubscriptionActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.CollectionGridAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.CreateCollectionStub;
import jp.daldalor.iqon.data.FooterStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.events.CollectionCreateEvent;
import jp.daldalor.iqon.events.CollectionDeleteEvent;
import jp.daldalor.iqon.events.CollectionDeleteItemEvent;
import jp.daldalor.iqon.events.CollectionSelectDialogDismissEvent;
import jp.daldalor.iqon.events.CollectionUpdateEvent;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.tasks.CheckPremiumTask;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridUseHeaderItemDecoration;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, Callback<CollectionResponse>, CollectionGridAdapter.OnClickCreateNewCollection {

    @BindDimen(R.dimen.card_elevation)
    int cardElevation;
    @BindDimen(R.dimen.unit_margin)
    int unitMargin;
    @BindView(R.id.collection_create_button)
    Button collectionCreateButton;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.empty_view)
    LinearLayout emptyView;

    private EndlessScrollListener endlessScrollListener;
    private CollectionGridAdapter adapter;
    private ProgressStub progressStub;
    /**
     * The latest list request, kept so resetState can cancel it; cancelled calls end in onFailure,
     * which then returns early.
     */
    private Call<CollectionResponse> currentCall;
    /**
     * Page of the latest request; onResponse shows the empty view only when a page at or below 1
     * returns no results.
     */
    private int page;
    private String userId;
    private UserService service;
    private Unbinder unbinder;
    private LayoutInflater inflater;
    private UserSession userSession;
    private CompositeDisposable compositeDisposable;
    /**
     * Total collection count from the first response after a reset; -1 means not yet known. Delete
     * events lower it in place, and createNewCollection compares it with five.
     */
    private int collectionNum = -1;
    private boolean isPremium = false;
    /**
     * Set once the purchase footer is added, so later pages add no second footer until resetState
     * clears it.
     */
    private boolean isFooter = false;

    private Handler handler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RetrofitApiClient apiClient = new RetrofitApiClient.Builder().withGson().build();
        service = apiClient.createService(UserService.class);
        userSession = new UserSession(getActivity().getApplicationContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.collection_list_layout, null);
        unbinder = ButterKnife.bind(this, v);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments userId stays null and is passed to the list request as null.
            userId = args.getString("USER_ID");
        }

        int cellNum = Util.getGridCellCount(getActivity().getApplicationContext());
        adapter = new CollectionGridAdapter(getActivity(), new ArrayList<>(), cellNum, "user_detail_collection_list");
        adapter.hideUserInfo();
        adapter.setOnClickCreateNewCollectionListener(this);
        // The layout manager is given the adapter, and the scroll listener pages through this
        // manager; onConfigurationChanged replaces both together.
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        endlessScrollListener = new EndlessScrollListener(1, gridLayoutManager) {
            @Override
            public void onLoadMore(int page) {
                // Only later pages come from here; page 1 is requested by buildCollectionList.
                loadCollectionList(page);
            }

            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }
        };

        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        GridUseHeaderItemDecoration itemDecoration = new GridUseHeaderItemDecoration(cellNum, unitMargin, cardElevation);
        itemDecoration.setUseHeader(true);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);
        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The full loading view is shown for the first load and for reload; swipe refresh uses its
        // own indicator instead.
        loading.setVisibility(View.VISIBLE);
        buildCollectionList();

        compositeDisposable = new CompositeDisposable();
        // Bus events are handled on the main thread; the subscription is disposed in
        // onDestroyView.
        compositeDisposable.add(
                RxBusProvider.getInstance().toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(obj -> {
                            if (obj instanceof CollectionDeleteEvent) {
                                CollectionDeleteEvent collectionDeleteEvent = (CollectionDeleteEvent) obj;
                                if (collectionDeleteEvent.isSuccess()) {
                                    // Delete handling waits 250 ms. If the adapter removed the
                                    // collection, the list reloads. Otherwise a non-premium user
                                    // with collectionNum 6 reloads, while one with 4 only lowers
                                    // the count to 3.
                                    handler.postDelayed(() -> {
                                        showSnackbar(getString(R.string.collection_edit_deleted_collection));
                                        if (adapter != null && adapter.removeCollection(collectionDeleteEvent.getCollectionId())) {
                                            reload();
                                        } else {
                                            if (!isPremium && collectionNum > 5) {
                                                reload();
                                            } else {
                                                collectionNum -= 1;
                                            }
                                        }
                                    }, 250);
                                }
                            }
                            if (obj instanceof CollectionUpdateEvent) {
                                CollectionUpdateEvent collectionUpdateEvent = (CollectionUpdateEvent) obj;
                                if (collectionUpdateEvent.isSuccess()) {
                                    reload();
                                }
                            }
                            if (obj instanceof CollectionCreateEvent) {
                                CollectionCreateEvent collectionCreateEvent = (CollectionCreateEvent) obj;
                                if (collectionCreateEvent.isSuccess()) {
                                    reload();
                                }
                            }
                            // Item deletions and dismissal of the select dialog reload without any
                            // success check.
                            if (obj instanceof CollectionDeleteItemEvent || obj instanceof CollectionSelectDialogDismissEvent) {
                                reload();
                            }
                        }));
        return v;
    }

    private void buildCollectionList() {
        // isPremium is set before page 1 is requested, so the first onResponse after a reset sees
        // the status for this load.
        CheckPremiumTask task = new CheckPremiumTask(userSession, check -> {
            isPremium = check;
            loadCollectionList(1);
        });
        task.execute();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The first visible position is saved before the layout manager is replaced and scrolled
        // to afterwards, so a change in column count keeps the user near the same item.
        int position = endlessScrollListener.getFirstVisibleItem();
        int cellNum = Util.getGridCellCount(getContext().getApplicationContext());
        adapter.setCellNum(cellNum);
        CustomGridLayoutManager gridLayoutManager = new CustomGridLayoutManager(getActivity(), cellNum, adapter);
        endlessScrollListener.setLayoutManager(gridLayoutManager);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.scrollToPosition(position);
    }

    private void loadCollectionList(int page) {
        this.page = page;
        // Only the latest progress row is tracked, since progressStub is overwritten on each call;
        // onResponse or hideLoading removes it.
        progressStub = adapter.addProgressBarArea(page);
        currentCall = service.listCollections(userId, page, null);
        currentCall.enqueue(this);
    }

    @Override
    public void onResponse(Call<CollectionResponse> call, Response<CollectionResponse> response) {
        if (response.isSuccessful()) {
            try {
                // Any exception in this update is caught and printed, and the remaining steps for
                // this response are skipped.
                adapter.removeProgressBarArea(progressStub);
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }
                CollectionResponse res = response.body();

                // Only the first response after a reset sets the count; later pages keep it.
                if (collectionNum < 0) {
                    collectionNum = res.info.total;
                }

                if (res.results != null) {
                    // An empty adapter means this is the first page after a reset, so the header
                    // goes in once, ahead of any collections.
                    if (adapter.getItemCount() == 0) {
                        View headerView = inflater.inflate(R.layout.user_detail_header_collection_create_layout, null);
                        headerView.setOnClickListener(view -> {
                            Logger.publishEvent("/tap/my_profile_collection/collection_create/", userSession.getUserId());
                            Bundle args = new Bundle();
                            args.putString(CollectionCreateDialogFragment.FROM, "my_profile_collection_header");
                            createNewCollection(args);
                        });
                        adapter.setHeaderView(headerView);
                        adapter.add(new HeaderStub());
                    }

                    if (!isPremium) {
                        // This local counter shadows the field and counts only this page. With 8
                        // results, items 1 to 5 are added and the loop stops at the sixth, then a
                        // create card follows.
                        int collectionNum = 0;
                        for (CollectionResponse.Collection collection : res.results) {
                            if (collectionNum >= 5) {
                                break;
                            }
                            adapter.add(collection);
                            collectionNum += 1;
                        }
                        adapter.add(new CreateCollectionStub());
                        // On the last page, where totalPage equals page, the purchase footer is
                        // added once per load.
                        if (res.info.totalPage == res.info.page && !isFooter) {
                            View footerView = inflater.inflate(R.layout.purchase_module_footer_view, null);
                            AppCompatTextView purchasePremiumMessageText = (AppCompatTextView) footerView.findViewById(R.id.purchase_premium_text);
                            purchasePremiumMessageText.setText(R.string.my_profile_collection_purchase_module_message);
                            AppCompatButton purchasePremiumButton = (AppCompatButton) footerView.findViewById(R.id.purchase_premium_button);
                            purchasePremiumButton.setOnClickListener(v -> {
                                IabSubscriptionActivity.startForResult(CollectionListFragment.this, "my_profile_collection_footer", false);
                            });
                            adapter.setFooterView(footerView);
                            adapter.add(new FooterStub());
                            isFooter = true;
                        }
                    } else {
                        // Premium users get every result, and the create card only after the last
                        // page.
                        adapter.addAll(res.results);
                        if (res.info.totalPage == res.info.page) {
                            adapter.add(new CreateCollectionStub());
                        }
                    }
                } else {
                    // No results on page 1 means the user has none: the empty view's button opens
                    // the create dialog directly, without the five-collection check in
                    // createNewCollection.
                    if (page <= 1) {
                        collectionCreateButton.setOnClickListener(view -> {
                            Logger.publishEvent("/tap/my_profile_collection/collection_create/", userSession.getUserId());
                            Bundle args = new Bundle();
                            args.putString(CollectionCreateDialogFragment.FROM, "my_profile_collection_empty");
                            CollectionCreateDialogFragment collectionCreateDialogFragment = new CollectionCreateDialogFragment();
                            collectionCreateDialogFragment.setArguments(args);
                            collectionCreateDialogFragment.show(getActivity().getSupportFragmentManager(), "my_profile_collection");
                        });
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // An unsuccessful HTTP status is handled like a network failure.
            hideLoading();
        }
    }

    @Override
    public void onFailure(Call<CollectionResponse> call, Throwable t) {
        // Requests cancelled by resetState end here and must not show an error or touch the
        // refreshed list.
        if (call.isCanceled()) {
            return;
        }
        hideLoading();
    }

    private void hideLoading() {
        // After onDestroyView the views are unbound, so a late failure does nothing.
        if (unbinder == null) {
            return;
        }
        adapter.removeProgressBarArea(progressStub);
        swipeRefreshLayout.setRefreshing(false);
        loading.setVisibility(View.GONE);
        showSnackbar(getString(R.string.failed_fetch_data));
    }

    @Override
    public void onClickCreateNewCollection() {
        Logger.publishEvent("/tap/my_profile_collection/collection_create/", userSession.getUserId());
        Bundle args = new Bundle();
        args.putString(CollectionCreateDialogFragment.FROM, "my_profile_collection_card");
        createNewCollection(args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Only an OK result with request code 777 reloads the list.
            if (requestCode == 777) {
                reload();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        // Disposing the bus subscription and clearing the handler stop bus events and the delayed
        // delete handling from touching views after they are unbound.
        compositeDisposable.dispose();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onRefresh() {
        resetState();
        buildCollectionList();
    }

    /**
     * Unlike onRefresh, this shows the full loading view, since no pull indicator is on screen.
     */
    private void reload() {
        resetState();
        loading.setVisibility(View.VISIBLE);
        buildCollectionList();
    }

    /**
     * Cancels the in-flight request before clearing, so a stale page cannot land in the emptied
     * adapter. Also resets the scroll listener's paging, the footer flag and the cached count.
     */
    private void resetState() {
        if (currentCall != null) {
            currentCall.cancel();
        }
        adapter.clear();
        endlessScrollListener.onRefresh();
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        isFooter = false;
        collectionNum = -1;
    }

    private void createNewCollection(Bundle args) {
        // Premium users always get the dialog. Others get it only while collectionNum is below
        // five, so a user with 5 is sent to the subscription screen. While the count is still -1,
        // the dialog opens.
        if (isPremium) {
            CollectionCreateDialogFragment collectionCreateDialogFragment = new CollectionCreateDialogFragment();
            collectionCreateDialogFragment.setArguments(args);
            collectionCreateDialogFragment.show(getActivity().getSupportFragmentManager(), "my_profile_collection");
        } else {
            if (collectionNum >= 5) {
                IabSubscriptionActivity.startForResult(this, "my_profile_collection", false);
            } else {
                CollectionCreateDialogFragment collectionCreateDialogFragment = new CollectionCreateDialogFragment();
                collectionCreateDialogFragment.setArguments(args);
                collectionCreateDialogFragment.show(getActivity().getSupportFragmentManager(), "my_profile_collection");
            }
        }
    }

    private void showSnackbar(@NonNull String message) {
        // The snackbar is attached to the activity's content view, so it needs the fragment to be
        // attached to an activity.
        Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }
}
