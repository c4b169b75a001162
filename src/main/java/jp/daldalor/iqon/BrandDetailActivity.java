/*
 * Shows one brand's detail screen. It loads the brand record, its clippings, new items and
 * published sets, fills a column of cards from them, and drives a parallax header with a Ken Burns
 * image cycle plus an optimistic like/unlike toggle. onCreate either restores these fields from
 * the saved Bundle and calls updateBrandDetailLayout directly, or starts BrandLoadTask, which
 * fills the fields and then calls updateBrandDetailLayout on the UI thread. That method then
 * requests header items, whose result comes back as a bus event received only between onResume and
 * onPause, and nearby stores, whose result adds a store card. The item search parameter needs the
 * brand name already on screen, so it is requested once in onCreate and again after the load
 * finishes.
 */
package jp.daldalor.iqon;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.api.StoreService;
import jp.daldalor.iqon.api.UserService;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.events.LoadBrandDetailHeaderItemEvent;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Brand;
import jp.daldalor.iqon.models.Clipping;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.models.StoreData;
import jp.daldalor.iqon.models.item.search.ItemCategory;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;
import jp.daldalor.iqon.tasks.UserSessionFetchDataTask;
import jp.daldalor.iqon.ui.ClippingCellView;
import jp.daldalor.iqon.ui.KenBurnsView;
import jp.daldalor.iqon.ui.MenuFromDetailListView;
import jp.daldalor.iqon.ui.MenuListView;
import jp.daldalor.iqon.ui.NotifyingScrollView;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the scroll listener of the NotifyingScrollView so that onScrollChanged can
 * move the header pieces as the content scrolls.
 */
public class BrandDetailActivity extends AppCompatActivity implements NotifyingScrollView.OnScrollChangedListener {

    /**
     * Upper bound on store cells added by updateStoreList, even when the nearby-store response
     * holds more entries.
     */
    private static final int MAX_STORE_COUNT = 30;

    /**
     * Serves as the limit sent to the clipping, item and set requests, as the number of columns
     * per thumbnail row, and as the cap when clippings and sets are parsed; showNewItemNum is this
     * value or twice it.
     */
    private static final int ROW_CONTENTS_LIMIT = 3;

    /**
     * Caps how many new items are parsed from the item response and fixes the length of the URL
     * array handed to the Ken Burns view, so both are 3.
     */
    private static final int HEADER_IMAGES_LIMIT = 3;

    private String brandId;

    private View headerShadow;

    private FrameLayout brandDetailHeader;

    private UserSession userSession;

    private Brand brand;

    private LayoutInflater inflater;

    /**
     * On-screen like state, flipped at once when tapped and flipped back by rollbackLikeState on
     * failure; brand.isLike() changes only after the server confirms.
     */
    private boolean isLike = false;

    private int commonSpaceSize;

    private ArrayList<Item> newItems;

    /**
     * Maximum thumbnails drawn in the new-item and set grids: 3 in portrait and 6 in landscape,
     * set once in onCreate.
     */
    private int showNewItemNum;

    private ArrayList<Set> publishSets;

    private List<Clipping> brandClippings;

    /**
     * Total clipping count reported in the response's info object, not the number of clippings
     * held; it decides whether the "see more" label shows.
     */
    private int brandClippingsTotal;

    private MenuFromDetailListView menuFromDetailListView;

    /**
     * Items whose images feed the Ken Burns header; null until the header event arrives or a saved
     * state holds them, and when non-null updateBrandDetailLayout starts the effect without a new
     * request.
     */
    private ArrayList<Item> headerItems;

    // ブラントに関するAPIをまとめて実行するタスク
    private static class BrandLoadTask extends AsyncTask<Void, Void, ApiRequest> {

        /**
         * The task reaches the activity only through this weak reference, so every field it reads
         * or writes on the activity goes through reference.get().
         */
        private WeakReference<BrandDetailActivity> reference;
        private String brandId;
        private JSONObject publishSetsResponse;
        private JSONObject clippingResponse;
        private JSONObject itemResponse;

        public BrandLoadTask(BrandDetailActivity activity) {
            super();
            reference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            // Copies brandId on the UI thread before the background work; with no id the task is
            // cancelled, so AsyncTask calls onCancelled instead of onPostExecute and the loading
            // view stays up.
            if (reference.get().brandId != null) {
                this.brandId = reference.get().brandId;
            } else {
                this.cancel(true);
            }
        }

        @Override
        protected ApiRequest doInBackground(Void... params) {
            // The brand detail request is the return value and decides success; the clipping, item
            // and set responses are stored in fields only when they answer HTTP 200 and stay null
            // otherwise. The four requests run one after another on this background thread.
            ApiRequest request;
            try {
                // ブランド詳細の取得
                request = new ApiRequest();
                request.setPath("brand/" + this.brandId + "/");
                // Sends the current user id as like_user_id with the brand request; the like state
                // shown later is read from brand.isLike().
                request.setParam("like_user_id", reference.get().userSession.getUserId());
                request.execute();

                // クリッピングの取得
                ApiRequest apiClippingRequest = new ApiRequest();
                apiClippingRequest.setPath("/clipping/");
                apiClippingRequest.setParam("brand_id", this.brandId);
                apiClippingRequest.setParam("limit", String.valueOf(ROW_CONTENTS_LIMIT));
                apiClippingRequest.execute();
                if (apiClippingRequest.getResponseCode() == 200) {
                    clippingResponse = apiClippingRequest.getJSONResponse();
                }

                // 新着アイテムの取得
                ApiRequest apiItemRequest = new ApiRequest();
                apiItemRequest.setPath("/item/");
                apiItemRequest.setParam("brand", this.brandId);
                apiItemRequest.setParam("limit", String.valueOf(ROW_CONTENTS_LIMIT));
                apiItemRequest.execute();
                if (apiItemRequest.getResponseCode() == 200) {
                    itemResponse = apiItemRequest.getJSONResponse();
                }

                // 公開セットの取得
                ApiRequest apiPublishSetsRequest = new ApiRequest();
                apiPublishSetsRequest.setPath("/sets/");
                apiPublishSetsRequest.setParam("brand_id", this.brandId);
                apiPublishSetsRequest.setParam("limit", String.valueOf(ROW_CONTENTS_LIMIT));
                apiPublishSetsRequest.execute();
                if (apiPublishSetsRequest.getResponseCode() == 200) {
                    publishSetsResponse = apiPublishSetsRequest.getJSONResponse();
                }
            } catch (Exception e) {
                // An exception from any of the four requests, including the later optional ones,
                // turns the whole result into null, which onPostExecute treats as a failure.
                request = null;
            }
            return request;
        }

