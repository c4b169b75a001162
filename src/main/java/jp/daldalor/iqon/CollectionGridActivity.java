/*
 * Shows a paged grid of collections that belong either to an item or to a user, chosen by the list
 * type passed at launch. onCreate reads the extras, builds item and user API services, gives the
 * adapter and grid layout manager the same column count, and requests page 1. An
 * EndlessScrollListener requests later pages through loadCollections. Each request replaces
 * currentCall and uses this activity as its Retrofit callback, so responses to superseded calls
 * are ignored. Swipe refresh, the empty view's refresh, and collection delete or update events
 * from the Rx bus all go through onRefresh, which clears the grid and reloads from page 1.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.adapters.CollectionGridAdapter;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.events.CollectionDeleteEvent;
import jp.daldalor.iqon.events.CollectionUpdateEvent;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridSpacingItemDecoration;

import retrofit2.Call;
import retrofit2.Response;

public class CollectionGridActivity extends AppCompatActivity
        implements SwipeRefreshLayout.OnRefreshListener,
            retrofit2.Callback<CollectionResponse> {
    private static final String ID = "id";
    private static final String LIST_TYPE = "list_type";
    private static final String FROM = "from";
    /**
     * Milliseconds to wait after a successful delete event before showing the snackbar and
     * removing the collection from the grid.
     */
    private static final int COLLECTION_DELETE_DELAY = 250;
    private static Handler handler = new Handler();

    /**
     * Decides which service lists the collections and which title the toolbar shows.
     */
    public enum CollectionListType {
        AS_ITEM,
        AS_USER,
    }

    /**
     * Page of the latest request; onResponse uses it to show the empty view only when page 1 comes
     * back without results.
     */
    private int page;
    private String id;
    private CollectionListType listType;
    private CollectionGridAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    private ItemService itemService;
    private UserService userService;
    @BindView(R.id.loading) RelativeLayout loading;
    @BindView(R.id.empty_view) EmptyView emptyView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindDimen(R.dimen.card_elevation) int cardElevation;

    /**
     * Placeholder row for the in-flight page, added by loadCollections and removed by
     * finishLoading.
     */
    private ProgressStub progressStub;
    /**
     * Latest request; responses from any earlier call are dropped by comparing against it.
     */
    private Call<CollectionResponse> currentCall;
    private CompositeDisposable compositeDisposable;

    private static Intent createIntent(@NonNull Context context) {
        final Intent intent = new Intent(context, CollectionGridActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the start methods launch from a Context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The id is an item id here and a user id in startAsUser. The where value is only logged as
     * the page-view attribute.
     */
    public static void startAsItem(
            @NonNull final Context context,
            @NonNull final String itemId,
            @NonNull final String where
    ) {
        final Intent intent = createIntent(context);

        intent.putExtra(ID, itemId);
        intent.putExtra(LIST_TYPE, CollectionListType.AS_ITEM);
        intent.putExtra(FROM, where);

        context.startActivity(intent);
    }

    public static void startAsUser(
            @NonNull final Context context,
            @NonNull final String userId,
            @NonNull final String where
    ) {
        final Intent intent = createIntent(context);

        intent.putExtra(ID, userId);
        intent.putExtra(LIST_TYPE, CollectionListType.AS_USER);
        intent.putExtra(FROM, where);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(
            @Nullable Bundle savedInstanceState
    ) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.collection_grid);
        ButterKnife.bind(this);

        final Intent intent = getIntent();
        id = intent.getStringExtra(ID);
        // The list type must be present: both start methods set it, and a null value would make
        // the switch below throw a NullPointerException.
        listType = (CollectionListType) intent.getSerializableExtra(LIST_TYPE);
        final String where = intent.getStringExtra(FROM);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeButtonEnabled(true);

            switch (listType) {
                case AS_ITEM:
                    actionBar.setTitle(R.string.collection_as_item_title);
                    break;
                case AS_USER:
                    actionBar.setTitle(R.string.created_collection);
                    break;
                default:
                    break;
            }
        }

        final UserSession userSession = new UserSession(getApplicationContext());
        final HashMap<String, String> attr = new HashMap<>();
        attr.put("where", where);
        Logger.publishPv("/collection_grid/", userSession.getUserId(), attr);

        // Gson-converting client with no session key; both services share it.
        final RetrofitApiClient apiClient = new RetrofitApiClient.Builder()
                .withGson()
                .build();
        itemService = apiClient.createService(ItemService.class);
        userService = apiClient.createService(UserService.class);

        // The adapter and the layout manager get the same column count, and onConfigurationChanged
        // recomputes both together.
        int cellNum = Util.getGridCellCount(getApplicationContext());
        adapter = new CollectionGridAdapter(
                this,
                new ArrayList<>(),
                cellNum,
                "collection_list"
        );

        final CustomGridLayoutManager layoutManager =
                new CustomGridLayoutManager(this, cellNum, adapter);

        // Counting starts from page 1, matching the first loadCollections call below. onLoadMore
        // forwards each later page number, and the scroll-direction callbacks do nothing.
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadCollections(page);
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);

        GridSpacingItemDecoration itemDecoration =
                new GridSpacingItemDecoration(unitMargin, cardElevation);

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyView.setColorSchemeResources(R.color.iqon);
        emptyView.setOnRefreshListener(this);

        // The full-screen loading view covers the first load; finishLoading hides it.
        loading.setVisibility(View.VISIBLE);
        loadCollections(1);

        compositeDisposable = new CompositeDisposable();
        // Bus events are observed on the main thread because both handlers touch the adapter and
        // views. The subscription is disposed in onDestroy.
        compositeDisposable.add(
                RxBusProvider
                        .getInstance()
                        .toObservable()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe((Object event) -> {
                            if (event instanceof CollectionDeleteEvent) {
                                CollectionDeleteEvent collectionDeleteEvent =
                                        (CollectionDeleteEvent) event;
                                if (collectionDeleteEvent.isSuccess()) {
                                    // A successful delete waits COLLECTION_DELETE_DELAY ms, shows
                                    // the snackbar, then removes the collection locally. The list
                                    // is reloaded from page 1 only when removeCollection reports a
                                    // removal, so deleting a collection this adapter does not hold
                                    // causes no refresh.
                                    handler.postDelayed(() -> {
                                        showSnackbar(
                                            getString(
                                                R.string.collection_edit_deleted_collection
                                            )
                                        );
                                        if (adapter != null) {
                                            boolean removed = adapter.removeCollection(
                                                collectionDeleteEvent.getCollectionId()
                                            );
                                            if (removed) {
                                                onRefresh();
                                            }
                                        }
                                    }, COLLECTION_DELETE_DELAY);
                                }
                            } else if (event instanceof CollectionUpdateEvent) {
                                CollectionUpdateEvent collectionUpdateEvent =
                                        (CollectionUpdateEvent) event;
                                // A successful update reloads the whole list whichever collection
                                // changed; failed events are ignored.
                                if (collectionUpdateEvent.isSuccess()) {
                                    onRefresh();
                                }
                            }
                        })
        );
    }

    @Override
    public void onConfigurationChanged(
            Configuration newConfig
    ) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }

        // The first visible position is read before the layout is replaced, so the same row can be
        // scrolled back into view afterwards.
        final int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        final int cellNum = Util.getGridCellCount(getApplicationContext());
        adapter.setCellNum(cellNum);

        // A new layout manager is needed because the column count can change with the
        // configuration. The scroll listener is given the new manager too, so its position checks
        // use the current layout.
        final CustomGridLayoutManager layoutManager =
                new CustomGridLayoutManager(this, cellNum, adapter);

        endlessScrollListener.setLayoutManager(layoutManager);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    @Override
    protected void onDestroy() {
        // Stops bus events from reaching this activity after it is destroyed.
        compositeDisposable.dispose();
        super.onDestroy();
    }

    private void loadCollections(
            int page
    ) {
        // Remembered for onResponse's empty-view check on page 1.
        this.page = page;
        progressStub = adapter.addProgressBarArea(page);

        // Replacing currentCall before enqueueing makes any earlier in-flight call stale, so its
        // response is dropped. An unknown list type sends no request, and the placeholder stays
        // until a later finishLoading.
        switch (listType) {
            case AS_ITEM:
                currentCall = itemService.listCollection(id, page);
                currentCall.enqueue(this);
                break;
            case AS_USER:
                currentCall = userService.listCollections(id, page, null);
                currentCall.enqueue(this);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(
            Call<CollectionResponse> call,
            Response<CollectionResponse> response
    ) {
        // Stale responses return before finishLoading, so they neither remove the newer call's
        // placeholder nor hide its spinners.
        if (call != currentCall) {
            return;
        }
        finishLoading();
        // Rows are appended only on success. An error status just clears the loading state, adding
        // and showing nothing.
        if (response.isSuccessful()) {
            try {
                CollectionResponse collectionResponse = response.body();
                if (collectionResponse.results != null) {
                    for (final CollectionResponse.Collection collection : collectionResponse.results) {
                        adapter.add(collection);
                    }
                } else {
                    // Null results on page 1 show the empty message without an action button. On
                    // later pages they add nothing and change nothing else.
                    if (page <= 1) {
                        emptyView.setEmptyMessage(R.string.no_collection);
                        emptyView.hideActionButton();
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(
            Call<CollectionResponse> call,
            Throwable t
    ) {
        // A network failure only clears the loading state, with no message. Stale failures are
        // ignored like stale responses.
        if (call != currentCall) {
            return;
        }
        finishLoading();
    }

    private void finishLoading() {
        try {
            // Guarded so that a failure while removing the placeholder still lets the three
            // loading indicators below be cleared.
            adapter.removeProgressBarArea(progressStub);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
    public void onRefresh() {
        // Clears the grid and resets the scroll listener through its onRefresh before page 1 is
        // requested again.
        adapter.clear();
        endlessScrollListener.onRefresh();

        // The empty view is hidden so a refresh that now returns results does not leave it over
        // the grid.
        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }

        loadCollections(1);
    }

    @Override
    public boolean onOptionsItemSelected(
            MenuItem item
    ) {
        // Only the home arrow is handled, routed to the back action; every item returns true.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return true;
    }

    private void showSnackbar(
            @NonNull String message
    ) {
        // Anchored to the window's content view rather than to a bound view.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

}
