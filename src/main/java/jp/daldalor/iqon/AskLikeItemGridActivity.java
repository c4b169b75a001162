/*
 * Shows the signed-in user's liked items in a grid whose column count depends on the current
 * device configuration, and loads pages from the web API as the user scrolls. onCreate builds the
 * adapter and the grid layout manager with the same cell count, attaches an EndlessScrollListener
 * that requests further pages, and requests page 1. The activity receives each Retrofit callback:
 * it removes the page's progress placeholder, appends the parsed items, and on an empty first page
 * turns the empty view into a prompt that opens item search. Pull-to-refresh on either the list or
 * the empty view clears the adapter and reloads from page 1. A configuration change rebuilds the
 * layout manager for the new column count while keeping the scroll position.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import java.util.ArrayList;

import jp.daldalor.iqon.adapters.AskLikeItemAdapter;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AskLikeItemGridActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, retrofit2.Callback<JSONObject> {
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.swipe_refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.loading) RelativeLayout loading;
  @BindView(R.id.empty_view) EmptyView emptyView;
  @BindDimen(R.dimen.card_elevation) int cardElevation;
  @BindDimen(R.dimen.unit_margin) int unitMargin;

  private UserSession userSession;
  private UserService service;
  /**
   * Page number of the latest request. onResponse uses it so that only an empty first page shows
   * the empty prompt.
   */
  private int page;
  private AskLikeItemAdapter adapter;
  private EndlessScrollListener endlessScrollListener;
  /**
   * Placeholder of the most recent page request, replaced by each loadItem.
   */
  private ProgressStub progressStub;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.item_grid);
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle(R.string.like_item);
    }

    RetrofitApiClient apiClient = new RetrofitApiClient.Builder().build();
    // WEB API の Interface をセット
    this.service = apiClient.createService(UserService.class);
    this.userSession = new UserSession(getApplicationContext());

    // The adapter and the layout manager must agree on the column count, so both take this value.
    // onConfigurationChanged keeps them in step afterwards.
    int cellNum = Util.getGridCellCount(getApplicationContext());
    this.adapter = new AskLikeItemAdapter(this, new ArrayList<>(), cellNum);

    CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, this.adapter);
    // スクロールイベントの処理
    this.endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
      @Override
      public void onLoadMore(int pageNum) {
        loadItem(pageNum);
      }

      @Override
      public void onScrollDown() {
        // no action
      }

      @Override
      public void onScrollUp() {
        // no action
      }
    };

    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(this.endlessScrollListener);
    GridSpacingItemDecoration itemDecoration = new GridSpacingItemDecoration(unitMargin, cardElevation);
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setAdapter(this.adapter);

    swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
    swipeRefreshLayout.setOnRefreshListener(this);
    // The empty view is a refresh source too. Pulling it calls onRefresh, which hides it and
    // reloads page 1.
    emptyView.setColorSchemeResources(R.color.iqon);
    emptyView.setOnRefreshListener(this);

    loading.setVisibility(View.VISIBLE);
    loadItem(1);
  }

  private static Intent createIntent(@NonNull Context context) {
    return new Intent(context, AskLikeItemGridActivity.class);
  }

  /**
   * Launches this screen for a result. The caller's requestCode comes back to its
   * onActivityResult.
   */
  public static void startForResult(@NonNull Activity activity, int requestCode) {
    activity.startActivityForResult(createIntent(activity), requestCode);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // 画面回転時の toolbar
    if (toolbar != null) {
      Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }

    // Reads the first visible position from the listener before the manager is replaced, because
    // the new manager starts with no scroll state.
    int currentPosition = endlessScrollListener.getFirstVisibleItem();
    int newCellNum = Util.getGridCellCount(getApplicationContext());
    // Example: if the cell count changes from 2 to 3, the adapter learns the new value before the
    // new three-column manager is built from it.
    this.adapter.setCellNum(newCellNum);

    CustomGridLayoutManager newLayoutManager = new CustomGridLayoutManager(this, newCellNum, this.adapter);
    // The listener gets the new manager as well, so its visible-item counts come from the manager
    // attached to the RecyclerView.
    this.endlessScrollListener.setLayoutManager(newLayoutManager);
    this.recyclerView.setLayoutManager(newLayoutManager);
    // Restores the item that was first visible, though under a different column count it may sit
    // in a different column.
    this.recyclerView.scrollToPosition(currentPosition);
  }

  private void loadItem(int newPageNum) {
    this.page = newPageNum;
    this.progressStub = this.adapter.addProgressBarArea(newPageNum);
    String userId = userSession.getUserId();
    // The signed-in user's ID fills both ID parameters, so the grid lists the viewer's own likes.
    Call<JSONObject> call = this.service.listLikedItem(userId, userId, newPageNum);
    call.enqueue(this);
  }

  @Override
  public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
    if (response.isSuccessful()) {
      try {
        this.adapter.removeProgressBarArea(this.progressStub);

        if (this.loading.getVisibility() == View.VISIBLE) {
          this.loading.setVisibility(View.GONE);
        }

        if (this.swipeRefreshLayout.isRefreshing()) {
          this.swipeRefreshLayout.setRefreshing(false);
        }

        // Also stops the empty view's own refresh animation, because a refresh may have started
        // there.
        if (this.emptyView.isRefreshing()) {
          this.emptyView.setRefreshing(false);
        }

        JSONObject jsonObject = response.body();
        // A missing or null "results" on the first page turns the empty view into a prompt. On
        // later pages the grid is left unchanged.
        if (!jsonObject.isNull("results")) {
          JSONArray jsonArray = jsonObject.getJSONArray("results");
          for (int i = 0; i < jsonArray.length(); i++) {
            try {
              adapter.add(new Item(jsonArray.getJSONObject(i)));
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else if (page <= 1) {
          emptyView.setEmptyMessage(R.string.no_item_liked);
          emptyView.setButtonText(R.string.like_list_recommend_items_empty_button);
          // The prompt's button opens the item search screen.
          emptyView.setOnClickActionButtonListener(v -> {
            // アイテム検索画面への遷移
            Intent intent = new Intent(AskLikeItemGridActivity.this, SearchTopActivity.class);
            startActivity(intent);
          });

          emptyView.setVisibility(View.VISIBLE);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onFailure(Call<JSONObject> call, Throwable thrown) {
    // nothing
  }

  @Override
  public void onRefresh() {
    // リフレッシュ処理
    adapter.clear();
    endlessScrollListener.onRefresh();

    // Hides the empty prompt before the reload, so a non-empty first page is not covered by it.
    if (emptyView.getVisibility() == View.VISIBLE) {
      emptyView.setVisibility(View.GONE);
    }
    loadItem(1);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // Up closes this screen with finish instead of going through back navigation.
        this.finish();
        break;
    }
    return true;
  }

}
