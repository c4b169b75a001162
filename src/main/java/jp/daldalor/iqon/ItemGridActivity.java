/*
 * Shows a paged grid of items for one of three list kinds, chosen by the intent extras that the
 * static start methods set. onCreate reads those extras, wires the RecyclerView to an endless
 * scroll listener and calls loadItem(1). Each loadItem enqueues one Retrofit call with this
 * activity as its callback. onResponse appends the items and inserts ad stubs, which loadAd later
 * replaces or removes, and onRefresh cancels the pending call, clears the adapter and starts again
 * at page 1. Between onResume and onPause the activity listens on an Rx event bus, so an
 * add-to-collection event shows a timed bottom button that opens a collection picker.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.ItemGridAdapter;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.events.AddCollectionEvent;
import jp.daldalor.iqon.events.CollectionSelectDialogDismissEvent;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.libs.CollectionUtil;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ItemGridActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, retrofit2.Callback<JSONObject> {

    /**
     * Static, so every instance shares it, and onPause removes all of its callbacks and messages.
     * It is bound to the looper of the thread that first initializes the class.
     */
    private static Handler handler = new Handler();

    /**
     * Selects which endpoint loadItem calls. The lowercased name is also sent as the list_type
     * page-view attribute and passed to the adapter.
     */
    public enum ItemListType {
        ITEM_SIMILAR_LIST,

        ITEM_BRAND_LIST,

        ITEM_USER_LIKE_LIST
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.add_collection_button)
    AppCompatTextView addCollectionButton;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    @BindDimen(R.dimen.unit_margin)
    int unitMargin;
    @BindDimen(R.dimen.card_elevation)
    int cardElevation;

    private CompositeDisposable compositeDisposable;
    private ItemGridAdapter adapter;
    private ItemListType listType;
    private EndlessScrollListener endlessScrollListener;
    private ItemService itemService;
    private UserService userService;
    private UserSession userSession;
    /**
     * Last page requested. onResponse shows the empty view only when this is 1 or less, so an
     * empty later page leaves the rows already shown.
     */
    private int page;
    /**
     * Progress row added by the latest loadItem. finishLoading removes this row, and each new load
     * replaces the reference.
     */
    private ProgressStub progressStub;
    /**
     * Kept so onRefresh can cancel it. Both callbacks return early for a cancelled call.
     */
    private Call<JSONObject> currentCall;
    /**
     * True from an add-collection event until the hide runnable runs. onResume resets it because
     * onPause hides the button.
     */
    private boolean isShownCollectionButton = false;
    /**
     * Item id from the most recent AddCollectionEvent, passed to the collection dialog when the
     * button is tapped.
     */
    private String collectionItemId;

    private String id;

    // 新着ブランド用
    private String createDate;

    public static final String LIST_TYPE = "list_type";
    public static final String ID = "id";
    public static final String CREATE_DATE = "create_date";
    public static final String TITLE = "title";

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a Context that is not an
     * Activity.
     */
    private static Intent createIntent(@NonNull Context context, @NonNull ItemListType listType) {
        Intent intent = new Intent(context, ItemGridActivity.class);
        intent.putExtra(LIST_TYPE, listType);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static void startSimilar(@NonNull Context context, @NonNull String id, boolean isDeco) {
        Intent intent = createIntent(context, ItemListType.ITEM_SIMILAR_LIST);
        intent.putExtra(ID, id);

        if (isDeco) {
            intent.putExtra(TITLE, context.getString(R.string.similar_item_deco));
        } else {
            intent.putExtra(TITLE, context.getString(R.string.similar_item));
        }

        context.startActivity(intent);
    }

    /**
     * The brand name is shortened with Util.roundString(name, 11) before it is formatted into the
     * title. createDate is forwarded for the new-brand item request.
     */
    public static void startBrand(@NonNull Context context, @NonNull String id, @NonNull String name, @NonNull String createDate) {
        name = Util.roundString(name, 11);
        String title = context.getString(R.string.like_brand_item, name);
        Intent intent = createIntent(context, ItemListType.ITEM_BRAND_LIST);
        intent.putExtra(ID, id);
        intent.putExtra(TITLE, title);
        intent.putExtra(CREATE_DATE, createDate);
        context.startActivity(intent);
    }

    public static void startUserLike(@NonNull Context context, @NonNull String id) {
        Intent intent = createIntent(context, ItemListType.ITEM_USER_LIKE_LIST);
        intent.putExtra(ID, id);
        intent.putExtra(TITLE, context.getString(R.string.like_item));
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_grid);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // listType is dereferenced below without a check, so the intent must carry LIST_TYPE.
        // Every start method here sets it.
        listType = (ItemListType) intent.getSerializableExtra(LIST_TYPE);
        id = intent.getStringExtra(ID);
        createDate = intent.getStringExtra(CREATE_DATE);
        String title = intent.getStringExtra(TITLE);

        // toolbarをセット
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            if (title != null) {
                actionBar.setTitle(title);
            } else {
                // An empty string is used instead of the activity label when no TITLE extra was
                // given.
                actionBar.setTitle("");
            }
        }

        // init
        RetrofitApiClient build = new RetrofitApiClient.Builder().build();
        userService = build.createService(UserService.class);
        itemService = build.createService(ItemService.class);

        userSession = new UserSession(getApplicationContext());
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("list_type", listType.toString().toLowerCase());
        Logger.publishPv("/item_grid/", userSession.getUserId(), attrs);

        // The same column count goes to the adapter and to the layout manager, so the two agree on
        // the row layout.
        int cellNum = Util.getGridCellCount(getApplicationContext());
        adapter = new ItemGridAdapter(this, new ArrayList<>(), cellNum, listType.toString().toLowerCase());

        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
        // Page counting starts at 1 to match the loadItem(1) below, and onLoadMore receives the
        // next page number. The scroll-direction hooks do nothing here.
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                loadItem(currentPage);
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
        GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(unitMargin, cardElevation);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The empty view is also a refresh source, so pulling on the empty state calls onRefresh.
        emptyView.setColorSchemeResources(R.color.iqon);
        emptyView.setOnRefreshListener(this);

        // The full-screen loading view is shown only for the first load. finishLoading hides it.
        loading.setVisibility(View.VISIBLE);
        loadItem(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }

        // The first visible position is captured before the layout manager is swapped, so the same
        // item is scrolled back into view. For example, if row 12 is first visible when the column
        // count changes from 2 to 3, the view scrolls back to row 12.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        int cellNum = Util.getGridCellCount(getApplicationContext());
        adapter.setCellNum(cellNum);

        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);

        // The scroll listener must use the new manager, or its visible-position checks would read
        // the detached one.
        endlessScrollListener.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    /**
     * Records the page and adds a progress row before the request is enqueued. The result arrives
     * in onResponse or onFailure.
     */
    private void loadItem(int page) {
        this.page = page;
        progressStub = adapter.addProgressBarArea(page);
        String sessionId = userSession.getUserId();

        switch (listType) {
            case ITEM_SIMILAR_LIST:
                currentCall = itemService.listSimilarItem(id, sessionId, page);
                currentCall.enqueue(this);
                break;

            case ITEM_BRAND_LIST:
                currentCall = itemService.listNewBrandItem(id, createDate, sessionId, page);
                currentCall.enqueue(this);
                break;

            case ITEM_USER_LIKE_LIST:
                currentCall = userService.listLikedItem(id, sessionId, page);
                currentCall.enqueue(this);
                break;
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // A cancelled call belongs to a list that onRefresh has since cleared.
        if (call.isCanceled()) {
            return;
        }
        if (response.isSuccessful()) {
            try {
                // Runs before any row is appended, so the progress row and loading indicators are
                // cleared first.
                finishLoading();

                JSONObject jsonObject = response.body();

                // A missing or JSON-null "results" is treated as no items for this page.
                if (!jsonObject.isNull("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");

                    for (int i = 0; i < jsonArray.length(); i++) {
                        // Each row has its own try, so one malformed item skips only that row and
                        // the loop continues.
                        try {
                            // Taken before the stub is added, so the stub lands at this index and
                            // loadAd later replaces the stub. Example: with 10 rows and
                            // shouldShowGridAd(10) true, the stub becomes row 10 and the item row
                            // 11.
                            final int position = adapter.getItemCount();

                            // An ad stub is inserted only when native ads are enabled and the
                            // frequency rule accepts the current position.
                            if (AdFrequency.getInstance().isEnableNativeAd()) {
                                if (AdFrequency.getInstance().shouldShowGridAd(position)) {
                                    final AdStub adStub = new AdStub();
                                    adapter.add(adStub);
                                    loadAd(adStub);
                                }
                            }

                            adapter.add(new Item(jsonArray.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // The empty view appears only for the first page. An empty later page simply
                    // adds nothing.
                    if (page <= 1) {
                        emptyView.setEmptyMessage(R.string.no_item);
                        emptyView.setButtonText(R.string.like_list_recommend_items_empty_button);
                        // The empty-state button opens SearchTopActivity.
                        emptyView.setOnClickActionButtonListener(view -> {
                            Intent intent = new Intent(this, SearchTopActivity.class);
                            startActivity(intent);
                        });
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                // An error outside the row loop, such as "results" not being an array, leaves the
                // list as it was, with the loading indicators already cleared.
                e.printStackTrace();
            }
        } else {
            // On a non-2xx response only the loading indicators are cleared. The empty view is not
            // shown.
            finishLoading();
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // A canceled call belongs to a list that has since been refreshed.
        if (call.isCanceled()) {
            return;
        }
        finishLoading();
    }

    /**
     * Clears every loading indicator, whichever one started the load, and removes the current
     * progress row. Both callbacks call it.
     */
    private void finishLoading() {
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
    }

    /**
     * On success the stub, at its current row if it is still listed, is replaced with the loaded
     * unit. On empty or failure the stub is removed by identity.
     */
    private void loadAd(final AdStub adStub) {
        try {
            Controller adController = new Controller(this);
            OnLoadListener listener = new OnLoadListener() {
                @Override
                public void onSucess(Unit unit) {
                    // The stub is looked up at callback time because rows may have shifted or been
                    // cleared since it was added. An index of -1 means the stub is gone, for
                    // example after a refresh, so nothing is set.
                    final int index = adapter.getObjects().indexOf(adStub);
                    if (index >= 0) {
                        adapter.set(index, unit);
                    }
                }

                @Override
                public void onEmpty(String message) {
                    adapter.remove(adStub);
                }

                @Override
                public void onFailed(String message) {
                    try {
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            adController.load("7", listener, userSession.getUserId());
        } catch (AdException e) {
            e.printStackTrace();
            adapter.remove(adStub);
        }
    }

    @Override
    public void onRefresh() {
        // The call is cancelled before the adapter is cleared, so a late response for the old list
        // returns early instead of appending rows.
        if (currentCall != null) {
            currentCall.cancel();
        }
        adapter.clear();
        // Resets the listener's page counting, so the next onLoadMore after this reload asks for
        // page 2.
        endlessScrollListener.onRefresh();

        if (emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }

        loadItem(1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    @Override
    protected void onResume() {
        super.onResume();

        isShownCollectionButton = false;

        // A new CompositeDisposable is needed on each resume, because the one disposed in onPause
        // would dispose anything added to it immediately.
        compositeDisposable = new CompositeDisposable();

        // Events are observed on the main thread because the handlers touch views.
        compositeDisposable.add(RxBusProvider.getInstance().toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    if (o instanceof AddCollectionEvent) {
                        receiveAddCollectionEvent((AddCollectionEvent) o);
                    }
                    if (o instanceof CollectionSelectDialogDismissEvent) {
                        CollectionSelectDialogDismissEvent event = (CollectionSelectDialogDismissEvent) o;
                        if (event.isNewlySelected()) {
                            showSnackbar(R.string.added_to_collection_message);
                        }
                    }
                }));
    }

    @Override
    protected void onPause() {
        // Drops any pending show or hide runnables from the add-collection button sequence.
        handler.removeCallbacksAndMessages(null);

        if (addCollectionButton.getVisibility() == View.VISIBLE) {
            addCollectionButton.setVisibility(View.GONE);
            Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
        }

        // Stops bus events while paused. onResume subscribes again.
        compositeDisposable.dispose();
        super.onPause();
    }

    /**
     * The first event shows the button after ENTER_BOTTOM_BUTTON_DURATION and hides it
     * SHOW_BOTTOM_BUTTON_DURATION later. A second event before the hide runs hides the button,
     * cancels the pending runnables and restarts the sequence with the new item id.
     */
    private void receiveAddCollectionEvent(AddCollectionEvent event) {
        this.collectionItemId = event.getId();

        if (isShownCollectionButton) {
            addCollectionButton.setVisibility(View.GONE);
            Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
        }
        isShownCollectionButton = true;

        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> {
            addCollectionButton.setVisibility(View.VISIBLE);
            Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_enter);

            // The hide runnable is posted from inside the show runnable, so the visible time
            // counts from when the button appears.
            handler.postDelayed(() -> {
                isShownCollectionButton = false;
                addCollectionButton.setVisibility(View.GONE);
                Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
            }, CollectionUtil.SHOW_BOTTOM_BUTTON_DURATION);
        }, CollectionUtil.ENTER_BOTTOM_BUTTON_DURATION);
    }

    /**
     * Opens the picker for the item from the most recent AddCollectionEvent, tagged as coming from
     * the item grid.
     */
    @OnClick(R.id.add_collection_button)
    public void onClickAddCollectionButton() {
        Bundle args = new Bundle();
        args.putString("item_id", this.collectionItemId);
        args.putString("from", "item_grid");

        CollectionSelectDialogFragment fragment = new CollectionSelectDialogFragment();
        fragment.setArguments(args);
        fragment.show(getSupportFragmentManager(), "collection_select");
    }

    public void showSnackbar(@StringRes int messageId) {
        Snackbar.make(findViewById(android.R.id.content), messageId, Snackbar.LENGTH_LONG).show();
    }

}