        @Override
        protected void onPostExecute(ApiRequest apiRequest) {
            // Only a non-null request with HTTP 200 counts as success; anything else goes to the
            // else branch, which shows the alert and closes the screen.
            if (apiRequest != null && apiRequest.getResponseCode() == 200) {
                Brand brand = null;
                try {
                    // ブランド詳細データの切り出し
                    JSONObject resultJSONObject = apiRequest.getJSONResponse();
                    // When results is absent brand stays null, and the first brand access in
                    // updateBrandDetailLayout then throws into the catch below, which shows the
                    // same alert.
                    if (!resultJSONObject.isNull("results")) {
                        JSONArray jsonArray = resultJSONObject.getJSONArray("results");
                        // Only the first element of results is used as the brand.
                        JSONObject brandDetailJSONObject = jsonArray.getJSONObject(0);
                        brand = new Brand(brandDetailJSONObject);
                    }

                    // 人気クリッピングデータ読み込み
                    List<Clipping> brandClippings = new ArrayList<>();
                    // Stays 0 when the response has no info object, which keeps the clipping "see
                    // more" label hidden.
                    int brandClippingsTotal = 0;
                    if (clippingResponse != null) {
                        if (!clippingResponse.isNull("info")) {
                            JSONObject infoJSONObject = clippingResponse.getJSONObject("info");
                            brandClippingsTotal = infoJSONObject.getInt("total");
                        }
                        if (!clippingResponse.isNull("results")) {
                            JSONArray clippingsResultJsonArray = clippingResponse.getJSONArray("results");
                            // Keeps at most ROW_CONTENTS_LIMIT clippings; for example a response
                            // with 5 results yields 3 and one with 2 yields 2.
                            int limit = Math.min(clippingsResultJsonArray.length(), ROW_CONTENTS_LIMIT);
                            for (int i = 0; i < limit; i++) {
                                JSONObject result = clippingsResultJsonArray.getJSONObject(i);
                                Clipping clipping = new Clipping(result);
                                brandClippings.add(clipping);
                            }
                        }
                    }

                    // 公開セットデータの作成
                    ArrayList<Set> publishSets = new ArrayList<>();
                    if (publishSetsResponse != null && !publishSetsResponse.isNull("results")) {
                        JSONArray publishSetsResultsJSONArray = publishSetsResponse.getJSONArray("results");
                        int limit = Math.min(publishSetsResultsJSONArray.length(), ROW_CONTENTS_LIMIT);
                        for (int i = 0; i < limit; i++) {
                            JSONObject result = publishSetsResultsJSONArray.getJSONObject(i);
                            Set set = new Set(result);
                            publishSets.add(set);
                        }
                    }

                    // 新着アイテムデータの作成
                    ArrayList<Item> items = new ArrayList<>();
                    if (itemResponse != null && !itemResponse.isNull("results")) {
                        JSONArray newItemResultsJSONArray = itemResponse.getJSONArray("results");
                        // New items are capped by HEADER_IMAGES_LIMIT, so a fresh load holds at
                        // most 3. The landscape limit of 6 in the new-item grid can therefore only
                        // be reached with more items from a restored state.
                        int limit = Math.min(newItemResultsJSONArray.length(), HEADER_IMAGES_LIMIT);
                        for (int i = 0; i < limit; i++) {
                            JSONObject itemObject = newItemResultsJSONArray.getJSONObject(i);
                            Item item = new Item(itemObject);
                            items.add(item);
                        }
                    }

                    // The fields must be assigned before updateBrandDetailLayout runs, because
                    // that method reads all of them.
                    reference.get().brand = brand;
                    reference.get().brandClippings = brandClippings;
                    reference.get().brandClippingsTotal = brandClippingsTotal;
                    reference.get().newItems = items;
                    reference.get().publishSets = publishSets;

                    // レイアウトの更新
                    reference.get().updateBrandDetailLayout();
                    // The fetch started in onCreate returns early while brand is null, so it is
                    // repeated here. It comes after updateBrandDetailLayout because the query
                    // reads the brand name from the TextView that method fills.
                    if (reference.get().itemSearchParameter == null) {
                        reference.get().fetchItemSearchParameter();
                    }
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                    // If the activity is already gone there is nothing to alert on or finish, so
                    // the error is only printed.
                    if (reference.get() == null) {
                        return;
                    }
                    // アラートの表示
                    Intent intent = AlertActivity.createIntent(reference.get(),
                            reference.get().getString(R.string.alert_title_page_not_showing),
                            reference.get().getString(R.string.brand_detail_error_message));
                    reference.get().startActivity(intent);
                    reference.get().finish();
                }
            } else {
                // Wrapped in try because reference.get() may be null here; in that case the alert
                // is skipped and the exception is only printed.
                try {
                    // アラートの表示
                    Intent intent = AlertActivity.createIntent(reference.get(),
                            reference.get().getString(R.string.alert_title_page_not_showing),
                            reference.get().getString(R.string.brand_detail_error_message));
                    reference.get().startActivity(intent);
                    reference.get().finish();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    @BindView(R.id.header_alpha_parts) RelativeLayout headerAlphaParts;
    @BindView(R.id.shop_list_layout) RelativeLayout shopListLayout;
    @BindView(R.id.brand_name_layout) LinearLayout brandNameLayout;
    /**
     * Both like buttons share this handler. The UI and counters are updated before the request is
     * sent, and the callback either commits the change to the brand model or rolls the UI back;
     * taps are ignored until brand has loaded.
     */
    @OnClick({R.id.brand_like_button_top, R.id.brand_like_button_bottom})
    public void onClickBrandLike() {
        if (brand != null) {
            isLike = !isLike;
            int likeCount = 0;
            // Keeps the counter text as it was before the tap so that rollbackLikeState can
            // restore it exactly.
            final String preLikeCountStr = brandLikeCounterTop.getText().toString();
            try {
                // Reads the count from the top counter. Liking at "12" shows 13, and unliking at
                // "0" is clamped to 0. If the text is not a number, parseInt throws before the
                // event is logged and both counters show 0.
                likeCount = Integer.parseInt(brandLikeCounterTop.getText().toString());
                if (isLike) {
                    Logger.publishEvent("/like/brand/", userSession.getUserId(), attrs);
                    likeCount++;
                } else {
                    Logger.publishEvent("/unlike/brand/", userSession.getUserId(), attrs);
                    likeCount--;
                    if (likeCount < 0) {
                        likeCount = 0;
                    }
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            brandLikeButtonTop.setSelected(isLike);
            brandLikeButtonBottom.setSelected(isLike);
            brandLikeCounterTop.setText(String.valueOf(likeCount));
            brandLikeCounterBottom.setText(String.valueOf(likeCount));

            // The like and unlike calls go over https with the user's session key.
            final RetrofitApiClient apiClient = new RetrofitApiClient.Builder()
                    .schema("https")
                    .sessionKey(userSession.getSessionKey())
                    .build();
            UserService service = apiClient.createService(UserService.class);

            // ブランドをお気に入りに（外）
            Callback<JSONObject> likeCallback = new Callback<JSONObject>() {

                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    try {
                        if (response.isSuccessful()) {
                            // Flips the model only on success, so brand.isLike() comes to match
                            // the isLike value set at tap time.
                            brand.setIsLike(!brand.isLike());
                        } else {
                            // ロールバック
                            rollbackLikeState(preLikeCountStr);
                            try {
                                JSONObject error = apiClient.parseError(response);
                                Intent intent = AlertActivity.createIntent(BrandDetailActivity.this,
                                        null, error.getString("message"));
                                startActivity(intent);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {
                    // ロールバック
                    rollbackLikeState(preLikeCountStr);

                    // Alertを表示
                    Intent intent = AlertActivity.createIntent(BrandDetailActivity.this,
                            getString(R.string.alert_title_page_not_showing),
                            getString(R.string.unknown_message));
                    startActivity(intent);
                }
            };
            // isLike has already been flipped above, so true here means the user has just liked
            // the brand.
            if (isLike) {
                service.likeBrand(userSession.getUserId(), brandId).enqueue(likeCallback);
            } else {
                service.unlikeBrand(userSession.getUserId(), brandId).enqueue(likeCallback);
            }
        }
    }
    /**
     * Undoes onClickBrandLike's optimistic change by flipping isLike back and restoring the
     * counter text saved before the tap.
     */
    private void rollbackLikeState(String preLikeCountStr) {
        isLike = !isLike;
        brandLikeButtonTop.setSelected(isLike);
        brandLikeButtonBottom.setSelected(isLike);
        brandLikeCounterTop.setText(preLikeCountStr);
        brandLikeCounterBottom.setText(preLikeCountStr);
    }

    /**
     * Scroll distance in pixels over which the header animates; onScrollChanged clamps scrollY to
     * it. It is set in onCreate from the header panel height.
     */
    private int enableAnimationRange;

    @BindView(R.id.loading) RelativeLayout loadingLayout;
    @BindView(R.id.content_label_layout) RelativeLayout brandClippingLabelLayout;
    @BindView(R.id.brand_clipping_layout) RelativeLayout brandClippingLayout;
    @BindView(R.id.new_item_layout) RelativeLayout newItemLayout;
    @BindView(R.id.publish_sets_layout) RelativeLayout publishSetsLayout;
    @BindView(R.id.brand_detail_footer) LinearLayout brandDetailFooter;

    @BindView(R.id.clipping_container) LinearLayout clippingContainer;
    @BindView(R.id.label_action_button) TextView brandClippingMoreSeeButton;
    @BindView(R.id.label_caption) TextView clippingLabelCaption;
    /**
     * Opens the full clipping list filtered to this brand.
     */
    @OnClick(R.id.label_action_button)
    public void onClickArticleMoreSeeButton() {
        ClippingListActivity.startBrandClipping(this, brandId);
    }

    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.header_contents) LinearLayout headerContents;
    @BindView(R.id.brand_name) TextView brandName;
    @BindView(R.id.brand_name_ja) TextView brandNameJa;
    @BindView(R.id.ken_burns_effect) KenBurnsView kenBurnsEffect;
    @BindView(R.id.notifying_scroll_view) NotifyingScrollView notifyingScrollView;
    @BindView(R.id.drawer_layout) DrawerLayout drawerLayout;

    @BindView(R.id.brand_like_note_top) TextView brandLikeNoteTop;
    @BindView(R.id.brand_like_button_top) ImageView brandLikeButtonTop;
    @BindView(R.id.brand_like_counter_top) TextView brandLikeCounterTop;
    @BindView(R.id.brand_like_note_bottom) TextView brandLikeNoteBottom;
    @BindView(R.id.brand_like_button_bottom) ImageView brandLikeButtonBottom;
    @BindView(R.id.brand_like_counter_bottom) TextView brandLikeCounterBottom;

    @BindView(R.id.description_card) RelativeLayout descriptionCard;
    @BindView(R.id.brand_description) TextView brandDescription;
    @BindView(R.id.brand_description1) TextView brandDescription1;
    @BindView(R.id.brand_description2) TextView brandDescription2;
    @BindView(R.id.brand_description_see_more) TextView brandDescriptionSeeMore;

    @BindView(R.id.input_spot_layout) RelativeLayout inputSpotLayout;

    /**
     * Log attributes sent with the page view and tap events: always brand_id, plus from when the
     * launching intent supplied it.
     */
    private HashMap<String, String> attrs;

    /**
     * Width of each content card: the screen width minus one common space on each side, computed
     * in onCreate.
     */
    private int childCardWidth;
    /**
     * Built by fetchItemSearchParameter; while it is null, the new-item "see more" tap only logs
     * the event and opens nothing.
     */
    private ItemSearchResultActivity.ItemSearchParameterSet itemSearchParameter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.brand_detail);
        // Binding must happen before any @BindView field is touched, and the lines below use them
        // at once.
        ButterKnife.bind(this);

        // スクロールリスナーの設定
        notifyingScrollView.setOnScrollChangedListener(this);

        // The loading overlay stays visible until updateBrandDetailLayout hides it, so a failed or
        // cancelled load never shows content.
        loadingLayout.setVisibility(View.VISIBLE);

        // Inflater
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        float density = getResources().getDisplayMetrics().density;
        Intent intent = getIntent();

        // The brand id comes from the ID extra and is used by every request and link on this
        // screen.
        brandId = intent.getStringExtra("ID");
        String from = intent.getStringExtra("FROM");

        userSession = new UserSession(getApplicationContext());
        attrs = new HashMap<>();
        attrs.put("brand_id", brandId);
        if (from != null) {
            attrs.put("from", from);
        }
        Logger.publishPv("/brand/", userSession.getUserId(), attrs);

        commonSpaceSize = getResources().getDimensionPixelSize(R.dimen.common_space_size);
        // For example a 1080 px wide screen with a 24 px common space gives 1080 - 48 = 1032 px
        // cards.
        childCardWidth = getResources().getDisplayMetrics().widthPixels - (commonSpaceSize * 2); // カードの幅

        // 横画面の時は表示するアイテムの数を2行分にする
        if (Util.isLandscape(getApplicationContext())) {
            showNewItemNum = ROW_CONTENTS_LIMIT * 2;
        } else {
            showNewItemNum = ROW_CONTENTS_LIMIT;
        }

        // ActionBarの設定
        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle("");
        }

        // Header背景
        brandDetailHeader = (FrameLayout) findViewById(R.id.brand_detail_header);
        // KitKat用の設定
        int statusBarHeight = 0;
        // From KitKat on, the header content is pushed down by the status bar height and the
        // toolbar is adjusted for the translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusBarHeight = Util.getStatusBarHeight(getApplicationContext());
            // ActionBar拡張
            Util.changeToolbarForTranslucentStatus(getApplicationContext(), toolbar);
            // ヘッダー画像の位置
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, statusBarHeight, 0, 0);
            headerContents.setLayoutParams(lp);
        }
        // The header height includes the status bar height so that the visible panel keeps its
        // designed height below the status bar.
        int defaultHeaderPanelSize = getResources().getDimensionPixelSize(R.dimen.brand_detail_header_panel_height) + statusBarHeight;
        int nameAreaHeight = (int) (64 * density);
        // The status bar terms cancel, leaving panel height minus 64 dp of name area. For example
        // a 600 px panel at density 3 gives 600 - 192 = 408 px of animation range.
        enableAnimationRange = defaultHeaderPanelSize - nameAreaHeight - statusBarHeight;

        // ヘッダーのシャドウ
        headerShadow = findViewById(R.id.header_shadow);
        // UIを設定するパーツ
        View headerPlaceHolder = findViewById(R.id.header_place_holder);
        // ヘッダーのサイズを設定
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeaderPanelSize);
        brandDetailHeader.setLayoutParams(lp);
        // The placeholder gets the same height as the header so that the scrolling content begins
        // below it.
        headerPlaceHolder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, defaultHeaderPanelSize));

