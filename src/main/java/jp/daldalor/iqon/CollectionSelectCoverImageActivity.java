/*
 * Lets the user pick a cover image for a collection from that collection's items and hands the
 * choice back to the caller. startForResult launches it with a collection id, onCreate builds a
 * grid and requests page 1, and the EndlessScrollListener asks for further pages through
 * loadCollectionItem. Each request adds a progress row to the adapter and is answered by this
 * activity's own onResponse or onFailure, which remove that row, hide the loading views and append
 * the items whose content_type is 1. The fields page and progressStub are written by each new
 * request and read by the next callback, so they hold the values of the most recently started
 * request. Tapping an item returns it as a RESULT_OK extra under SELECTED_COVER_IMAGE_DATA and
 * finishes the screen.
 */
package jp.daldalor.iqon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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

import jp.daldalor.iqon.adapters.CollectionSimpleGridAdapter;
import jp.daldalor.iqon.api.CollectionService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.collection.CoverImageData;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EmptyView;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionSelectCoverImageActivity extends AppCompatActivity implements Callback<JSONObject>,
        CollectionSimpleGridAdapter.OnClickItemListener {

    /**
     * Intent extra key for the collection id; it is private, so callers supply the id through
     * startForResult.
     */
    private static final String COLLECTION_ID = "collection_id";

    /**
     * Request code passed by startForResult, which the caller's onActivityResult can compare to
     * recognise this screen's result.
     */
    public static final int REQUEST_CODE_SELECTED_COVER_IMAGE = 1;
    /**
     * Result extra key under which onClick stores the chosen CoverImageData.
     */
    public static final String SELECTED_COVER_IMAGE_DATA = "selected_cover_image_data";

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_view)
    EmptyView emptyView;
    @BindView(R.id.loading)
    RelativeLayout loading;
    /**
     * The item decoration spaces grid cells by a quarter of this margin on each side and half of
     * it below.
     */
    @BindDimen(R.dimen.unit_margin)
    int unitMargin;

    private String collectionId;
    private CollectionSimpleGridAdapter adapter;
    private CollectionService service;
    private EndlessScrollListener endlessScrollListener;
    /**
     * Page number of the latest request; both callbacks read it to decide whether an empty or
     * failed result belongs to the first page.
     */
    private int page;
    /**
     * Progress row added for the latest request, removed by whichever callback runs next.
     */
    private ProgressStub progressStub;

    /***
     * 起動処理
     * @param activity アクティビティ
     * @param collectionId コレクションID
     */
    public static void startForResult(@NonNull Activity activity, @NonNull String collectionId) {
        // The caller receives the result in its onActivityResult under
        // REQUEST_CODE_SELECTED_COVER_IMAGE, with RESULT_OK and the data extra when an item was
        // tapped.
        Intent intent = new Intent(activity, CollectionSelectCoverImageActivity.class);
        intent.putExtra(COLLECTION_ID, collectionId);
        activity.startActivityForResult(intent, REQUEST_CODE_SELECTED_COVER_IMAGE);
    }


    /**
     * 画像選択
     * 一覧からコレクションのカバー画像に設定する画像を選択する
     * @param savedInstanceState savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_select_cover_image_layout);
        ButterKnife.bind(this);

        // Read once here and reused both for the page-view log attributes and for every page
        // request.
        collectionId = getIntent().getStringExtra(COLLECTION_ID);

        // ActionBar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.collection_edit_cover_image_select);
        }

        // ログ
        UserSession userSession = new UserSession(getApplicationContext());
        HashMap<String, String> attr = new HashMap<>();
        attr.put("collection_id", collectionId);
        // The page view carries the collection id as an attribute.
        Logger.publishPv("/collection_edit_select_cover_image/", userSession.getUserId(), attr);

        // service
        RetrofitApiClient apiClient = new RetrofitApiClient.Builder().build();
        // This client is built without withGson, and the activity receives responses as
        // JSONObject, which onResponse parses field by field.
        service = apiClient.createService(CollectionService.class);

        // adapter
        int cellNum = getGridCellCount(getApplicationContext());
        adapter = new CollectionSimpleGridAdapter(this, new ArrayList<>(), cellNum);
        adapter.setOnClickItemListener(this);

        // GridLayoutManager
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);

        // EndlessScrollListener
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int page) {
                loadCollectionItem(page);
            }

            @Override
            public void onScrollUp() {}

            @Override
            public void onScrollDown() {}
        };

        // RecyclerView
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
                // The footer progress row gets no offsets; grid cells get unitMargin/4 left and
                // right and unitMargin/2 below, so with a 16px margin that is 4, 4 and 8px.
                if (!(viewHolder instanceof FooterProgressLayoutHolder)) {
                    outRect.left = unitMargin / 4;
                    outRect.right = unitMargin / 4;
                    outRect.bottom = unitMargin / 2;
                }
            }
        });
        recyclerView.setAdapter(adapter);

        // ローディング
        loading.setVisibility(View.VISIBLE);

        // 初期ロード
        loadCollectionItem(1);
    }

    /**
     * コンフィグれーション変更時
     * @param newConfig 新コンフィグ
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (null != toolbar) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }

        // The first visible position is read before the layout manager is replaced, so the same
        // item can be scrolled back into view once the column count has changed.
        int firstVisibleItem = endlessScrollListener.getFirstVisibleItem();

        // GridLayoutManagerCellNum
        int cellNum = getGridCellCount(getApplicationContext());

        // adapter更新
        adapter.setCellNum(cellNum);

        // GridLayoutManager
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(this, cellNum, adapter);
        // The scroll listener gets the new manager as well; otherwise it would keep reading
        // positions from the replaced one.
        endlessScrollListener.setLayoutManager(layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(firstVisibleItem);
    }

    /***
     * コレクションに登録されている Item 一覧取得
     * @param page ページ
     */
    private void loadCollectionItem(int page) {
        // Both values are stored before the call is enqueued so the callback can find the progress
        // row and the page number.
        this.page = page;
        progressStub = adapter.addProgressBarArea(page);
        // The response is delivered to this activity's onResponse or onFailure.
        service.listCollectionItem(collectionId, null, page).enqueue(this);
    }

    /***
     * 一覧取得コールバック
     * @param call コール
     * @param response レスポンス
     */
    @Override
    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
        // A response that is not successful changes nothing, so the progress row and loading view
        // remain on screen.
        if(response.isSuccessful()) {
            try {
                // Clean-up runs before parsing, so the progress row and spinners are cleared even
                // when the body then fails to parse.
                adapter.removeProgressBarArea(progressStub);
                if(loading.getVisibility() ==  View.VISIBLE) {
                    loading.setVisibility(View.GONE);
                }
                if (emptyView.isRefreshing()) {
                    emptyView.setRefreshing(false);
                }

                JSONObject json = response.body();
                // Each entry is parsed on its own; an entry that throws is printed and skipped
                // while the rest still load, and entries whose content_type is not 1 are ignored.
                if(!json.isNull("results")) {
                    JSONArray jsonArray = json.getJSONArray("results");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            JSONObject o = jsonArray.getJSONObject(i);
                            String collectionContentId = o.getString("collection_content_id");
                            int contentType = o.getInt("content_type");
                            if (contentType == 1) {
                                adapter.add(new CoverImageData<>(collectionContentId, contentType, new Item(o.getJSONObject("item"))));
                            }
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }
                } else if(page <= 1) {
                    emptyView.setEmptyMessage(R.string.no_collection_item);
                    emptyView.hideActionButton();
                    emptyView.setVisibility(View.VISIBLE);
                }
            } catch (Exception ex) { ex.printStackTrace(); }
        }
    }
    /***
     * 一覧取得失敗
     * @param call コール
     * @param throwable エラー
     */
    @Override
    public void onFailure(Call<JSONObject> call, Throwable throwable) {
        // On failure the progress row and loading views are always cleared, but the empty message
        // is shown only when the first page failed.
        adapter.removeProgressBarArea(progressStub);
        loading.setVisibility(View.GONE);
        if (emptyView.isRefreshing()) {
            emptyView.setRefreshing(false);
        }
        if (page <= 1) {
            emptyView.setEmptyMessage(R.string.no_collection_item);
            emptyView.hideActionButton();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 要素クリック
     * @param coverImageData カバー画像データ
     */
    @Override
    public void onClick(CoverImageData coverImageData) {
        // The tapped item goes back to the caller unchanged, and finish returns control to it
        // right away.
        Intent intent = new Intent();
        intent.putExtra(SELECTED_COVER_IMAGE_DATA, coverImageData);
        setResult(RESULT_OK, intent);
        finish();
    }

    /***
     * アクションバーメニュー選択
     * @param item アイテム
     * @return 常に true
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow behaves like the back key, which ends the screen without setting a result;
        // the method returns true for every item, handled or not.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }

    /***
     * GridLayoutManagerCellNum取得
     * @param context コンテキスト
     * @return セル数
     */
    private int getGridCellCount(Context context) {
        // Phone portrait gives 3 columns, tablet landscape 7, and either tablet portrait or phone
        // landscape 5.
        int num = 3;
        if (Util.isTablet(context) && Util.isLandscape(context)) {
            num = 7;
        } else if (Util.isTablet(context) || Util.isLandscape(context)) {
            num = 5;
        }
        return num;
    }
}
