/*
 * Shows a paged list of clippings: either those a user liked or those of a brand, chosen by the
 * ClippingListType that startLikeClipping or startBrandClipping passes in. loadClipping records
 * the page, adds a progress row to the adapter, enqueues the matching service call and keeps it in
 * currentCall. onResponse and onFailure ignore any call that is no longer currentCall. The
 * EndlessScrollListener requests later pages as the list scrolls. A swipe on the list or on the
 * empty view clears the adapter, resets the listener and reloads from page 1.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.adapters.ClippingListAdapter;
import jp.daldalor.iqon.api.ClippingService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Clipping;
import jp.daldalor.iqon.ui.EdgeToEdgeItemDecoration;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ClippingListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, retrofit2.Callback<JSONObject> {
    private static final String USER_ID = "user_id";
    private static final String BRAND_ID = "brand_id";
    private static final String LIST_TYPE = "list_type";
    private static final int FIRST_PAGE = 1;

    private UserSession userSession;
    private UserService userService;
    private ClippingService clippingService;
    private ClippingListAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Page of the latest request; onResponse uses it to show the empty view only for the first
     * page.
     */
    private int page;
    private String userId;
    private String brandId;
    /**
     * Progress row of the latest request; each loadClipping replaces it, and the callbacks remove
     * that row.
     */
    private ProgressStub progressStub;
    /**
     * Only callbacks for this call are handled; a refresh replaces it without canceling the
     * earlier call, whose late result is then dropped.
     */
    private Call<JSONObject> currentCall;
    /**
     * Read from the LIST_TYPE extra, then switched on in onCreate and loadClipping.
     */
    private ClippingListType listType;

    @BindDimen(R.dimen.card_elevation)
    int cardElevation;
    @BindDimen(R.dimen.unit_margin)
    int unitMargin;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clipping_list);
        ButterKnife.bind(this);

        userSession = new UserSession(getApplicationContext());
        userService= new RetrofitApiClient.Builder().build().createService(UserService.class);
        clippingService= new RetrofitApiClient.Builder().build().createService(ClippingService.class);

        Intent intent = getIntent();
        userId = intent.getStringExtra(USER_ID);
        brandId = intent.getStringExtra(BRAND_ID);
        // The start methods pass only the ID that matches the list type, so the other one stays
        // null.
        listType = (ClippingListType) intent.getSerializableExtra(LIST_TYPE);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // There is no default case, so a list type without a case here keeps the toolbar's
            // existing title.
            switch (listType) {
                case CLIPPING_LIKE_LIST:
                    actionBar.setTitle(R.string.like_clipping);
                    break;
                case CLIPPING_BRAND_LIST:
                    actionBar.setTitle(R.string.brand_clipping);
                    break;
            }
        }

        // pv送信
        HashMap<String, String> attrs = new HashMap<>();
        // Logged in lower case, for example clipping_like_list for CLIPPING_LIKE_LIST.
        attrs.put(LIST_TYPE, listType.toString().toLowerCase());
        Logger.publishPv("/clipping_list/", userSession.getUserId(), attrs);

        adapter = new ClippingListAdapter(this, new ArrayList<>(), "clipping_list");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // The scroll-direction callbacks are left empty; only onLoadMore is used, and it calls
        // loadClipping with the page number the listener tracks.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onLoadMore(int page) {
                loadClipping(page);
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin, cardElevation));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);
        emptyView.setColorSchemeResources(R.color.iqon);
        emptyView.setOnRefreshListener(this);

        // The full-screen loading view is shown only here, for the first load; later pages rely on
        // the adapter's progress row.
        loading.setVisibility(View.VISIBLE);
        loadClipping(FIRST_PAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is nulled here, and onFailure checks it, so a failure delivered after
        // destruction does nothing.
        userSession = null;
        userService = null;
        userId = null;
        adapter = null;
        endlessScrollListener = null;
        CommonActions.commonActionAtDestroy(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if ( toolbar != null ) {
            Util.configurationChangedToolbar(this.getApplicationContext(), toolbar);
        }
    }

    // リロード
    @Override
    public void onRefresh() {
        // Clearing the adapter and resetting the listener before the reload keeps old rows and the
        // old page count from mixing with page 1.
        adapter.clear();
        endlessScrollListener.onRefresh();

        // The empty view is hidden for the reload; onResponse shows it again if page 1 still has
        // no results.
        if(emptyView.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(View.GONE);
        }
        loadClipping(FIRST_PAGE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is reported as handled, including items other than home.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    private void loadClipping(int page) {
        this.page = page;
        // The returned stub is what onResponse and onFailure later pass back to remove this row.
        this.progressStub = adapter.addProgressBarArea(page);
        switch (listType) {
            case CLIPPING_LIKE_LIST:
                currentCall = userService.listLikedClipping(userId, page);
                currentCall.enqueue(this);
                break;
            case CLIPPING_BRAND_LIST:
                currentCall = clippingService.listBrandClipping(brandId, page);
                currentCall.enqueue(this);
                break;
        }
    }

    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // A response for an older call, such as one started before a refresh, is dropped so its
        // items do not land in the refreshed list.
        if (call != currentCall) {
            return;
        }
        // Only a successful response removes the progress row and stops the refresh indicators.
        // Unsuccessful responses leave them as they are.
        if (response.isSuccessful()) {
            try {
                adapter.removeProgressBarArea(this.progressStub);
                if (loading.getVisibility() == View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (emptyView.isRefreshing()) {
                    emptyView.setRefreshing(false);
                }

                JSONObject jsonObject = response.body();
                // A null results field means no items; on page 1 this shows the empty view, while
                // on later pages nothing is added and nothing is shown.
                if (! jsonObject.isNull("results")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        // Each item is built in its own try, so one bad entry is skipped and the
                        // rest are still added.
                        try {
                            adapter.add(new Clipping(jsonArray.getJSONObject(i)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (page <= 1) {
                    emptyView.setEmptyMessage(
                            listType == ClippingListType.CLIPPING_LIKE_LIST
                            ?
                            R.string.my_profile_no_like_clipping_note
                            :
                            R.string.brand_clipping_no_clipping_note
                    );
                    // Both list types use the liked-clipping button label, and the button hands a
                    // fixed web address to Util.intentToWebViewActivity.
                    emptyView.setButtonText(R.string.my_profile_no_like_clipping_button_label);
                    emptyView.setOnClickActionButtonListener(v -> Util.intentToWebViewActivity(ClippingListActivity.this, "http://www.fashion-app.example/clipping/"));
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // Exceptions here are only printed; the progress row and the refresh indicators
                // were already cleared at the top of the block.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(Call<JSONObject> call, Throwable t) {
        // Stale calls are ignored, as in onResponse, and the adapter check covers a failure
        // delivered after onDestroy.
        if (adapter == null || call != currentCall) {
            return;
        }
        // Unlike onResponse, a failure clears every indicator unconditionally and leaves the items
        // already loaded in place.
        adapter.removeProgressBarArea(this.progressStub);
        loading.setVisibility(View.GONE);
        swipeRefreshLayout.setRefreshing(false);
        emptyView.setRefreshing(false);
    }

    private static Intent createIntent(@NonNull Context context, @NonNull ClippingListType listType) {
        Intent intent = new Intent(context, ClippingListActivity.class);
        intent.putExtra(LIST_TYPE, listType);
        // FLAG_ACTIVITY_NEW_TASK lets the start methods be called with a context that is not an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    // Clipping一覧表示
    public static void startLikeClipping(@NonNull Context context, @NonNull String userId) {
        // The user ID is sent with every liked-clipping page request through
        // userService.listLikedClipping.
        Intent intent = createIntent(context, ClippingListType.CLIPPING_LIKE_LIST);
        intent.putExtra(USER_ID, userId);
        context.startActivity(intent);
    }

    /**
     * The brand ID is sent with every page request through clippingService.listBrandClipping.
     */
    public static void startBrandClipping(@NonNull Context context, @NonNull String brandId) {
        Intent intent = createIntent(context, ClippingListType.CLIPPING_BRAND_LIST);
        intent.putExtra(BRAND_ID, brandId);
        context.startActivity(intent);
    }

    /**
     * Selects the title, the service call and the empty message; adding a value needs a case in
     * onCreate's title switch and in loadClipping, or no request is made.
     */
    private enum ClippingListType {
        CLIPPING_LIKE_LIST,
        CLIPPING_BRAND_LIST
    }
}