        // 前回データある場合、それをレイアウトに渡す
        if (savedInstanceState != null) {
            // Saved data is used only when brand, new items and sets are all present, which
            // matches the condition onSaveInstanceState uses to store them; otherwise everything
            // is loaded again.
            if (savedInstanceState.getSerializable("BRAND") != null &&
                    savedInstanceState.getSerializable("NEW_ITEMS") != null &&
                    savedInstanceState.getSerializable("PUBLISH_SETS") != null) {
                brand = (Brand) savedInstanceState.getSerializable("BRAND");
                newItems = (ArrayList<Item>) Util.castObject(savedInstanceState.getSerializable("NEW_ITEMS"));
                publishSets = (ArrayList<Set>) Util.castObject(savedInstanceState.getSerializable("PUBLISH_SETS"));
                if (savedInstanceState.getSerializable("BRAND_CLIPPINGS") != null) {
                    brandClippings = (List<Clipping>) Util.castObject(savedInstanceState.getSerializable("BRAND_CLIPPINGS"));
                }
                // getInt returns 0 when the key is missing, which hides the clipping "see more"
                // label.
                brandClippingsTotal = savedInstanceState.getInt("BRAND_CLIPPINGS_TOTAL");
                if (savedInstanceState.getSerializable("HEADER_ITEMS") != null) {
                    headerItems = (ArrayList<Item>) Util.castObject(savedInstanceState.getSerializable("HEADER_ITEMS"));
                }
                if (savedInstanceState.getSerializable("ITEM_SEARCH_PARAM") != null) {
                    itemSearchParameter = (ItemSearchResultActivity.ItemSearchParameterSet) Util.castObject(savedInstanceState.getSerializable("ITEM_SEARCH_PARAM"));
                }
                // Rebuilds the screen from saved data without any network call; the header images
                // are requested again only if headerItems was not saved.
                updateBrandDetailLayout();
            } else {
                // データロードタスクの実行
                BrandLoadTask task = new BrandLoadTask(this);
                task.execute();

                // アイテム検索用のパラメータの取得とレイアウトの作成
                fetchItemSearchParameter();
            }
            // スクロールのやり直し
            notifyingScrollView.post(() -> notifyingScrollView.scrollTo(0, 0));
        } else {
            // データロードタスクの実行
            BrandLoadTask task = new BrandLoadTask(this);
            task.execute();

            // アイテム検索用のパラメータの取得とレイアウトの作成
            fetchItemSearchParameter();
        }

