/*
 * Shows an endlessly scrolling list of item summaries for the brand ids and create date passed in
 * the Intent. onCreate builds the API service and adapter, attaches an EndlessScrollListener whose
 * onLoadMore calls loadSummary with the page number it reports, and requests page 1 directly.
 * loadSummary appends each parsed result to the shared adapter. A failed or unsuccessful first
 * page swaps the list for the empty view, while a failure on a later page leaves the list as it
 * is.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import jp.daldalor.iqon.adapters.LikeBrandItemSummaryAdapter;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.LikeBrandItemSummary;
import jp.daldalor.iqon.ui.EdgeToEdgeItemDecoration;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LikeBrandItemSummaryActivity extends AppCompatActivity {
    /**
     * Intent extra keys; both values are read as strings and forwarded to the API unchanged.
     */
    public static final String BRAND_IDS = "brand_ids";
    public static final String CREATE_DATE = "create_date";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.empty_view)
    FrameLayout emptyView;
    @BindDimen(R.dimen.card_elevation)
    int cardElevation;
    @BindDimen(R.dimen.unit_margin)
    int unitMargin;

    /**
     * Sent as a single string on every page request; createDate is also given to the adapter.
     */
    private String brandIds;
    private String createDate;
    private UserSession userSession;
    private ItemService service;
    private LikeBrandItemSummaryAdapter adapter;

    private EndlessScrollListener endlessScrollListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_brand_item_summary);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        brandIds = intent.getStringExtra(BRAND_IDS);
        createDate = intent.getStringExtra(CREATE_DATE);

        RetrofitApiClient client = new RetrofitApiClient.Builder().build();
        service = client.createService(ItemService.class);
        userSession = new UserSession(getApplicationContext());

        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setTitle(R.string.like_brand_item_summary);
        }

        adapter = new LikeBrandItemSummaryAdapter(this, new ArrayList<>(),
                createDate);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getApplicationContext());

        // onLoadMore forwards each page number straight to loadSummary; the scroll-direction
        // callbacks do nothing on this screen.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onScrollUp() {}

            @Override
            public void onScrollDown() {}

            @Override
            public void onLoadMore(int currentPage) {
                loadSummary(currentPage);
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        // Spacing between cards is twice unitMargin, for example 16 pixels when unitMargin is 8,
        // together with the card elevation.
        recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin * 2, cardElevation));
        recyclerView.setAdapter(adapter);

        // Only the first page is requested here; later pages come from the scroll listener.
        loadSummary(1);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }

        // After a configuration change every row is re-bound and the list jumps back to the first
        // item the scroll listener last saw, which keeps the reading position.
        adapter.notifyDataSetChanged();
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                returnValue = true;
                break;
            default:
                returnValue = false;
                break;
        }
        return returnValue;
    }

    // 以下 private methods

    private void loadSummary(final int page) {
        // Runs asynchronously; with Retrofit on Android the callbacks below are delivered on the
        // main thread, so they can touch views directly.
        service.listBrandItemSummary(brandIds, createDate, userSession.getUserId(), page)
                .enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        // An unsuccessful page 1 means there is nothing to show, so the empty view
                        // replaces the list; on later pages the rows already loaded stay in place.
                        if (!response.isSuccessful()) {
                            if (page == 1) {
                                recyclerView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                        try {
                            // The first successful response hides the loading view; later pages
                            // find it already gone.
                            if (loading.getVisibility() == View.VISIBLE) {
                                loading.setVisibility(View.GONE);
                            }

                            JSONObject jsonObject = response.body();
                            // A missing or null "results" adds nothing, and the list keeps what it
                            // has.
                            if (!jsonObject.isNull("results")) {
                                JSONArray jsonArray = jsonObject.getJSONArray("results");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each entry has its own try, so one malformed entry is
                                    // skipped without losing the rest of the page.
                                    try {
                                        adapter.add(new LikeBrandItemSummary(jsonArray.getJSONObject(i)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // Only a first-page failure shows the empty view; a failed later page
                        // simply adds no rows.
                        if (page == 1) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
