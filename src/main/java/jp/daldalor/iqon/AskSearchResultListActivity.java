/*
 * Lists asks matching the keyword passed as EXTRA_KEYWORD, loading pages from AskService.listAsk
 * and appending them to AskListAdapter as the user scrolls. Each load puts a progress placeholder
 * in the adapter and removes that same placeholder when its request ends. Finishing also hides the
 * full-screen loading view and stops the swipe spinner if they are still showing. Pull-to-refresh
 * clears the list, resets paging and bumps loadGeneration so that responses from older requests
 * are dropped. The toolbar offers a search button back to AskSearchActivity, and the floating
 * button opens AskCreateActivity.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.adapters.AskListAdapter;
import jp.daldalor.iqon.api.AskService;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.ui.EdgeToEdgeItemDecoration;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskSearchResultListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    @BindDimen(R.dimen.card_elevation) int cardElevation;
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.loading) RelativeLayout loading;
    @BindView(R.id.empty_view) RelativeLayout emptyView;
    @BindView(R.id.empty_message) AppCompatTextView emptyMessage;
    @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fab) FloatingActionButton fab;

    /**
     * Menu id for the re-search item, matched in onOptionsItemSelected.
     */
    private static final int MENU_ASK_SEARCH = Menu.FIRST;

    private UserSession userSession;
    private AskService service;
    private AskListAdapter adapter;
    private EndlessScrollListener endlessScrollListener;
    private ProgressStub progressStub;
    private String keyword;
    /**
     * Request epoch: each loadAsk captures it and onRefresh increments it. For example, a page 2
     * request sent at 0 that answers after a refresh (now 1) fails the 0 != 1 check and is
     * ignored.
     */
    private int loadGeneration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ask_list);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // May be null; the title is then unset and no keyword attribute is logged.
        keyword = intent.getStringExtra("EXTRA_KEYWORD");

        // ActionBar セットアップ
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            // searchWord
            actionBar.setTitle(keyword);
        }

        //ログイン時の情報マップを作る
        userSession = new UserSession(getApplicationContext());

        // 諸々セットアップ
        RetrofitApiClient apiClient = new RetrofitApiClient.Builder().build();
        service = apiClient.createService(AskService.class);

        //ログ情報マップ
        HashMap<String, String> attrs = new HashMap<String, String>();
        if(keyword != null){
            attrs.put("keyword", keyword);
        }
        //ログのpublish
        Logger.publishPv("/ask_search_result/", userSession.getUserId(), attrs);

        adapter = new AskListAdapter(this, new ArrayList<>());

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Scrolling requests further pages through loadAsk and hides or shows the floating button
        // by scroll direction.
        endlessScrollListener = new EndlessScrollListener(3, layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                loadAsk(currentPage);
            }

            @Override
            public void onScrollDown() {
                if (fab.isShown()) {
                    fab.hide();
                }
            }

            @Override
            public void onScrollUp() {
                if (!fab.isShown()) {
                    fab.show();
                }
            }
        };

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin, cardElevation));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The full-screen loading view stays visible until the first response hides it.
        loading.setVisibility(View.VISIBLE);

        // Ask の読み込み
        loadAsk(1);
    }

    /**
     * Sends one page request; the callback checks the generation, clears loading state, then
     * appends the parsed items or shows the empty view.
     */
    private void loadAsk(final int page) {

        // Adds a loading placeholder for this page. The field keeps only the latest placeholder,
        // and each request removes its own placeholder when it completes.
        final ProgressStub stub = adapter.addProgressBarArea(page);
        progressStub = stub;
        // Snapshot compared in both callbacks to detect a refresh that happened in between.
        final int generation = loadGeneration;

        Call<JSONObject> request = service.listAsk(keyword, userSession.getUserId(), page);
        request.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // A stale response is dropped entirely, without touching its placeholder or the
                // loading views.
                if (generation != loadGeneration) {
                    return;
                }
                if (response.isSuccessful()) {
                    try {
                        // Runs before parsing so the placeholder and spinners clear even if the
                        // body cannot be read.
                        finishLoading(stub);

                        JSONObject jsonObject = response.body();

                        // A missing or null "results" shows the empty message only on page 1; on
                        // later pages nothing changes. An empty array hides the empty view and
                        // adds nothing.
                        if (!jsonObject.isNull("results")) {
                            emptyView.setVisibility(View.GONE);

                            JSONArray jsonArray = jsonObject.getJSONArray("results");

                            int i = 0;
                            // Items are parsed one by one, so a malformed entry is logged and
                            // skipped while the rest are still added.
                            for (i = 0; i < jsonArray.length(); i++) {
                                try {
                                    adapter.add(new Ask(jsonArray.getJSONObject(i)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (page <= 1) {
                            //  1ページのみ、新着無しを表示
                            emptyView.setVisibility(View.VISIBLE);
                            emptyMessage.setText(getString(R.string.no_ask_message));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A non-success status only clears the loading state; no message is shown.
                    finishLoading(stub);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (generation != loadGeneration) {
                    return;
                }
                finishLoading(stub);
            }
        });
    }

    /**
     * Removes the given placeholder and hides the spinners. It returns early once onDestroy has
     * nulled the adapter, so late callbacks do nothing here.
     */
    private void finishLoading(ProgressStub stub) {
        if (adapter == null) {
            return;
        }
        adapter.removeProgressBarArea(stub);
        if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // ActionBar 等幅問題修正
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }
    }

    @Override
    public void onRefresh() {
        // Incremented before clearing so requests still in flight are ignored when they return.
        loadGeneration++;
        adapter.clear();
        // Resets the scroll listener's paging so scrolling again starts after page 1.
        endlessScrollListener.onRefresh();
        loadAsk(1);
    }

    @OnClick(R.id.fab)
    public void onClickBottomButton() {
        startActivity(new Intent(this, AskCreateActivity.class));
    }

    @Override
    protected void onDestroy() {
        // Fields are nulled after super.onDestroy. The adapter null check in finishLoading relies
        // on this.
        super.onDestroy();

        // Clean up
        userSession = null;
        service = null;
        keyword = null;
        adapter = null;
        endlessScrollListener = null;
        progressStub = null;

        // 共通 Clean up
        CommonActions.commonActionAtDestroy(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 再検索ボタン
        menu.add(Menu.NONE, MENU_ASK_SEARCH, Menu.NONE, getString(R.string.search))
                .setIcon(R.drawable.ic_action_bar_search_button)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_ASK_SEARCH:
                Intent intent = new Intent(this, AskSearchActivity.class);
                startActivity(intent);

                // Fades in the search screen, matching the animation AskSearchActivity uses when
                // it closes.
                overridePendingTransition(R.anim.ask_search_fade_in, R.anim.ask_search_fade_out);
                break;
            case android.R.id.home:
                // The Up button acts like Back instead of starting a new activity.
                onBackPressed();
                break;
            default:
                break;
        }

        // Returns true for every item, unknown ids included.
        return true;
    }
}