        // メニューの設定
        initNavDrawer();
    }

    // Navデータの作成
    private void initNavDrawer() {
        // Drawerの影の設定
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // DrawerのListViewを作成する
        menuFromDetailListView = new MenuFromDetailListView(this);
        // The drawer's list is built in detail-screen mode and attached to this DrawerLayout
        // before it is added as the start-side drawer.
        menuFromDetailListView.buildLayout(MenuListView.MenuType.DETAIL, drawerLayout);
        // Drawerにサイズと中身を設定する
        int drawerWidth = Util.calcDrawerWidth(getApplicationContext());
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(drawerWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.START;
        drawerLayout.addView(menuFromDetailListView, lp);
        // ユーザー情報の取得
        UserSessionFetchDataTask task = new UserSessionFetchDataTask(userSession, session -> menuFromDetailListView.bindUserData(session));
        task.execute();
    }

    // スクロールイベント
    @Override
    public void onScrollChanged(ScrollView who, int left, int top, int oldLeft, int oldTop) {
        // Clamping means that once the range is passed, every transform below holds its final
        // value.
        int scrollY = Math.min(who.getScrollY(), enableAnimationRange);
        // The alpha falls twice as fast as the scroll and bottoms out at 0. With a range of 408,
        // scrollY 102 gives (408 - 204) / 408 = 0.5, and scrollY 204 or more gives 0.
        float fadeOutAlpha = Math.max((enableAnimationRange - 2 * scrollY) / (float) (enableAnimationRange), 0);
        // headerを背景に追随
        translationY(brandDetailHeader, -scrollY);
        // header shadow
        translationY(headerShadow, -scrollY);
        // actionbar
        translationY(toolbar, scrollY);
        int namePanelMargin = 8;
        // The name block moves 8/9 of the scroll, so it drifts up only slightly; for example
        // scrollY 90 gives 90 * 8 / 9 = 80 px, with integer division.
        translationY(brandNameLayout, (scrollY * namePanelMargin / (namePanelMargin + 1)));
        // KenBurnsの動きを調整
        translationY(kenBurnsEffect, (scrollY / 2));
        // ActionBarが被らないギリギリまで追随、以降は消える
        headerAlphaParts.setAlpha(fadeOutAlpha);
    }

    /**
     * Start and end values are equal, so each animator sets the translation at once; a new
     * animator is created on every scroll event.
     */
    private void translationY(View view, int scrollY) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", scrollY, scrollY);
        objectAnimator.start();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These three are saved together or not at all, because onCreate restores only when all
        // three are present.
        if (brand != null && newItems != null && publishSets != null) {
            outState.putSerializable("BRAND", brand);
            outState.putSerializable("NEW_ITEMS", newItems);
            outState.putSerializable("PUBLISH_SETS", publishSets);
        }
        if (headerItems != null) {
            outState.putSerializable("HEADER_ITEMS", headerItems);
        }
        if (brandClippings != null) {
            // Cast to ArrayList because putSerializable needs a Serializable type; the list is
            // built as an ArrayList in BrandLoadTask.
            outState.putSerializable("BRAND_CLIPPINGS", (ArrayList<Clipping>) brandClippings);
        }
        outState.putInt("BRAND_CLIPPINGS_TOTAL", brandClippingsTotal);
        if (itemSearchParameter != null) {
            outState.putSerializable("ITEM_SEARCH_PARAM", itemSearchParameter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only while resumed, so header-item events posted while the screen is paused
        // are not delivered here.
        BusHolder.get().register(this);
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause keeps the register/unregister calls paired with
        // onResume.
        BusHolder.get().unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops references to loaded data when the activity is destroyed.
        attrs = null;
        userSession = null;
        brandId = null;
        brand = null;
        headerItems = null;
        newItems = null;
        itemSearchParameter = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home button behaves like the back key; true is returned for every item.
        switch (item.getItemId()) {
            case android.R.id.home: {
                this.onBackPressed();
                break;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the screen only when the drawer is already
        // closed.
        if (menuFromDetailListView != null && drawerLayout.isDrawerOpen(menuFromDetailListView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Subscribe
    public void receiveBrandDetailHeaderItemEvent(LoadBrandDetailHeaderItemEvent loadBrandDetailHeaderItemEvent) {
        try {
            // On success, a list of fewer than 3 header items is topped up by appending all new
            // items; for example 1 header item plus 3 new items gives 4, of which
            // startKenBurnsEffect uses the first 3.
            if (loadBrandDetailHeaderItemEvent.isSuccess()) {
                headerItems = loadBrandDetailHeaderItemEvent.getItems();
                if (headerItems.size() < 3) {
                    headerItems.addAll(newItems);
                }
            } else {
                // On failure the new items are used instead, provided there are any; otherwise
                // headerItems keeps its old value, which may be null, and startKenBurnsEffect then
                // does nothing.
                if (newItems.size() > 0) {
                    headerItems = newItems;
                }
            }
            startKenBurnsEffect();
        } catch (Exception e) {
            // Exceptions, such as newItems still being null, are only printed, so the header image
            // cycle may simply not start.
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Expects brand, brandClippings, newItems and publishSets to be set, either by BrandLoadTask
     * or by a restored state. It reveals the content, fills the brand header, adds each card whose
     * data is non-empty, then starts the header image and nearby-store requests.
     */
    private void updateBrandDetailLayout() {
        loadingLayout.setVisibility(View.GONE);
        headerAlphaParts.setVisibility(View.VISIBLE);
        brandDetailFooter.setVisibility(View.VISIBLE);
        // あたまにブランドデータ
        isLike = brand.isLike();
        brandName.setText(brand.getBrandName());
        brandNameJa.setText(brand.getBrandNameJa());
        // お気に入り促進テキスト
        if (!isLike) {
            brandLikeNoteTop.setVisibility(View.VISIBLE);
            brandLikeNoteBottom.setVisibility(View.VISIBLE);
            if (Util.isTablet(getApplicationContext())) {
                brandLikeNoteBottom.setText(brand.getBrandName() + getString(R.string.brand_name_tablet_bottom_at));
            } else {
                brandLikeNoteBottom.setText(brand.getBrandName() + getString(R.string.brand_name_bottom_at));
            }
        }
        // テキストサイズの調整
        if (brandName.getText().length() > 35) {
            brandName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else if (brandName.getText().length() > 22) {
            brandName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        // お気に入り数
        brandLikeButtonTop.setSelected(isLike);
        brandLikeButtonBottom.setSelected(isLike);
        brandLikeCounterTop.setText(brand.getUserCount().toString());
        brandLikeCounterBottom.setText(brand.getUserCount().toString());

        // ブランド説明
        if (brand.getDescription1() != null && brand.getDescription2() != null) {
            descriptionCard.setVisibility(View.VISIBLE);
            brandDescription1.setVisibility(View.VISIBLE);
            brandDescription1.setText(brand.getDescription1());
            brandDescriptionSeeMore.setOnClickListener(view -> {
                brandDescription2.setVisibility(View.VISIBLE);
                brandDescription2.setText(brand.getDescription2());
                brandDescriptionSeeMore.setVisibility(View.GONE);
            });
        } else if (brand.getDescription() != null) {
            descriptionCard.setVisibility(View.VISIBLE);
            brandDescription.setVisibility(View.VISIBLE);
            brandDescription.setText(Util.roundString(brand.getDescription(), 100));
            brandDescriptionSeeMore.setOnClickListener(view -> {
                brandDescription.setText(brand.getDescription());
                brandDescriptionSeeMore.setVisibility(View.GONE);
            });
        }


        // The clipping card is added only when clippings exist. Its "see more" label needs more
        // clippings than one row shows: a total of 3 hides it and a total of 10 shows it.
        if (brandClippings.size() > 0) {
            brandClippingLabelLayout.setVisibility(View.VISIBLE);
            brandClippingLayout.setVisibility(View.VISIBLE);
            clippingLabelCaption.setText(R.string.brand_clipping);
            brandClippingMoreSeeButton.setVisibility((brandClippingsTotal > ROW_CONTENTS_LIMIT) ? View.VISIBLE : View.GONE);
            // マージンをセット
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(childCardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, commonSpaceSize, 0, 0);
            brandClippingLayout.setLayoutParams(layoutParams);
            // 内容の反映
            updateTrendClippingList();
        }

        // 新着アイテムレイアウト
        if (newItems.size() > 0) {
            newItemLayout.setVisibility(View.VISIBLE);
            // マージンをセット
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(childCardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, commonSpaceSize, 0, 0);
            newItemLayout.setLayoutParams(lp);
            // 内容の反映
            this.updateBrandRankingItemList();
        }

        // 公開セットレイアウト
        if (brand.getSetsCount() > 0) {
            publishSetsLayout.setVisibility(View.VISIBLE);
            // マージンをセット
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(childCardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, commonSpaceSize, 0, 0);
            publishSetsLayout.setLayoutParams(lp);
            // 内容の反映
            updatePublishSetsList();
        }

        // ヘッダー画像取得のタスク実行
        if (headerItems != null) {
            startKenBurnsEffect();
        } else {
            Brand.loadBrandDetailHeaderItem(brandId, HEADER_IMAGES_LIMIT);
        }


        // 近くの店舗の取得
        if (brand.getStoreCount() > 0) {
            RetrofitApiClient client = new RetrofitApiClient.Builder()
                    .build();
            StoreService service = client.createService(StoreService.class);
            Call<JSONObject> call = service.nearlyStore(brandId, userSession.getUserId(), null);
            call.enqueue(new Callback<JSONObject>() {
                @Override
                public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = response.body();
                            JSONObject info = jsonObject.getJSONObject("info");
                            // Nothing is added unless both results and push_weather_spot are
                            // present. An empty push_weather_spot shows the card asking for a
                            // spot, and any other value lists the returned stores.
                            if (!jsonObject.isNull("results") && !info.isNull("push_weather_spot")) {
                                String geojson = info.getString("push_weather_spot");
                                if (geojson.equals("")) {
                                    updateInputSpotLayout();
                                } else {
                                    ArrayList<StoreData.StoreList> stores = new ArrayList<>();
                                    JSONArray results = jsonObject.getJSONArray("results");
                                    for (int i = 0; i < results.length(); i++) {
                                        StoreData.StoreList store = new StoreData.StoreList(results.getJSONObject(i));
                                        stores.add(store);
                                    }
                                    updateStoreList(stores);
                                }
                            }
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                        }
                    }
                }

                @Override
                public void onFailure(Call<JSONObject> call, Throwable t) {

                }
            });
        }
    }

    // クリッピング一覧の反映
    private void updateTrendClippingList() {
        // count is compared with the last index so that only the final cell is built as the last
        // item.
        int count = 0;
        int length = brandClippings.size();
        for (Clipping article : brandClippings) {
            ClippingCellView clippingCellView = (ClippingCellView) inflater.inflate(R.layout.clipping_cell_view, null);
            clippingCellView.setClipping(article);
            clippingCellView.isLastItem(count == length - 1);
            clippingCellView.build();
            clippingContainer.addView(clippingCellView);
            count++;
        }
    }

    // 新着アイテム画像反映
    private void updateBrandRankingItemList() {
        // Builds rows of ROW_CONTENTS_LIMIT thumbnails inside the new-item card's container and
        // wires its "see more" link to an item search that uses itemSearchParameter.
        int columns = ROW_CONTENTS_LIMIT;
        LinearLayout container = (LinearLayout) newItemLayout.findViewById(R.id.thumbnails_container);
        container.setOrientation(LinearLayout.VERTICAL);
        TextView labelTitle = (TextView) newItemLayout.findViewById(R.id.title);
        labelTitle.setText(getString(R.string.new_item));
        newItemLayout.findViewById(R.id.see_more).setOnClickListener(view -> {
            Logger.publishEvent("/tap/brand/show_brand_item/", userSession.getUserId(), attrs);
            if (itemSearchParameter != null) {
                Intent intent = ItemSearchResultActivity.createIntent(BrandDetailActivity.this, itemSearchParameter);
                startActivity(intent);
            }
        });
        int paddingSize = commonSpaceSize * 2;

        int contentsWidth = childCardWidth - paddingSize; // パディングを抜いたサイズ
        // For example 1032 px cards with a 24 px space give 1032 - 48 = 984 px of content and 984
        // / 3 = 328 px square thumbnails.
        int itemSize = contentsWidth / columns;    // 行のカラムで割る

        int count = 0;
        // This initial layout is never added, because count 0 makes the first iteration replace it
        // with a new row.
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        for (Item item : newItems) {
            // A new row starts every columns items, and only rows after the first get a top
            // margin.
            if (count % columns == 0) {
                linearLayout = new LinearLayout(getApplicationContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(contentsWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (count != 0) {
                    lp.setMargins(0, commonSpaceSize, 0, 0);
                }
                container.addView(linearLayout, lp);
            }
            FrameLayout itemThumbLayout = (FrameLayout) inflater.inflate(R.layout.brand_detail_item_thumb, null);
            ImageView thumbImage = (ImageView) itemThumbLayout.findViewById(R.id.thumb_image);
            TextView priceText = (TextView) itemThumbLayout.findViewById(R.id.price);

            thumbImage.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            ImageViewUpdater.updateImageView(getApplicationContext(), thumbImage, Util.getItemImageUrl(item.getItemId(), "_l.jpg"));
            // A positive discount price is shown in the brand colour in place of the normal price.
            if (item.getDiscountPrice() > 0) {
                priceText.setText("¥" + item.getDiscountPriceString());
                priceText.setTextColor(ContextCompat.getColor(this, R.color.iqon));
            } else {
                priceText.setText("¥" + item.getPriceString());
            }
            // The item id is stored as the view tag and read back in the click handler to open
            // that item's detail.
            itemThumbLayout.setTag(item.getItemId());
            itemThumbLayout.setOnClickListener(view -> {
                String itemId = (String) view.getTag();
                IntentController controller = new IntentController(getApplicationContext());
                controller.intentToItemDetail(itemId, "brand_detail");
            });
            linearLayout.addView(itemThumbLayout);
            count++;
            // Stops at showNewItemNum: 3 in portrait, 6 in landscape.
            if (count >= showNewItemNum) {
                break;
            }
        }
    }

    // 公開セットの画像とイメージを反映させる
    private void updatePublishSetsList() {
        // Lays out set thumbnails in rows like the new-item grid, but with a gap of one common
        // space between columns; each thumbnail opens the set and its user strip opens the user's
        // page.
        int columns = ROW_CONTENTS_LIMIT;
        LinearLayout container = (LinearLayout) publishSetsLayout.findViewById(R.id.thumbnails_container);
        container.setOrientation(LinearLayout.VERTICAL);
        TextView labelTitle = (TextView) publishSetsLayout.findViewById(R.id.title);
        labelTitle.setText(getString(R.string.published_sets));
        publishSetsLayout.findViewById(R.id.see_more).setOnClickListener(view -> {
            SetsGridActivity.startBrand(this, brandId, brand.getBrandName());
        });
        int totalMarginSize = commonSpaceSize * 2 * 2; // マージン合計
        // 3つのカラムにわけて位置を導出するため
        int innerCardWidth = childCardWidth - commonSpaceSize * 2; // アイテムをカードの大きさ分狭く見せる
        // Two common spaces come from the card padding and two from the gaps between the three
        // columns. With 1032 px cards and 24 px spaces this gives (1032 - 96) / 3 = 312 px, and 3
        // * 312 + 2 * 24 = 984 px, which fills innerCardWidth exactly.
        int itemSize = (childCardWidth - totalMarginSize) / columns; // 要素の合計分縮める
        int count = 0;
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        for (Set set : publishSets) {
            if (count % columns == 0) {
                linearLayout = new LinearLayout(getApplicationContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(innerCardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (count != 0) {
                    lp.setMargins(0, commonSpaceSize, 0, 0);
                }
                container.addView(linearLayout, lp);
            }
            FrameLayout setsThumbLayout = (FrameLayout) inflater.inflate(R.layout.brand_detail_sets_thumb, null);
            ImageView thumbImage = (ImageView) setsThumbLayout.findViewById(R.id.thumb_image);
            RelativeLayout thumbUserInfo = (RelativeLayout) setsThumbLayout.findViewById(R.id.thumb_user_info);
            ImageView userImage = (ImageView) setsThumbLayout.findViewById(R.id.user_image);
            TextView userName = (TextView) setsThumbLayout.findViewById(R.id.user_name);

            LinearLayout.LayoutParams layoutLp = new LinearLayout.LayoutParams(itemSize, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Only the second and third thumbnails in a row get the left gap, so the first one
            // lines up with the row edge.
            if (count % columns != 0) {
                layoutLp.setMargins(commonSpaceSize, 0, 0, 0);
            }
            setsThumbLayout.setLayoutParams(layoutLp);
            thumbImage.setLayoutParams(new LinearLayout.LayoutParams(itemSize, itemSize));
            ImageViewUpdater.updateImageView(getApplicationContext(), thumbImage, Util.getSetsImageUrl(set.getSetId(), "_m.jpg"));
            ImageViewUpdater.updateImageViewWithRoundMask(getApplicationContext(), userImage, set.getUserProfileImageUrl());
            userName.setText(set.getUserNickname());
            setsThumbLayout.setTag(set.getSetId());
            setsThumbLayout.setOnClickListener(view -> {
                IntentController intentController = new IntentController(getApplicationContext());
                intentController.intentToSetDetail(set.getSetId(), "brand_detail");
            });
            // ユーザー詳細
            thumbUserInfo.setOnClickListener(view -> {
                IntentController intentController = new IntentController(getApplicationContext());
                intentController.intentToUserDetail(set.getUserId(), "brand_detail");
            });
            linearLayout.addView(setsThumbLayout);
            count++;
            // The set grid shares showNewItemNum with the new-item grid, so it also stops at 3 in
            // portrait or 6 in landscape.
            if (count >= showNewItemNum) {
                break;
            }
        }
    }

    /**
     * Shows the store card with the brand's total store count, up to MAX_STORE_COUNT store cells
     * each opening that store, and a final "see all" cell. A null list shows the no-store message
     * instead, and any exception leaves the card partly built.
     */
    private void updateStoreList(List<StoreData.StoreList> stores) {
        try {
            shopListLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(childCardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, commonSpaceSize, 0, 0);
            shopListLayout.setLayoutParams(lp);
            LinearLayout container = (LinearLayout) shopListLayout.findViewById(R.id.thumbnails_container);
            container.setOrientation(LinearLayout.VERTICAL);

            TextView labelTitle = (TextView) shopListLayout.findViewById(R.id.title);
            labelTitle.setText(getString(R.string.brand_detail_shop_list_label));

            TextView shopCount = (TextView) shopListLayout.findViewById(R.id.count);
            shopCount.setVisibility(View.VISIBLE);
            shopCount.setText(brand.getStoreCount() + getString(R.string.brand_detail_shop_count_at));

            // 店舗一覧に飛ぶイベント
            shopListLayout.findViewById(R.id.see_more).setOnClickListener(view -> intentToAllStoreList());
            if (stores != null) {
                int storeCount = 0;
                for (StoreData.StoreList store : stores) {
                    FrameLayout shopListDetail = (FrameLayout) inflater.inflate(R.layout.brand_shop_list_cell, null);
                    LinearLayout shopNameLayout = (LinearLayout) shopListDetail.findViewById(R.id.shop_name_layout);
                    shopNameLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    View bottomLine = shopListDetail.findViewById(R.id.shop_border_bottom);
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bottomLine.getLayoutParams();
                    // Clears the bottom border's margins so that the divider spans the full cell
                    // width.
                    layoutParams.setMargins(0, 0, 0, 0);
                    bottomLine.setLayoutParams(layoutParams);

                    TextView shopCity = (TextView) shopListDetail.findViewById(R.id.shop_city);
                    // A store without a city name hides the city line rather than showing it
                    // empty.
                    if (store.cityName != null) {
                        shopCity.setText(store.cityName);
                    } else {
                        shopCity.setVisibility(View.GONE);
                    }

                    TextView shopName = (TextView) shopListDetail.findViewById(R.id.shop_name);
                    shopName.setText(store.shopName);

                    shopListDetail.setOnClickListener(view -> {
                        Intent intent = new Intent(BrandDetailActivity.this, StoreDetailActivity.class);
                        intent.putExtra("ID", store.storeId);
                        startActivity(intent);
                    });

                    container.addView(shopListDetail);
                    storeCount++;
                    // Stops after MAX_STORE_COUNT cells even if the response listed more stores.
                    if (storeCount >= MAX_STORE_COUNT) {
                        break;
                    }
                }
            } else {
                LinearLayout alertParts = (LinearLayout) inflater.inflate(R.layout.brand_detail_alert_parts, null);
                TextView alertMessage = (TextView) alertParts.findViewById(R.id.alert_message);
                alertMessage.setText(getString(R.string.brand_detail_alert_no_store));
                container.addView(alertParts);
            }

            // The trailing "see all" cell is added whether or not any stores were listed, and
            // leads to the same screen as the header's "see more".
            TextView seeMoreListCell = (TextView) inflater.inflate(R.layout.see_more_list_cell, null);
            seeMoreListCell.setPadding(commonSpaceSize, commonSpaceSize, commonSpaceSize, 0);
            seeMoreListCell.setText(getString(R.string.see_more_all_shop_list));
            seeMoreListCell.setOnClickListener(view -> intentToAllStoreList());
            container.addView(seeMoreListCell);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Logs the tap and then opens the full store list for this brand, passing the id as BRAND_ID.
     */
    private void intentToAllStoreList() {
        Logger.publishEvent("/tap/brand/show_store_list/", userSession.getUserId(), attrs);
        Intent intent = new Intent(BrandDetailActivity.this, BrandStoreListByDivActivity.class);
        intent.putExtra("BRAND_ID", brandId);
        startActivity(intent);
    }

    // お店の情報がない場合
    private void updateInputSpotLayout() {
        // Builds the same header as the store card, but the body is a message with a button that
        // opens area selection for this brand, then the same "see all stores" cell.
        try {
            inputSpotLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(childCardWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, commonSpaceSize, 0, 0);
            inputSpotLayout.setLayoutParams(lp);
            LinearLayout container = (LinearLayout) inputSpotLayout.findViewById(R.id.thumbnails_container);
            container.setOrientation(LinearLayout.VERTICAL);

            TextView labelTitle = (TextView) inputSpotLayout.findViewById(R.id.title);
            labelTitle.setText(getString(R.string.brand_detail_shop_list_label));

            TextView shopCount = (TextView) inputSpotLayout.findViewById(R.id.count);
            shopCount.setVisibility(View.VISIBLE);
            shopCount.setText(brand.getStoreCount() + getString(R.string.brand_detail_shop_count_at));

            // 店舗一覧に飛ぶイベント
            inputSpotLayout.findViewById(R.id.see_more).setOnClickListener(view -> intentToAllStoreList());

            LinearLayout alertParts = (LinearLayout) inflater.inflate(R.layout.brand_detail_alert_parts, null);
            TextView alertMessage = (TextView) alertParts.findViewById(R.id.alert_message);
            alertMessage.setText(getString(R.string.store_list_no_spot));
            Button actionButton = (Button) alertParts.findViewById(R.id.action_button);
            actionButton.setVisibility(View.VISIBLE);
            actionButton.setText(getString(R.string.store_list_input_spot_button_label));
            actionButton.setOnClickListener(view -> {
                Intent intent = new Intent(BrandDetailActivity.this, AreaPrefectureSelectActivity.class);
                intent.putExtra("BRAND_ID", brandId);
                startActivity(intent);
            });
            container.addView(alertParts);

            TextView seeMoreListCell = (TextView) inflater.inflate(R.layout.see_more_list_cell, null);
            seeMoreListCell.setPadding(commonSpaceSize, commonSpaceSize, commonSpaceSize, 0);
            seeMoreListCell.setText(getString(R.string.see_more_all_shop_list));
            seeMoreListCell.setOnClickListener(view -> intentToAllStoreList());
            container.addView(seeMoreListCell);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void startKenBurnsEffect() {
        try {
            if (headerItems != null) {
                // KenBurnsの方はレイアウトをサイクルするため上限3つにしておく
                // アイテムの数よりこっちのほうが多い場合アイテムの数でループさせる
                String[] urls = new String[HEADER_IMAGES_LIMIT];
                // With 2 header items the URLs use indexes 0, 1, 0; with 3 or more they use 0, 1,
                // 2. An empty list makes the modulo divide by zero, and the catch leaves the view
                // without URLs.
                int useItemNum = Math.min(headerItems.size(), HEADER_IMAGES_LIMIT);
                for (int i = 0; i < HEADER_IMAGES_LIMIT; i++) {
                    int j = i % useItemNum; // 0,1,2,0,1,2,0,1,2......
                    Item item = headerItems.get(j);
                    // ひとまずこのサイズでいく
                    urls[i] = Util.getItemImageUrl(item.getItemId(), "_l.jpg");
                }
                kenBurnsEffect.setUrls(urls);
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    // ブランドアイテムを押下した際の検索データ
    private void fetchItemSearchParameter() {
        // Fetches the category list for the current user and builds the search parameter that the
        // new-item "see more" link opens, using the first category's search options. An error
        // leaves the parameter null.
        ItemSearchResultActivity.CreateCategoryData createCategoryData = new ItemSearchResultActivity.CreateCategoryData(this);
        createCategoryData.fetchCategoryData(userSession, new ItemSearchResultActivity.CreateCategoryData.OnCreateCategoryData() {
            @Override
            public void onResponse(ArrayList<Object> itemCategoryList, boolean isPremium) {
                // The brand name is not known yet; the brand load requests this again when done.
                if (brand == null) {
                    return;
                }
                ItemCategory itemCategory = (ItemCategory) itemCategoryList.get(0);
                // The brand name is read from the TextView that updateBrandDetailLayout filled, so
                // this must run after that method.
                ItemSearchQuery itemSearchQuery = ItemSearchQuery.Builder()
                        .setBrandId(brandId)
                        .setBrandName(brandName.getText().toString())
                        .initSearchOptions(itemCategory.searchOptions);
                itemSearchParameter = new ItemSearchResultActivity.ItemSearchParameterSet(itemCategoryList, itemSearchQuery, isPremium);
            }

            @Override
            public void onError() {

            }
        });
    }

}
