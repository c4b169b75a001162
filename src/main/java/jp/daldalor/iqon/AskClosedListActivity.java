/*
 * Shows the current user's closed asks in a RecyclerView, loaded page by page through the Retrofit
 * UserService. Scrolling near the end makes EndlessScrollListener call loadAsk with a page number,
 * and pull-to-refresh clears the list and reloads page 1. Each loadAsk stores its call in
 * currentCall, and callbacks from any other call are dropped, so only the latest request updates
 * the screen. onDestroy nulls adapter, which makes late callbacks return at once.
 */
package jp.daldalor.iqon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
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

import jp.daldalor.iqon.adapters.AskListAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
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

public class AskClosedListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    RelativeLayout emptyView;
    @BindView(R.id.empty_message)
    AppCompatTextView emptyMessage;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindDimen(R.dimen.unit_margin)
    int unitMargin;
    @BindDimen(R.dimen.card_elevation)
    int cardElevation;

    private UserSession userSession;
    private UserService service;
    private String userId;
    private AskListAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    private Call<JSONObject> currentCall;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_closed_list);
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.ask_no_star_list_title));
        }

        userSession = new UserSession(getApplicationContext());
        service = new RetrofitApiClient.Builder()
                .build()
                .createService(UserService.class);
        userId = userSession.getUserId();
        Logger.publishPv("/ask_closed_list/", userId);

        adapter = new AskListAdapter(this, new ArrayList<>());
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // loadAsk is called with the page the listener reports; the scroll-direction callbacks do
        // nothing on this screen.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                loadAsk(currentPage);
            }

            @Override
            public void onScrollUp() {
                // NOP
            }

            @Override
            public void onScrollDown() {
                // NOP
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin, cardElevation));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);

        loading.setVisibility(View.VISIBLE);
        // Paging starts at 1. The full-screen loading view is shown only for this first load and
        // is hidden by the first response or failure.
        loadAsk(1);
    }

    private void loadAsk(final int page) {
        // Every request adds a progress row, and its response or failure removes it.
        final ProgressStub progressStub = adapter.addProgressBarArea(page);
        // Both ids come from the same session, the first captured in onCreate, the second read
        // again at call time.
        currentCall = service.listClosedAsk(userId, userSession.getUserId(), page);
        currentCall.enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        // Drops callbacks that arrive after onDestroy or belong to a superseded
                        // call; for example, a refresh while page 2 is loading makes the page 2
                        // response return here.
                        if (adapter == null || call != currentCall) {
                            return;
                        }
                        adapter.removeProgressBarArea(progressStub);
                        // The full-screen loader and the refresh spinner are reset for any
                        // response, successful or not.
                        if (loading.getVisibility() == View.VISIBLE) {
                            loading.setVisibility(View.GONE);
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                        // A failed HTTP status only clears the indicators and adds no rows.
                        if (response.isSuccessful()) {
                            try {
                                JSONObject jsonObject = response.body();
                                // A null "results" on page 1 shows the empty message; on later
                                // pages it adds nothing and shows nothing.
                                if (!jsonObject.isNull("results")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("results");
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        // Each entry is parsed in its own try, so a malformed
                                        // entry is skipped without losing the rest of the page.
                                        try {
                                            adapter.add(new Ask(jsonArray.getJSONObject(i)));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else if (page <= 1) {
                                    emptyView.setVisibility(View.VISIBLE);
                                    emptyMessage.setText(getString(R.string.no_closed_ask));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        if (adapter == null || call != currentCall) {
                            return;
                        }
                        adapter.removeProgressBarArea(progressStub);
                        if (loading.getVisibility() == View.VISIBLE) {
                            loading.setVisibility(View.GONE);
                        }
                        if (swipeRefreshLayout.isRefreshing()) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        adapter.clear();
        emptyView.setVisibility(View.GONE);
        endlessScrollListener.onRefresh();
        loadAsk(1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userSession = null;
        service = null;
        userId = null;
        adapter = null;
        endlessScrollListener = null;
        CommonActions.commonActionAtDestroy(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up button behaves like the back key.
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }
}
