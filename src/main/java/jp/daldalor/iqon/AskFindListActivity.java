/*
 * Shows a paged, scrolling list of asks fetched from the web API, with the query chosen by the
 * mode and ID passed in the starting Intent. onCreate sets up the toolbar, services, page-view
 * logging and the RecyclerView, then requests page 1. The EndlessScrollListener requests later
 * pages as the user scrolls. Pull-to-refresh cancels the pending call, clears the list and starts
 * again from page 1. Each request adds a progress placeholder to the adapter. The activity itself
 * receives the Retrofit callbacks: they remove that placeholder, append the parsed asks, and show
 * an empty message when the first page has no results. The floating button opens the ask creation
 * screen and hides while the list scrolls down.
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
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.CommonActions;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.AskFindMode;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Ask;
import jp.daldalor.iqon.ui.EdgeToEdgeItemDecoration;
import jp.daldalor.iqon.ui.EndlessScrollListener;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AskFindListActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, retrofit2.Callback<JSONObject> {
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.loading) RelativeLayout loading;
  @BindView(R.id.empty_view) RelativeLayout emptyView;
  @BindView(R.id.fab) FloatingActionButton fab;
  @BindView(R.id.empty_message) AppCompatTextView emptyMessage;
  @BindDimen(R.dimen.card_elevation) int cardElevation;
  @BindDimen(R.dimen.unit_margin) int unitMargin;

  private UserSession userSession;
  private UserService userService;
  private ItemService itemService;
  /**
   * Page number of the latest request. onResponse uses it to decide whether an empty result means
   * the whole list is empty or just that there are no more pages.
   */
  private int page;
  private String targetId;
  private AskListAdapter adapter;
  private EndlessScrollListener endlessScrollListener;
  private AskFindMode mode;
  /**
   * Placeholder of the latest request only. Each loadAsk overwrites it, and the callbacks remove
   * whichever one is current.
   */
  private ProgressStub progressStub;
  /**
   * Latest enqueued call, kept so that refresh and onDestroy can cancel it.
   */
  private Call<JSONObject> currentCall;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ask_list);
    ButterKnife.bind(this);

    // インテントからプロパティ取得
    Intent intent = getIntent();
    this.targetId = intent.getStringExtra("ID");
    // The mode sets the toolbar title, the logged "from" value and the endpoint that loadAsk
    // calls.
    this.mode = (AskFindMode) intent.getSerializableExtra("MODE");

    // ActionBar のセット
    setSupportActionBar(this.toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle(getString(mode.getLabelId()));
    }

    this.userSession = new UserSession(getApplicationContext());
    RetrofitApiClient apiClient = new RetrofitApiClient.Builder().build();
    // WEB API の Interface をセット
    this.userService = apiClient.createService(UserService.class);
    this.itemService = apiClient.createService(ItemService.class);

    // ロギングサービス
    HashMap<String, String> attrs = new HashMap<>();
    attrs.put("from", mode.toString().toLowerCase());
    // Records a page view for the signed-in user, with the lowercased string form of the mode
    // under "from".
    Logger.publishPv("/ask_find/", userSession.getUserId(), attrs);

    // AskListAdapter
    this.adapter = new AskListAdapter(this, new ArrayList<>());

    LinearLayoutManager layoutManager = new LinearLayoutManager(this);

    // スクロールイベントの処理
    this.endlessScrollListener = new EndlessScrollListener(3, layoutManager) {

      @Override
      public void onLoadMore(int pageNum) {
        loadAsk(pageNum);
      }

      @Override
      public void onScrollDown() {
        // 下スクロール時ｉ、FAB を隠す
        if (fab.isShown()) fab.hide();
      }

      @Override
      public void onScrollUp() {
        // 上スクロール時、FAB 表示
        if (!fab.isShown()) fab.show();
        return;
      }
    };

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(endlessScrollListener);
    recyclerView.addItemDecoration(new EdgeToEdgeItemDecoration(unitMargin, cardElevation));
    recyclerView.setAdapter(this.adapter);

    swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
    swipeRefreshLayout.setOnRefreshListener(this);

    // The full-screen loading view stays until the first successful response hides it.
    loading.setVisibility(View.VISIBLE);
    loadAsk(1);
  }

  private void loadAsk(int page) {
    this.page = page;
    this.progressStub = adapter.addProgressBarArea(page);
    Call<JSONObject> call;
    // Each mode maps to one endpoint, which receives the target ID, the signed-in user's ID and
    // the page. For any other mode the method returns before enqueueing, so no callback follows.
    switch (this.mode) {
      case USER_PUBLISH:
        call = this.userService.listPublishAsk(this.targetId, userSession.getUserId(), page);
        break;
      case USER_ANSWERED:
        call = this.userService.listAnsweredAsk(this.targetId, userSession.getUserId(), page);
        break;
      case USER_LIKE:
        call = this.userService.listFavoriteAsk(this.targetId, userSession.getUserId(), page);
        break;
      case ITEM_USED:
        call = this.itemService.listUsedAsk(this.targetId, userSession.getUserId(), page);
        break;
      default:
        return;
    }

    this.currentCall = call;
    call.enqueue(this);
  }

  @Override
  public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
    if (response.isSuccessful()) {
      try {
        // Removes the placeholder that the matching loadAsk added for this page.
        adapter.removeProgressBarArea(progressStub);

        if (loading.getVisibility() == View.VISIBLE) {
          loading.setVisibility(View.GONE);
        }

        // リフレッシュ終了アニメーションのストップ処理
        if (swipeRefreshLayout.isRefreshing()) {
          swipeRefreshLayout.setRefreshing(false);
        }

        JSONObject jsonObject = response.body();
        // org.json's isNull is true both when "results" is missing and when it is JSON null. On
        // page 1 either case shows the empty view. On page 2 or later nothing changes, and the
        // list keeps what it already shows.
        if (!jsonObject.isNull("results")) {
          JSONArray jsonArray = jsonObject.getJSONArray("results");
          for (int i = 0; i < jsonArray.length(); i++) {
            // A malformed entry is logged and skipped, and the rest of the array still loads.
            try {
              adapter.add(new Ask(jsonArray.getJSONObject(i)));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else if (page <= 1) {
          emptyView.setVisibility(View.VISIBLE);
          emptyMessage.setText(getString(R.string.no_ask_message));
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onFailure(Call<JSONObject> call, Throwable thrown) {
    // Canceled calls are ignored. onRefresh cancels the pending call and then starts a new one, so
    // without this return the old call's failure would remove the new request's placeholder and
    // stop the new refresh animation. The same check stops a call canceled in onDestroy from
    // reaching the adapter after it is nulled.
    if (call.isCanceled()) return;
    adapter.removeProgressBarArea(progressStub);
    loading.setVisibility(View.GONE);
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // 画面回転時の toolbar
    if (toolbar != null) {
      Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }
  }

  @Override
  public void onRefresh() {
    // リフレッシュ処理
    if (currentCall != null) currentCall.cancel();
    emptyView.setVisibility(View.GONE);
    adapter.clear();
    // Resets the scroll listener before page 1 is requested, so its paging starts over together
    // with the cleared list.
    endlessScrollListener.onRefresh();
    loadAsk(1);
  }

  @OnClick(R.id.fab)
  public void onClickBottomButton() {
    // 質問投稿画面の起動
    Intent intent = new Intent(this, AskCreateActivity.class);
    startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Cancels before the fields are nulled. The failure callback that follows returns at its
    // isCanceled check.
    if (currentCall != null) currentCall.cancel();
    this.userSession = null;
    this.userService = null;
    this.itemService = null;
    this.targetId = null;
    this.adapter = null;
    this.endlessScrollListener = null;
    this.mode = null;
    this.progressStub = null;
    CommonActions.commonActionAtDestroy(this);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        this.onBackPressed();
        break;
    }
    // Returns true for every item, so every menu selection is treated as handled here.
    return true;
  }

}
