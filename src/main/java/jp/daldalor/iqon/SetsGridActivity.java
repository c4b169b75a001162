/*
 * Shows a paged grid of sets for one of six list kinds, chosen by the list type extra, with an
 * optional id and title. onCreate reads the extras, sets the title, builds the grid and requests
 * page 1; the scroll listener requests later pages, and pull to refresh clears the grid and starts
 * again at page 1. Every request goes through loadSet, which stores the call in currentCall, and
 * onResponse and onFailure ignore any call that is no longer current. Responses append sets to the
 * adapter and insert ad placeholders, which are replaced or removed once their ad load finishes.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import java.util.HashMap;

import jp.daldalor.iqon.ad.AdException;
import jp.daldalor.iqon.ad.Controller;
import jp.daldalor.iqon.ad.OnLoadListener;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.adapters.SetGridAdapter;
import jp.daldalor.iqon.api.SetsService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.AdFrequency;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.ProgressStub;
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
 * セット一覧画面
 */
public class SetsGridActivity extends AppCompatActivity
    implements SwipeRefreshLayout.OnRefreshListener, Callback<JSONObject> {

  /**
   * Extra keys shared by the start methods and onCreate: LIST_TYPE holds a SetsListType, ID the
   * brand, item or user id, and TITLE a display title.
   */
  public static final String LIST_TYPE = "list_type";
  public static final String ID = "id";
  public static final String TITLE = "title";

  /**
   * セット情報取得処理で使う一覧のタイプ.
   */
  public enum SetsListType {
    /** お気に入りセット一覧. */
    SETS_FAVORITE_LIST(R.string.favorite_sets),
    /** ブランド別セット一覧. */
    SETS_BRAND_LIST(0),
    /** 商品の使用セット一覧. */
    SETS_ITEM_LIST(R.string.sets_list_item_used),
    /** ユーザの投稿セット一覧. */
    SETS_USER_PUBLISH_LIST(R.string.publish_sets),
    /** ユーザのいいねセット一覧. */
    SETS_USER_LIKE_LIST(R.string.like_sets),
    /** ユーザのコメントセット一覧. */
    SETS_USER_COMMENT_LIST(R.string.comment_sets);

    /**
     * String resource for the toolbar title. A value of 0 means none, and onCreate then falls back
     * to the TITLE extra, which only startBrand supplies.
     */
    private final int titleResId;

    SetsListType(int titleResId) {
      this.titleResId = titleResId;
    }

    public int getTitleResId() {
      return titleResId;
    }
  }

  private static Intent createIntent(@NonNull Context context, @NonNull SetsListType listType) {
    Intent intent = new Intent(context, SetsGridActivity.class);
    intent.putExtra(LIST_TYPE, listType);
    // FLAG_ACTIVITY_NEW_TASK lets the start methods be called with a context that is not an
    // activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }

  public static void startFavorite(@NonNull Context context) {
    Intent intent = createIntent(context, SetsListType.SETS_FAVORITE_LIST);
    context.startActivity(intent);
  }

  public static void startBrand(@NonNull Context context, @NonNull String brandId,
      @NonNull String title) {
    Intent intent = createIntent(context, SetsListType.SETS_BRAND_LIST);
    intent.putExtra(ID, brandId);
    intent.putExtra(TITLE, title);
    context.startActivity(intent);
  }

  /**
   * Puts no TITLE extra, so the toolbar title comes only from the type's title resource; with
   * SETS_BRAND_LIST the title stays blank.
   */
  public static void startById(@NonNull Context context, @NonNull SetsListType type,
      @NonNull String targetId) {
    Intent intent = createIntent(context, type);
    intent.putExtra(ID, targetId);
    context.startActivity(intent);
  }

  @BindView(R.id.recycler_view)
  RecyclerView recyclerView;
  @BindView(R.id.swipe_refresh_layout)
  SwipeRefreshLayout swipeRefreshLayout;
  @BindView(R.id.empty_view)
  EmptyView emptyView;
  @BindView(R.id.loading)
  RelativeLayout loading;
  @BindView(R.id.toolbar)
  Toolbar toolbar;
  /**
   * Pixel sizes used for the grid's item spacing.
   */
  @BindDimen(R.dimen.unit_margin) int unitMargin;
  @BindDimen(R.dimen.card_elevation) int cardElevation;

  private SetsService setsService;
  private UserService userService;
  private UserSession userSession;

  /**
   * Page number of the most recent request; onResponse uses it so that only an empty first page
   * shows the empty view.
   */
  private int page;
  private SetGridAdapter adapter;
  private EndlessScrollListener endlessScrollListener;
  private ProgressStub progressStub;
  /**
   * Only the response to this call is handled; any earlier call still in flight is ignored when it
   * completes.
   */
  private Call<JSONObject> currentCall;

  private SetsListType listType;
  private String id;

  private GridUseHeaderItemDecoration itemDecoration;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.sets_grid);
    ButterKnife.bind(this);

    Intent intent = getIntent();
    // The list type extra is required, because the code below dereferences listType with no null
    // check.
    listType = (SetsListType) intent.getSerializableExtra(LIST_TYPE);
    id = intent.getStringExtra(ID);
    String title = intent.getStringExtra(TITLE);

    setSupportActionBar(toolbar);

    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setTitle("");

      // The resource title takes precedence over the TITLE extra. The title is blanked first so
      // that the activity label is not shown when neither is set.
      if (listType.getTitleResId() != 0) {
        actionBar.setTitle(listType.getTitleResId());
      } else if (title != null) {
        actionBar.setTitle(title);
      }
    }

    RetrofitApiClient client = new RetrofitApiClient.Builder().build();
    setsService = client.createService(SetsService.class);
    userService = client.createService(UserService.class);
    userSession = new UserSession(getApplicationContext());

    // PV
    HashMap<String, String> logBody = new HashMap<>();
    // Logs a page view tagged with the list type in lower case; for example, SETS_USER_LIKE_LIST
    // becomes sets_user_like_list.
    logBody.put("list_type", listType.toString().toLowerCase());
    Logger.publishPv("/sets_grid/", userSession.getUserId(), logBody);

    // The column count depends on the current configuration and is recomputed in
    // onConfigurationChanged; the adapter, layout manager and item decoration must all use the
    // same value.
    int cellNum = Util.getGridCellCount(getApplicationContext());
    adapter = new SetGridAdapter(this, new ArrayList<>(), cellNum, listType.toString().toLowerCase());
    CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
    // Whenever onLoadMore fires, the page it reports is requested through loadSet. The scroll
    // direction callbacks do nothing here.
    endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
      @Override
      public void onLoadMore(int current_page) {
        loadSet(current_page);
      }

      @Override
      public void onScrollDown() {}

      @Override
      public void onScrollUp() {}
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

    // The full-screen loading layout is shown for the initial load only; hideLoading hides it when
    // any current response or failure arrives.
    loading.setVisibility(View.VISIBLE);
    this.loadSet(1);
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (toolbar != null) {
      Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }

    // The first visible position is read before the layout manager is replaced, because the old
    // scroll state is lost once the new one is set.
    int firstVisibleItemPosition = endlessScrollListener.getFirstVisibleItem();
    int cellNum = Util.getGridCellCount(getApplicationContext());
    adapter.setCellNum(cellNum);
    itemDecoration.setSpanCount(cellNum);
    // A new layout manager is built for the new span count and is also given to the scroll
    // listener, so its paging checks follow the new grid.
    CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
    endlessScrollListener.setLayoutManager(layoutManager);
    recyclerView.setLayoutManager(layoutManager);
    // リサイズ前の先頭の要素を再表示する
    recyclerView.scrollToPosition(firstVisibleItemPosition);
  }

  /**
   * Records the page and adds a progress placeholder before sending the request. The endpoint
   * depends on listType, and every type except the favorite list also sends the id extra along
   * with the session user id.
   */
  private void loadSet(int page) {
    this.page = page;
    progressStub = adapter.addProgressBarArea(page);

    String userId = userSession.getUserId();
    switch (listType) {
      case SETS_FAVORITE_LIST: // セットお気に入り一覧
        (currentCall = setsService.listPopularSet(userId, page)).enqueue(this);
        break;
      case SETS_BRAND_LIST: // ブランド別セット一覧
        (currentCall = setsService.listBrandSet(id, userId, page)).enqueue(this);
        break;
      case SETS_ITEM_LIST: // 商品使用セット一覧
        (currentCall = setsService.listItemSet(id, userId, page)).enqueue(this);
        break;
      case SETS_USER_PUBLISH_LIST: // ユーザ投稿セット一覧
        (currentCall = userService.listPublishSet(id, userId, page)).enqueue(this);
        break;
      case SETS_USER_LIKE_LIST: // ユーザお気に入りセット一覧
        (currentCall = userService.listFavoriteSet(id, userId, page)).enqueue(this);
        break;
      case SETS_USER_COMMENT_LIST: // ユーザコメントセット一覧
        (currentCall = userService.listCommentedSet(id, userId, page)).enqueue(this);
        break;
    }
  }

  @Override
  public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
    // Drops stale callbacks; for example, a page 2 response that arrives after a refresh has
    // already started a new page 1 request.
    if (call != currentCall) {
      return;
    }
    if (response.isSuccessful()) {
      try {
        hideLoading();

        JSONObject jsonObject = response.body();
        if (!jsonObject.isNull("results")) {
          JSONArray jsonArray = jsonObject.getJSONArray("results");
          for (int i = 0; i < jsonArray.length(); i++) {
            try {
              // The check uses the item count before this set is added, so an ad placeholder that
              // is due goes in just ahead of the set.
              int position = adapter.getItemCount();
              if (AdFrequency.getInstance().isEnableNativeAd()) {
                if (AdFrequency.getInstance().shouldShowGridAd(position)) {
                  final AdStub adStub = new AdStub();
                  adapter.add(adStub);
                  loadAd(adStub);
                }
              }
              Set set = new Set(jsonArray.getJSONObject(i));
              adapter.add(set);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        } else {
          // An empty later page just ends the list. The empty view's button opens the favorite
          // sets list.
          if (page <= 1) {
            emptyView.setEmptyMessage(R.string.no_sets);
            emptyView.setButtonText(R.string.my_profile_no_like_sets_button_label);
            emptyView.setOnClickActionButtonListener(new View.OnClickListener() {
              @Override
              public void onClick(View view) {
                startFavorite(SetsGridActivity.this);
              }
            });
            emptyView.setVisibility(View.VISIBLE);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      // An unsuccessful response only clears the loading state; the grid keeps what it already
      // shows.
      hideLoading();
    }
  }

  @Override
  public void onFailure(Call<JSONObject> call, Throwable t) {
    if (call != currentCall) {
      return;
    }
    hideLoading();
  }

  private void hideLoading() {
    // Removes only the placeholder added by the latest loadSet call.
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

  // 広告読み込み
  private void loadAd(final AdStub adStub) {
    try {
      // onSucess writes the unit at the stub's current index, if it is still listed. onEmpty and
      // onFailed remove the stub by reference.
      Controller controller = new Controller(this);
      controller.load("5", new OnLoadListener() {
        @Override
        public void onSucess(Unit unit) {
          // Looks the stub up again by reference, because items added or removed since it was
          // inserted can shift its index, and a refresh may have removed it.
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
      }, userSession.getUserId());
    } catch (AdException e) {
      e.printStackTrace();
      adapter.remove(adStub);
    }
  }

  @Override
  public void onRefresh() {
    // Clears the grid and resets the scroll listener before reloading page 1. The new request
    // replaces currentCall, so any earlier request still in flight is ignored.
    adapter.clear();
    endlessScrollListener.onRefresh();
    if (emptyView.getVisibility() == View.VISIBLE) {
      emptyView.setVisibility(View.GONE);
    }
    this.loadSet(1);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the toolbar's up button is handled, by finishing this activity; every other item
    // returns false.
    boolean returnValue = false;

    switch (item.getItemId()) {
      case android.R.id.home:
        finish();
        returnValue = true;
        break;
    }

    return returnValue;
  }

}
