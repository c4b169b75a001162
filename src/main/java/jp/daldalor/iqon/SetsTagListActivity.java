/*
 * Shows a paged grid of sets for the tag passed in the intent extra "tag", fetched through
 * SetsService.listTagSet. onCreate wires the toolbar, adapter, grid layout manager, endless scroll
 * listener and both refresh widgets, then requests page 1. Scrolling asks loadSet for further
 * pages by offset, and pull-to-refresh clears the grid and starts again at page 1. Each request is
 * stored in currentCall, and callbacks from any other call are ignored, so only the latest request
 * changes the UI. Ad stubs are mixed in between sets as AdFrequency decides, and loadAd fills or
 * removes them later.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.SetGridAdapter;
import jp.daldalor.iqon.api.SetsService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.editor.EditorTemplateListActivity;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridUseHeaderItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * タグのセット一覧を表示するActivity
 */
public class SetsTagListActivity  extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * Both dimensions feed the grid item decoration that spaces the cards.
   */
  @BindDimen(R.dimen.card_elevation) int  cardElevation;
  @BindDimen(R.dimen.unit_margin) int unitMargin;
  @BindView(R.id.recycler_view) RecyclerView recyclerView;
  @BindView(R.id.swipe_refresh_layout)
  SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.empty_view) EmptyView emptyView;
  @BindView(R.id.toolbar) Toolbar toolbar;
  @BindView(R.id.loading) RelativeLayout loading;

  /**
   * Id of the editor item, matched again in onOptionsItemSelected.
   */
  private static final int CREATE_SETS_MENU_ID = Menu.FIRST;
  private SetGridAdapter adapter;
  private SetsService service;
  private UserSession userSession;
  private EndlessScrollListener endlessScrollListener;
  /**
   * The newest request. Responses are applied only when their call is this one, so a page still in
   * flight when a refresh starts is discarded.
   */
  private Call<JSONObject> currentCall;
  private String tag;
  private GridUseHeaderItemDecoration itemDecoration;
  /**
   * Intent extra key for the tag, also sent as the "mode" value when the editor item is logged.
   */
  public static final String TAG = "tag";

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sets_grid);
    ButterKnife.bind(this);
    // Read before the action bar title and every request, which both use it.
    tag = getIntent().getStringExtra(TAG);
    setSupportActionBar(toolbar);
    ActionBar actionBar = getSupportActionBar();
    if(actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle("#" + tag);
    }
    service = new RetrofitApiClient.Builder()
        .build()
        .createService(SetsService.class);
    userSession = new UserSession(getApplicationContext());
    HashMap<String, String> attrs = new HashMap<>();
    attrs.put("list_type", "sets_tag_list");
    Logger.publishPv("/set_list/", userSession.getUserId(), attrs);
    // Adapter, layout manager and item decoration must share this column count for the grid to lay
    // out consistently.
    int cellNum = Util.getGridCellCount(getApplicationContext());
    adapter = new SetGridAdapter(this, new ArrayList<Object>(), cellNum, "sets_tag_list");
    CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
    endlessScrollListener =
        new EndlessScrollListener(1, layoutManager) {
          // Called by the scroll listener with the next page to fetch. The scroll-direction
          // callbacks below are left empty.
          @Override public void onLoadMore(final int offset) {
            loadSet(offset);
          }

          @Override public void onScrollUp() {
          }

          @Override public void onScrollDown() {
          }
        };
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addOnScrollListener(endlessScrollListener);
    itemDecoration = new GridUseHeaderItemDecoration(cellNum, unitMargin, cardElevation);
    recyclerView.addItemDecoration(itemDecoration);
    recyclerView.setAdapter(adapter);
    swipeRefreshLayout.setColorSchemeResources(R.color.iqon);
    swipeRefreshLayout.setOnRefreshListener(this);
    emptyView.setColorSchemeResources(R.color.iqon);
    emptyView.setOnRefreshListener(this);
    // Shown until the first response or failure hides it.
    loading.setVisibility(View.VISIBLE);
    // Pages start at 1. The same value is used again by onRefresh.
    loadSet(1);
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if(toolbar != null) {
      Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }
    // The first visible position is read before the layout manager is replaced, so the grid can
    // scroll back to it afterwards.
    final int offset = endlessScrollListener.getFirstVisibleItem();
    int cellNum = Util.getGridCellCount(getApplicationContext());
    adapter.setCellNum(cellNum);
    itemDecoration.setSpanCount(cellNum);
    // A new manager carries the new column count. The scroll listener receives the same instance,
    // so its position tracking matches the view.
    CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
    endlessScrollListener.setLayoutManager(layoutManager);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.scrollToPosition(offset);
  }

  /**
   * APIからタグのセット一覧を取得し表示する
   *
   * @param offset 読み込むページ
   */
  private void loadSet(final int offset) {
    // The placeholder is removed when the request completes, successfully or not.
    final ProgressStub progressStub = adapter.addProgressBarArea(offset);
    (currentCall = service.listTagSet(tag, userSession.getUserId(), offset))
        .enqueue(new Callback<JSONObject>() {
          // Runs on the main thread through Retrofit's callback, so the views can be updated
          // directly.
          @Override public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
            // Stale check: a response for a call that is no longer current changes nothing, not
            // even its own placeholder.
            if(call != currentCall) {
              return;
            }
            if(response.isSuccessful()) {
              try {
                // The placeholder goes first, so new items are appended after the last real entry.
                adapter.removeProgressBarArea(progressStub);
                if(loading.getVisibility() == View.VISIBLE) {
                  loading.setVisibility(View.GONE);
                }
                if(swipeRefreshLayout.isRefreshing()) {
                  swipeRefreshLayout.setRefreshing(false);
                }
                if(emptyView.isRefreshing()) {
                  emptyView.setRefreshing(false);
                }

                final JSONObject jsonObject = response.body();
                // A null "results" means no more data. On page 1 this shows the empty view. On
                // later pages nothing is added and the grid just stops growing.
                if(!jsonObject.isNull("results")) {
                  JSONArray jsonArray = jsonObject.getJSONArray("results");
                  for(int i = 0; i < jsonArray.length(); i++) {
                    try {
                      // The ad decision uses the index the next item would take. If
                      // shouldShowGridAd(6) is true, the stub lands at 6 and the set at 7.
                      final int position = adapter.getItemCount();
                      if (AdFrequency.getInstance().isEnableNativeAd() && AdFrequency.getInstance().shouldShowGridAd(position)) {
                        final AdStub adStub = new AdStub();
                        adapter.add(adStub);
                        loadAd(adStub);
                      }
                      adapter.add(new Set(jsonArray.getJSONObject(i)));
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                } else {
                  if(offset <= 1) {
                    emptyView.setEmptyMessage(R.string.no_sets);
                    emptyView.setButtonText(R.string.my_profile_no_like_sets_button_label);
                    emptyView.setOnClickActionButtonListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View view) {
                        // The empty view's button opens the favorites grid.
                        SetsGridActivity.startFavorite(SetsTagListActivity.this);
                      }
                    });
                    emptyView.setVisibility(View.VISIBLE);
                  }
                }
              } catch(Exception e) {
                e.printStackTrace();
              }
            } else {
              // A non-success HTTP status takes the failure path with a null throwable. It passes
              // that path's stale check because it is the same call.
              onFailure(call, null);
            }
          }

          @Override public void onFailure(Call<JSONObject> call, Throwable t) {
            if(call != currentCall) {
              return;
            }
            // Unlike the success path, these views are reset without checking their current state.
            adapter.removeProgressBarArea(progressStub);
            loading.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            emptyView.setRefreshing(false);
          }
        });
  }

    /**
     * Fills an ad stub in place. On success the unit replaces the stub, if it is still listed. On an
     * empty result or a failure the stub is removed, so no blank cell stays in the grid.
     */
    private void loadAd(final AdStub adStub) {
        try {
            Controller adController = new Controller(this);
            adController.load("5", new OnLoadListener() {

                @Override
                public void onSucess(Unit unit) {
                    // The index is looked up when the ad arrives, because later inserts or a
                    // refresh may have moved or dropped the stub. A result of -1 means it is gone,
                    // so the unit is discarded.
                    final int index = adapter.getObjects().indexOf(adStub);
                    if (index >= 0) {
                        adapter.set(index, unit);
                    }
                }

                @Override
                public void onEmpty(String errorMessage) {
                    adapter.remove(adStub);
                }

                @Override
                public void onFailed(String errorMessage) {
                    try {
                        adapter.remove(adStub);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, userSession.getUserId());
        } catch (AdException e) {
            e.printStackTrace();
            // If the controller cannot be created or started, the stub is removed at once instead
            // of waiting for a callback.
            adapter.remove(adStub);
        }
    }



  @Override public void onRefresh() {
    // Clearing the adapter and resetting the scroll listener restarts paging. The new call made by
    // loadSet replaces currentCall, so late responses from before the refresh are ignored.
    adapter.clear();
    endlessScrollListener.onRefresh();
    if(emptyView.getVisibility() == View.VISIBLE) {
      emptyView.setVisibility(View.GONE);
    }
    loadSet(1);
  }

  /**
   * The editor item is always shown as an action-bar icon.
   */
  @Override public boolean onCreateOptionsMenu(Menu menu) {
    menu.add(Menu.NONE, CREATE_SETS_MENU_ID, Menu.NONE, getString(R.string.editor_top_label))
        .setIcon(R.drawable.ic_action_bar_pencil_button)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    return super.onCreateOptionsMenu(menu);
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    switch(item.getItemId()) {
      case android.R.id.home:
        finish();
        result = true;
        break;
      case CREATE_SETS_MENU_ID:
        // Logged before opening the editor, which receives the tag and the current orientation.
        HashMap<String, String> attrs = new HashMap<>();
        attrs.put("mode", TAG);
        Logger.publishEvent("/tap/actionbar/editor/", userSession.getUserId(), attrs);
        Intent intent = new Intent(this, EditorTemplateListActivity.class);
        intent.putExtra("TAGS", tag);
        intent.putExtra("IS_LANDSCAPE", Util.isLandscape(getApplicationContext()));
        startActivity(intent);
        result = true;
        break;
    }

    // Unhandled ids return false without being passed to the superclass.
    return result;
  }



}
