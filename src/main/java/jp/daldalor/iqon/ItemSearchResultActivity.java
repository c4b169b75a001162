/*
 * Shows item search results with sort tabs, a price-order spinner, a filter drawer and two bottom
 * buttons: one saves the search conditions, the other adds an item to a collection. Each user
 * choice is handed to ItemSearchResultPresenter, and this activity acts as that presenter's View.
 * Callers build the launch intent with createIntent and a Serializable ItemSearchParameterSet,
 * which onCreate turns into the presenter. start then wires the UI, follows the presenter's sort
 * subject to restyle the tabs and places an ItemSearchResultFragment in the container. Filter
 * screens are started with the filter enum's ordinal as request code and decoded in
 * onActivityResult, while the nested CreateCategoryData checks premium status first and then
 * downloads and parses the category tree that ItemSearchParameterSet carries.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.api.ItemCategoryService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.repository.ItemSearchResultNumberRepositoryImpl;
import jp.daldalor.iqon.enums.ItemSearchFilterEnum;
import jp.daldalor.iqon.enums.ItemSearchSortEnum;
import jp.daldalor.iqon.events.AddCollectionEvent;
import jp.daldalor.iqon.events.CollectionSelectDialogDismissEvent;
import jp.daldalor.iqon.fragments.CollectionSelectDialogFragment;
import jp.daldalor.iqon.fragments.ItemSearchResultFragment;
import jp.daldalor.iqon.libs.CollectionUtil;
import jp.daldalor.iqon.libs.ItemSearchConditionsHelper;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.item.search.ItemCategory;
import jp.daldalor.iqon.models.item.search.ItemCategoryTag;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;
import jp.daldalor.iqon.models.item.search.ItemSearchResultModel;
import jp.daldalor.iqon.presenter.ItemSearchResultPresenter;
import jp.daldalor.iqon.tasks.CheckPremiumTask;
import jp.daldalor.iqon.ui.ItemSearchFilterMenuView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * アイテム検索結果ページのアクティビティクラス。
 */
public class ItemSearchResultActivity extends AppCompatActivity implements ItemSearchResultPresenter.View {

    /** アイテム検索の条件パラメータキー。 */
    private static final String ITEM_SEARCH_PARAMETER = "item_search_parameter";

    /** しばらくポップアップボタンを表示を遅らせるためのハンドラ */
    private static Handler handler = new Handler();

    /**
     * Bound by ButterKnife in onCreate and installed as the support action bar there;
     * onConfigurationChanged re-applies toolbar sizing to it through Util.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /** 絞込みメニューを格納するドロワーレイアウト */
    @BindView(R.id.item_search_result_drawer_layout)
    DrawerLayout drawerLayout;

    /** 商品検索結果の条件設定メニューが持つview */
    private ItemSearchFilterMenuView filterMenuView;

    /** ドロワーの開閉トグル */
    private ActionBarDrawerToggle drawerToggle;

    /** ユーザー情報を保存しているセッション */
    private UserSession userSession;

    /** 保存条件ボタン */
    @BindView(R.id.item_search_result_save_search_condition_button)
    RelativeLayout saveSearchConditionButton;

    /** プレミアム広告アイコン */
    @BindView(R.id.item_search_result_bottom_button_premium_icon)
    AppCompatImageView bottomPremiumIcon;

    /** ソートのタブ(新着順・価格・人気順) */
    @BindView(R.id.item_search_result_order_option)
    RelativeLayout orderOptionLayout;

    /** ソートのタブ Border(Lollipop未満のみ) */
    @BindView(R.id.item_search_result_order_option_border)
    View orderOptionBottomBorder;

    /** ソートのタブ(新着順) */
    @BindView(R.id.item_search_result_order_by_new_layout)
    RelativeLayout orderByNewLayout;

    /** ソートのタブ(新着順) */
    @BindView(R.id.item_search_result_order_by_new_text)
    AppCompatTextView orderByNewText;

    /** ソートのタブ（新着順オーバーレイ） */
    @BindView(R.id.item_search_result_order_by_new_layout_overlay)
    FrameLayout orderByNewOverlay;

    /** ソートのタブ(人気順) */
    @BindView(R.id.item_search_result_order_by_popularity_layout)
    RelativeLayout orderByPopularityLayout;

    /** ソートのタブ(人気順) */
    @BindView(R.id.item_search_result_order_by_popularity_text)
    AppCompatTextView orderByPopularityText;

    /** ソートのタブ（人気順オーバーレイ） */
    @BindView(R.id.item_search_result_order_by_popularity_layout_overlay)
    FrameLayout orderByPopularityOverlay;

    /** ソートのタブ（人気順プレミアム広告アイコン）  */
    @BindView(R.id.item_search_result_order_by_popularity_premium_icon)
    AppCompatImageView premiumIcon;

    /** ソートのタブ(価格) */
    @BindView(R.id.item_search_result_order_by_price_layout)
    RelativeLayout orderByPriceLayout;

    /** ソートのタブ(価格) */
    @BindView(R.id.item_search_result_order_by_price_spinner)
    AppCompatSpinner orderByPriceSpinner;

    /** ボトムボタン（コレクションに追加） */
    @BindView(R.id.item_search_result_add_collection_button)
    AppCompatTextView addCollectionButton;

    /** コレクションに追加ボタンが表示されているかどうか */
    private boolean isShownCollectionButton = false;

    /** コレクション追加ボタンを消した後に保存条件ボタンを再表示するかどうか */
    private boolean isSaveButtonPendingRestore = false;

    /** イベントを管理するための購読者管理クラス */
    private CompositeDisposable compositeDisposable;

    /** イベント購読可否を決めるための管理インスタンス */
    private Disposable disposable;

    /** コレクションアイテムID */
    private String collectionItemId;

    /** アイテム検索条件 */
    private ItemSearchQuery itemSearchQuery;

    /**
     * Created in onCreate from the launch parameters and set to null in onDestroy. Nearly every
     * handler here reads state from it or forwards a decision to it, so nothing may call into it
     * after onDestroy.
     */
    private ItemSearchResultPresenter itemSearchResultPresenter;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView and ButterKnife.bind must run before anything touches the bound views.
        // The session is created before the presenter because the View callbacks, such as
        // execNarrowSearchResult, log with userSession.getUserId().
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_search_result_layout);
        ButterKnife.bind(this);

        userSession = new UserSession(this);

        Logger.publishPv("/search_item_results/", userSession.getUserId());

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.menu_item));
        }

        // The extra is read back under the same key createIntent wrote it with, and castObject
        // converts the Serializable to ItemSearchParameterSet.
        ItemSearchParameterSet itemSearchParameterSet = Util.castObject(getIntent().getSerializableExtra(ITEM_SEARCH_PARAMETER));

        // The model wraps the parameter set together with a result-number repository, and
        // subscribe is called only once the presenter has both its view and its model.
        itemSearchResultPresenter = new ItemSearchResultPresenter(this, new ItemSearchResultModel(itemSearchParameterSet, new ItemSearchResultNumberRepositoryImpl()));
        itemSearchResultPresenter.subscribe();
    }

    /**
     * ItemSearchResultActivityを起動するためのIntentを作成。
     *
     * @param context コンテキスト
     * @param itemSearchParameterSet アイテム検索の条件パラメータ
     * @return ItemSearchResultActivityを起動するためのIntent
     */
    public static Intent createIntent(@NonNull Context context, @NonNull ItemSearchParameterSet itemSearchParameterSet) {
        // The parameter set is stored whole as a Serializable extra under ITEM_SEARCH_PARAMETER,
        // which onCreate reads back. Its category list and query therefore travel inside the
        // intent as one object.
        Intent intent = new Intent(context, ItemSearchResultActivity.class);
        intent.putExtra(ITEM_SEARCH_PARAMETER, itemSearchParameterSet);

        return intent;
    }

    /**
     * start belongs to the presenter's View contract and does the setup that needs the presenter:
     * premium and save-button state, the drawer, the price spinner and its tag protocol, the sort
     * subscription kept in disposable until onDestroy, the tab widths and the first result
     * fragment. showItemSearchResult runs last and also records the query that
     * saveSearchConditions later writes out.
     */
    @Override
    public void start() {
        // Lollipop未満の場合は下に灰色の線が表示されるようにする
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            orderOptionBottomBorder.setVisibility(View.VISIBLE);
        }

        // プレミアムの場合
        if (itemSearchResultPresenter.isPremium()) {
            premiumIcon.setVisibility(View.GONE);
            bottomPremiumIcon.setVisibility(View.GONE);
        }

        // 保存条件ボタンを表示しない場合
        if (!itemSearchResultPresenter.isShowSaveSearchConditionsButton()) {
            hideSaveSearchConditionButton();
        }

        initNavDrawer();

        // ソート条件を表示するためのスピナーの設定
        PriceOrderSpinnerAdapter adapter = new PriceOrderSpinnerAdapter(this);
        adapter.setDropDownViewResource(R.layout.custom_spinner_item_search_result_dropdown);
        // ドロップダウンの位置をタブの下に合わせる。
        orderByPriceSpinner.setDropDownVerticalOffset(- (int) (Util.getDisplayMetrics(this).density * 24));
        orderByPriceSpinner.setAdapter(adapter);
        orderByPriceSpinner.setSelected(true);
        // Tag -1 marks the next selection callback as coming from code, not from the user;
        // onItemSelected then resets the tag to 0 and skips the sort change. Setting the tag here
        // keeps the selection callback that follows adapter setup from sending a sort request.
        orderByPriceSpinner.setTag(-1);
        orderByPriceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // 選択が変わった場合のみ更新
                if (orderByPriceSpinner.getTag() != null && ((int)orderByPriceSpinner.getTag()) == -1) {
                    // プログラムからの選択時はTagを戻し、ソート変更を行わない
                    orderByPriceSpinner.setTag(0);
                } else {
                    // Positions follow the label order in PriceOrderSpinnerAdapter: 0 is the plain
                    // price label, 1 is ascending and 2 is descending. Any other position does
                    // nothing, so reordering the adapter's lists means changing this mapping and
                    // the tab styling below together.
                    switch (position) {
                        case 0:
                            // 価格なしソート選択時
                            itemSearchResultPresenter.changeSortConditions(ItemSearchSortEnum.PRICE_NONE);
                            break;
                        case 1:
                            // 価格安い順ソート選択時
                            itemSearchResultPresenter.changeSortConditions(ItemSearchSortEnum.PRICE_ASC);
                            break;
                        case 2:
                            // 価格高い順ソート選択時
                            itemSearchResultPresenter.changeSortConditions(ItemSearchSortEnum.PRICE_DESC);
                            break;
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Tab styling is driven only by what the presenter publishes on sortConditionsSubject, so
        // tab clicks just request a change and the look follows. The Disposable is kept in a field
        // and disposed in onDestroy, not in onPause.
        disposable = itemSearchResultPresenter.sortConditionsSubject
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(throwable -> null)
                .subscribe(itemSearchQuery -> {
                    // 表示切替を行う。
                    if (itemSearchQuery != null) {
                        ItemSearchSortEnum sortEnum = itemSearchQuery.sort;
                        switch (sortEnum) {
                            // NEW and PRICE_NONE share one look, so choosing spinner position 0
                            // ends with the new-arrivals tab highlighted and the spinner tint
                            // cleared.
                            case NEW:
                            case PRICE_NONE:
                                // 新着順
                                orderByNewOverlay.setVisibility(View.VISIBLE);
                                orderByPopularityOverlay.setVisibility(View.GONE);
                                orderByNewText.setTextColor(ContextCompat.getColor(this, R.color.iqon));
                                orderByPopularityText.setTextColor(ContextCompat.getColor(this, R.color.gray_light));
                                // スピナーの選択状態を初期化してスピナーの色も灰色にする
                                orderByPriceSpinner.getBackground().setColorFilter(null);
                                // setSelection(0) fires onItemSelected, and setting tag -1 first
                                // makes that callback skip changeSortConditions, so the reset does
                                // not publish PRICE_NONE back into the subject. The position check
                                // matters because selecting the current position fires no
                                // callback; tag -1 would then stay set and swallow the user's next
                                // real choice.
                                if (orderByPriceSpinner.getSelectedItemPosition() != 0) {
                                    orderByPriceSpinner.setTag(-1);
                                    orderByPriceSpinner.setSelection(0);
                                }
                                break;
                            case POPULARITY:
                                // 人気順
                                orderByNewOverlay.setVisibility(View.GONE);
                                orderByPopularityOverlay.setVisibility(View.VISIBLE);
                                orderByNewText.setTextColor(ContextCompat.getColor(this, R.color.gray_light));
                                orderByPopularityText.setTextColor(ContextCompat.getColor(this, R.color.iqon));
                                // スピナーの選択状態を初期化してスピナーの色も灰色にする
                                orderByPriceSpinner.getBackground().setColorFilter(null);
                                if (orderByPriceSpinner.getSelectedItemPosition() != 0) {
                                    orderByPriceSpinner.setTag(-1);
                                    orderByPriceSpinner.setSelection(0);
                                }
                                break;
                            // A price sort leaves both text tabs gray and instead tints the
                            // spinner background with the brand colour using SRC_ATOP; the spinner
                            // selection itself is not changed here.
                            case PRICE_ASC:
                                // スピナーで安い順の場合はスピナーの背景色も変更する
                                orderByNewOverlay.setVisibility(View.GONE);
                                orderByPopularityOverlay.setVisibility(View.GONE);
                                orderByNewText.setTextColor(ContextCompat.getColor(this, R.color.gray_light));
                                orderByPopularityText.setTextColor(ContextCompat.getColor(this, R.color.gray_light));
                                orderByPriceSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.iqon), PorterDuff.Mode.SRC_ATOP);
                                break;
                            case PRICE_DESC:
                                // スピナーで高い順の場合はスピナーの背景色も変更する
                                orderByNewOverlay.setVisibility(View.GONE);
                                orderByPopularityOverlay.setVisibility(View.GONE);
                                orderByNewText.setTextColor(ContextCompat.getColor(this, R.color.gray_light));
                                orderByPopularityText.setTextColor(ContextCompat.getColor(this, R.color.gray_light));
                                orderByPriceSpinner.getBackground().setColorFilter(ContextCompat.getColor(this, R.color.iqon), PorterDuff.Mode.SRC_ATOP);
                                break;

                        }

                    }
                });
        // 端末の大きさによってソートタブのレイアウトを移動する。

        initSortOptionLayout();
        // The first search uses the presenter's API-ready form of the query. showItemSearchResult
        // also stores that query in itemSearchQuery, which saveSearchConditions reads, so this
        // call has to happen before any save can run.
        showItemSearchResult(itemSearchResultPresenter.getItemSearchQueryForApiRequest());

    }

    /**
     * ナビゲーションドロワーの設定を行う。
     */
    private void initNavDrawer() {
        // 絞込み条件画面のモデル(グローバルメニュー)
        filterMenuView = (ItemSearchFilterMenuView) LayoutInflater.from(this).inflate(R.layout.item_search_filter_menu_view, null);
        // The menu is given the presenter before buildFilterMenuLayout so that the layout is built
        // with the presenter already in place.
        filterMenuView.setItemSearchResultPresenter(itemSearchResultPresenter);
        filterMenuView.buildFilterMenuLayout();
        // The drawer width comes from Util.calcDrawerWidth, and gravity END docks the menu on the
        // end edge. openDrawer(Gravity.END) in onOptionsItemSelected and
        // isDrawerOpen(filterMenuView) in onBackPressed and closeDrawer rely on that docking.
        DrawerLayout.LayoutParams lp = new DrawerLayout.LayoutParams(
                Util.calcDrawerWidth(getApplicationContext()),
                DrawerLayout.LayoutParams.MATCH_PARENT
        );
        lp.gravity = Gravity.END;
        drawerLayout.addView(filterMenuView, lp);
        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.END);

        // The toggle gets no toolbar and is never registered as the drawer's listener itself; the
        // anonymous listener below forwards each drawer event to it by hand.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, null, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The slide offset is forwarded as 0, so the toggle's indicator stays in its
                // closed state while the drawer is dragged instead of following the drawer's
                // position.
                drawerToggle.onDrawerSlide(drawerView, 0);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Each opening of the drawer is logged as a page view of the filter screen, and
                // focus then moves into the menu.
                Logger.publishPv("/search_item_filter/", userSession.getUserId());
                drawerToggle.onDrawerOpened(drawerLayout);
                filterMenuView.requestFocus();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                drawerToggle.onDrawerClosed(drawerLayout);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // The null check guards against the null that onDestroy assigns to drawerToggle;
                // the other callbacks use it without a check.
                if (drawerToggle != null) {
                    drawerToggle.onDrawerStateChanged(newState);
                }
            }
        });
    }

    /**
     * ソートオプションのレイアウトの設定を行う
     */
    private void initSortOptionLayout() {
        // Each of the three tabs gets a third of the current screen width and a height of 48 dp,
        // chained left to right with RIGHT_OF. For example, 1080 px at density 3.0 gives 360 × 144
        // px per tab, and 1081 px still gives 360 because of integer division. This runs from
        // start and again on configuration change, so the widths follow rotation.
        DisplayMetrics metrics = Util.getDisplayMetrics(getApplicationContext());
        // 幅（3分割）
        int width = metrics.widthPixels / 3;
        RelativeLayout.LayoutParams newParam = new RelativeLayout.LayoutParams(width, (int) (48 * metrics.density));
        RelativeLayout.LayoutParams popularityParam = new RelativeLayout.LayoutParams(width, (int) (48 * metrics.density));
        popularityParam.addRule(RelativeLayout.RIGHT_OF, orderByNewLayout.getId());
        RelativeLayout.LayoutParams priceParam = new RelativeLayout.LayoutParams(width, (int) (48 * metrics.density));
        priceParam.addRule(RelativeLayout.RIGHT_OF, orderByPopularityLayout.getId());

        orderByNewLayout.setLayoutParams(newParam);
        orderByPopularityLayout.setLayoutParams(popularityParam);
        orderByPriceLayout.setLayoutParams(priceParam);
    }

    /**
     * フレームレイアウトに商品検索結果のフラグメントの表示を行う。
     * @param itemSearchQuery アイテム検索条件
     */
    private void showItemSearchResult(ItemSearchQuery itemSearchQuery) {
        // Every search replaces the container's fragment with a new instance built from this
        // query. The query stored here is the one saveSearchConditions writes out, so it always
        // matches the results on screen.
        this.itemSearchQuery = itemSearchQuery;
        ItemSearchResultFragment searchResultFragment = ItemSearchResultFragment.newInstance(itemSearchQuery);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, searchResultFragment);
        fragmentTransaction.commit();
    }

    /**
     * 保存条件ボタンを表示させる。
     */
    @Override
    public void showSaveSearchConditionsButton() {
        // The save button stays hidden in three cases: the presenter says not to show it, it is
        // already visible (which would replay the enter animation), or the collection button holds
        // the bottom slot. In the last case receiveAddCollectionEvent brings it back later.
        if (!itemSearchResultPresenter.isShowSaveSearchConditionsButton()) {
            return;
        }
        // 既に表示済みの場合は表示させない
        if (saveSearchConditionButton.getVisibility() == View.VISIBLE) {
            return;
        }

        // コレクション追加ボタンが表示中の場合は表示させない
        if (isShownCollectionButton) {
            return;
        }
        saveSearchConditionButton.setVisibility(View.VISIBLE);
        // フッターのボタンを下からスライドして表示するアニメーションにする
        Util.startAnimation(getApplicationContext(), saveSearchConditionButton, R.anim.bottom_button_enter);
    }

    /**
     * 保存条件ボタンを非表示する。
     */
    public void hideSaveSearchConditionButton() {
        // 既に非表示の場合には非表示にしない
        if (saveSearchConditionButton.getVisibility() == View.GONE) {
            // Returning early on GONE keeps the exit animation from replaying on a button that is
            // already hidden; start relies on this when it hides the button during setup.
            return;
        }
        saveSearchConditionButton.setVisibility(View.GONE);
        // フッターのボタンを下へスライドして隠すアニメーションにする
        Util.startAnimation(getApplicationContext(), saveSearchConditionButton, R.anim.bottom_button_exit);
    }

    /**
     * ソートタブを表示させる。
     */
    @Override
    public void showSortOption() {
        // Both showSortOption and hideSortOption animate only when the visibility actually
        // changes, so repeated calls with the same target do nothing.
        if (orderOptionLayout.getVisibility() != View.VISIBLE) {
            orderOptionLayout.setVisibility(View.VISIBLE);
            Util.startAnimation(getApplicationContext(), orderOptionLayout, R.anim.pill_tab_enter);
        }
    }

    /**
     * ソートタブを非表示させる。
     */
    public void hideSortOption() {
        if (orderOptionLayout.getVisibility() != View.GONE) {
            orderOptionLayout.setVisibility(View.GONE);
            Util.startAnimation(getApplicationContext(), orderOptionLayout, R.anim.pill_tab_exit);
        }
    }

    /**
     * コレクション選択ボタンを表示させる
     */
    private void showAddCollectionButton() {
        // The save button leaves at once, and the collection button enters only after
        // ENTER_BOTTOM_BUTTON_DURATION on the shared handler. onPause and
        // receiveAddCollectionEvent cancel this pending post with removeCallbacksAndMessages.
        if (addCollectionButton.getVisibility() != View.VISIBLE) {

            // 保存条件ボタンの非表示
            hideSaveSearchConditionButton();
            // 登録ボタンを表示
            handler.postDelayed(() -> {
                addCollectionButton.setVisibility(View.VISIBLE);
                Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_enter);
            }, CollectionUtil.ENTER_BOTTOM_BUTTON_DURATION);
        }
    }

    /**
     * コレクション選択ボタンを非表示させる
     */
    private void hideAddCollectionButton() {
        // Only the view and its exit animation change here. isShownCollectionButton is left alone
        // because callers set it themselves.
        if (addCollectionButton.getVisibility() != View.GONE) {
            addCollectionButton.setVisibility(View.GONE);
            Util.startAnimation(getApplicationContext(), addCollectionButton, R.anim.bottom_button_exit);
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. Request code 777 is the return from premium registration, and
        // any other code is read as a filter enum ordinal, the value that
        // startItemSearchFilterActivity and the keyword menu item pass, so enum ordinals must stay
        // below 777 for the two to stay apart. Any exception, such as a null data intent or an
        // index outside the enum, is caught and only printed.
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == 777) {
                    // プレミアム登録ページからの戻りの場合
                    // 検索トップページに戻る
                    TaskStackBuilder builder = TaskStackBuilder.create(this);
                    builder.addNextIntent(new Intent(this, HomeActivity.class));
                    builder.addNextIntent(new Intent(this, SearchTopActivity.class)); // 最終的に返るActivityのIntentを指定する
                    ItemSearchResultPresenter.PremiumPurchaseTypeEnum purchaseType = itemSearchResultPresenter.getPurchaseType();
                    switch (purchaseType) {
                        // The save runs here, before the stack is replaced, using the query stored
                        // by the last showItemSearchResult.
                        case SAVE_SEARCH_CONDITIONS:
                            // 条件保存であれば、条件保存を行う
                            saveSearchConditions();
                            break;
                        case POPULARITY:
                            // 人気順であれば人気順の検索結果画面を積む
                            ItemSearchQuery itemSearchQuery = itemSearchResultPresenter.getItemSearchQuery();
                            itemSearchQuery.sort = ItemSearchSortEnum.POPULARITY;
                            builder.addNextIntent(ItemSearchResultActivity.createIntent(this,
                                    new ItemSearchParameterSet(itemSearchResultPresenter.getItemCategoryList(), itemSearchQuery, true, ItemSearchParameterSet.SaveButton.HIDE)
                            ));
                            break;
                    }
                    builder.startActivities();
                    finish();
                } else {
                    // フィルタでの絞込み
                    ItemSearchFilterEnum itemSearchFilterEnum = ItemSearchFilterEnum.values()[requestCode];
                    switch (itemSearchFilterEnum) {
                        case KEYWORD:
                            // The keyword screen reports whether to search at once. The toolbar
                            // search item sends immediate true, while the drawer path sends
                            // nothing and the default false applies, so from the drawer the
                            // keyword is only stored until execNarrowSearchResult runs.
                            String keyword = Util.castObject(data.getSerializableExtra("keyword"));
                            itemSearchResultPresenter.updateKeyword(keyword);
                            boolean immediate = data.getBooleanExtra("immediate", false);
                            if (immediate) {
                                // 絞込み検索を行う
                                itemSearchResultPresenter.execNarrowSearchResult();
                            }
                            break;
                        case BRAND:
                            String brandId = Util.castObject(data.getSerializableExtra("SELECTED_BRAND_ID"));
                            String brandName = Util.castObject(data.getSerializableExtra("SELECTED_BRAND_NAME"));
                            itemSearchResultPresenter.updateBrandConditionsOnActivityResult(brandId, brandName);
                            break;
                        case COLOR:
                            String colorCode = Util.castObject(data.getSerializableExtra("SELECTED_COLOR_CODE"));
                            itemSearchResultPresenter.updateColorConditionsOnActivityResult(colorCode);
                            break;
                        case CATEGORY:
                            // castObject's result is unboxed to int here, so a missing position
                            // extra throws inside the try block and is only printed.
                            int parentCategoryPosition = Util.castObject(data.getSerializableExtra("PARENT_CATEGORY_POSITION"));
                            int categoryPosition = Util.castObject(data.getSerializableExtra("CHILD_CATEGORY_POSITION"));
                            itemSearchResultPresenter.updateConditionsOnActivityResult(parentCategoryPosition, categoryPosition);
                            break;
                        case PATTERN:
                        case MATERIAL:
                        case DESIGN:
                        case SLEEVE_LENGTH:
                        case DRESS_LENGTH:
                        case HEEL:
                            // All six attribute filters share one option-list screen and return a
                            // whole ItemSearchQuery, which reaches the presenter in a single call.
                            ItemSearchQuery itemSearchQuery = Util.castObject(data.getSerializableExtra("ITEM_SEARCH_QUERY"));
                            itemSearchResultPresenter.updateConditionsOnActivityResult(itemSearchQuery);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This callback arrives only when the activity handles the change itself and is not
        // recreated, so views keep their old fixed pixel sizes unless they are recalculated here.
        super.onConfigurationChanged(newConfig);
        if (toolbar != null) {
            Util.configurationChangedToolbar(getApplicationContext(), toolbar);
        }

        // 大きさの変更に合わせ、ソートタブの長さの修正を行う。
        initSortOptionLayout();

        // ツールバーを再設定する。
        Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item ids 1 and 2 are plain numbers matched by the switch in onOptionsItemSelected, and
        // both items always show as icons in the bar.
        menu.add(0, 1, 0, getString(R.string.search)).setIcon(R.drawable.ic_action_bar_item_search_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 2, 0, getString(R.string.filter)).setIcon(R.drawable.ic_action_bar_search_filter_button).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch, including an unmatched id, returns true. Home calls finish. Item 1 opens
        // the keyword screen without a transition animation and with request code
        // KEYWORD.ordinal(), so the KEYWORD branch of onActivityResult handles its answer. Item 2
        // opens the filter drawer.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 1:
                // アイテムキーワード絞り込み画面の表示
                Intent intentKeyword = new Intent(ItemSearchResultActivity.this, ItemSearchKeywordActivity.class);
                intentKeyword.putExtra("keyword", itemSearchResultPresenter.getItemSearchQuery().keyword);
                intentKeyword.putExtra("immediate", true);
                startActivityForResult(intentKeyword, ItemSearchFilterEnum.KEYWORD.ordinal());
                overridePendingTransition(0, 0);
                break;
            case 2:
                drawerLayout.openDrawer(Gravity.END); // 絞込みメニューを開く
                break;
        }

        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void onBackPressed() {
        // Back first closes an open filter drawer, and the screen is left only when the drawer is
        // already closed.
        if (drawerLayout.isDrawerOpen(filterMenuView)) {
            drawerLayout.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag starts false because onPause already hid the collection button. A new
        // CompositeDisposable is needed on every resume because onPause disposed the previous one,
        // and a disposed composite disposes anything added to it. Bus events are seen only while
        // resumed: AddCollectionEvent starts the bottom-button cycle, and a dismiss event with a
        // new selection shows a snackbar.
        isShownCollectionButton = false;
        compositeDisposable = new CompositeDisposable();
        compositeDisposable.add(RxBusProvider.getInstance()
                .toObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    if (e instanceof AddCollectionEvent) {
                        receiveAddCollectionEvent((AddCollectionEvent) e);
                    }
                    if (e instanceof CollectionSelectDialogDismissEvent) {
                        CollectionSelectDialogDismissEvent selectDismissEvent = (CollectionSelectDialogDismissEvent) e;
                        if (selectDismissEvent.isNewlySelected()) {
                            Snackbar.make(drawerLayout, R.string.added_to_collection_message, Snackbar.LENGTH_LONG).show();
                        }
                    }
                }));
    }

    /**
     * Pending handler posts are cancelled before hiding, so a delayed show of either bottom button
     * cannot run while paused. The bus subscription made in onResume is then disposed.
     */
    @Override
    protected void onPause() {

        // 表示されたままなら表示を消す
        handler.removeCallbacksAndMessages(null);
        hideAddCollectionButton();
        compositeDisposable.dispose();

        super.onPause();
    }

    /**
     * コレクションアイテムIDを所持したイベント受取り時の処理
     * @param e イベント
     */
    private void receiveAddCollectionEvent(AddCollectionEvent e) {
        // Each event restarts the cycle. It stores the item id for the button, clears all pending
        // posts, shows the collection button, hides it after SHOW_BOTTOM_BUTTON_DURATION and, if
        // the save button was showing, restores it after another ENTER_BOTTOM_BUTTON_DURATION. The
        // latest event's id wins, so the button always targets the most recent item.
        collectionItemId = e.getId();
        // すでに表示状態であれば一回押したとみなす
        if(isShownCollectionButton){
            // Hiding first makes showAddCollectionButton find the button GONE, so the enter
            // animation plays again for the new item.
            hideAddCollectionButton();
        }
        isShownCollectionButton = true;

        // すべてのハンドラ処理を削除
        handler.removeCallbacksAndMessages(null);

        // 条件保存ボタンを表示しているか
        boolean isShowSaveButton = saveSearchConditionButton.getVisibility() == View.VISIBLE || isSaveButtonPendingRestore;
        // The restore decision has to survive repeated events, because the first event hides the
        // save button and a second one sees it GONE. Example: with the save button visible, event
        // A sets the flag true and hides the button; event B then sees GONE, but the flag is still
        // true, so the restore still follows B's timer.
        isSaveButtonPendingRestore = isShowSaveButton;
        showAddCollectionButton();

        // しばらくすると消す
        handler.postDelayed(() -> {
            // The flag is cleared before the restore is scheduled because
            // showSaveSearchConditionsButton returns early while it is true.
            isShownCollectionButton = false;
            hideAddCollectionButton();
            // 保存条件ボタンを表示
            if (isShowSaveButton) {
                handler.postDelayed(() -> {
                    // The pending flag is cleared only when the restore actually runs. The button
                    // still goes through every check in showSaveSearchConditionsButton, so the
                    // presenter can still keep it hidden.
                    isSaveButtonPendingRestore = false;
                    showSaveSearchConditionsButton();
                }, CollectionUtil.ENTER_BOTTOM_BUTTON_DURATION);
            }
        }, CollectionUtil.SHOW_BOTTOM_BUTTON_DURATION);
    }

    @Override
    protected void onDestroy() {
        // disposable and filterMenuView are assigned only in start, so this teardown expects start
        // to have run. The presenter is unsubscribed before its field and the other references are
        // set to null.
        super.onDestroy();

        disposable.dispose();
        filterMenuView.onDestroy();
        filterMenuView = null;

        itemSearchQuery = null;

        itemSearchResultPresenter.unsubscribe();
        itemSearchResultPresenter = null;
        userSession = null;

        drawerToggle = null;


    }

    /**
     * Builds the category list that ItemSearchParameterSet carries. It keeps the Context only for
     * string lookups and creates its Retrofit service once per instance.
     */
    public static class CreateCategoryData {
        private final Context context;
        private final ItemCategoryService service;

        /**
         * onResponse delivers the parsed list together with the premium flag from
         * CheckPremiumTask. onError covers a failed call, an unsuccessful response and any parse
         * problem, and passes no detail.
         */
        public interface OnCreateCategoryData {
            void onResponse(ArrayList<Object> categoryList, boolean isPremium);
            void onError();
        }

        public CreateCategoryData(Context context) {
            this.context = context;
            this.service = new RetrofitApiClient.Builder()
                    .build().createService(ItemCategoryService.class);
        }

        /**
         * カテゴリデータを取得して、カテゴリデータのリストを生成する。<br/>
         * @param userSession ユーザーセッション
         * @param callback カテゴリデータ生成完了後に呼び出されるコールバック
         */
        public void fetchCategoryData(UserSession userSession, OnCreateCategoryData callback) {
            // The steps run in order: the premium check finishes first and its result is captured
            // in the inner callback, then the category request is queued. Results reach the caller
            // only through the callback.
            CheckPremiumTask checkPremiumTask = new CheckPremiumTask(userSession, new CheckPremiumTask.AsyncTaskCallback() {
                @Override
                public void onResponse(boolean isPremium) {
                    service.listItemCategory().enqueue(new Callback<JSONObject>() {
                        @Override
                        public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                            // A non-successful response or a parse failure is logged and reported
                            // through onError, like onFailure.
                            if (response.isSuccessful()) {
                                try {
                                    JSONObject jsonRoot = response.body();

                                    // A missing or null results key is turned into an exception,
                                    // so it takes the same catch path to onError as malformed
                                    // JSON.
                                    if (!jsonRoot.isNull("results")) {
                                        // 表示するデータを保持するArrayList
                                        ArrayList<Object> itemCategoryList = new ArrayList<>();

                                        // ItemCategoryListのリストのはじめには「すべて」の項目を追加
                                        itemCategoryList.add(createItemCategoryAll());
                                        // ここから先はAPIのレスポンス構造をパースする処理
                                        JSONArray results = jsonRoot.getJSONArray("results");
                                        for (int i = 0; i < results.length(); i++) {
                                            JSONObject node = results.getJSONObject(i);
                                            ItemCategory itemCategory = new ItemCategory();
                                            itemCategory.categoryName = node.getString("name");
                                            itemCategory.displayCategoryName = itemCategory.categoryName;
                                            JSONObject images = node.getJSONObject("images");
                                            itemCategory.imageUrl = images.getString("m_image");
                                            JSONArray childTags = node.getJSONArray("child_tags");

                                            // 該当カテゴリに所属するアイテムすべてを表す項目を追加する
                                            if (childTags.length() > 0) {
                                                // The category-wide child entry is added only when
                                                // children exist. child_tags [a, b] yields
                                                // [all-of-category, a, b], while an empty array
                                                // leaves childTags empty.
                                                itemCategory.childTags.add(createItemCategoryChildAll(itemCategory.categoryName));
                                            }

                                            // 子カテゴリ層のパース処理
                                            parseChildTags(childTags, itemCategory.childTags);

                                            // 絞込みオプションのパース処理
                                            JSONObject searchOptions = node.getJSONObject("search_options");
                                            // Each of the six filter keys gets an entry either
                                            // way. A present, non-null key gives an enabled
                                            // SearchOption holding its tag strings, and a missing
                                            // or null key, which isNull treats alike, gives a
                                            // disabled one, so every parsed category carries all
                                            // six keys.
                                            if (!searchOptions.isNull("pattern")) {
                                                JSONObject pattern = searchOptions.getJSONObject("pattern");
                                                ItemCategory.SearchOption searchOption = new ItemCategory.SearchOption(true);
                                                parseTags(pattern.getJSONArray("tags"), searchOption.options);
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.PATTERN, searchOption);
                                            } else {
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.PATTERN, new ItemCategory.SearchOption(false));
                                            }
                                            if (!searchOptions.isNull("material")) {
                                                JSONObject material = searchOptions.getJSONObject("material");
                                                ItemCategory.SearchOption searchOption = new ItemCategory.SearchOption(true);
                                                parseTags(material.getJSONArray("tags"), searchOption.options);
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.MATERIAL, searchOption);
                                            } else {
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.MATERIAL, new ItemCategory.SearchOption(false));
                                            }
                                            if (!searchOptions.isNull("design")) {
                                                JSONObject design = searchOptions.getJSONObject("design");
                                                ItemCategory.SearchOption searchOption = new ItemCategory.SearchOption(true);
                                                parseTags(design.getJSONArray("tags"), searchOption.options);
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.DESIGN, searchOption);
                                            } else {
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.DESIGN, new ItemCategory.SearchOption(false));
                                            }
                                            if (!searchOptions.isNull("sleeve_length")) {
                                                JSONObject sleeveLength = searchOptions.getJSONObject("sleeve_length");
                                                ItemCategory.SearchOption searchOption = new ItemCategory.SearchOption(true);
                                                parseTags(sleeveLength.getJSONArray("tags"), searchOption.options);
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.SLEEVE_LENGTH, searchOption);
                                            } else {
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.SLEEVE_LENGTH, new ItemCategory.SearchOption(false));
                                            }
                                            if (!searchOptions.isNull("dress_length")) {
                                                JSONObject dressLength = searchOptions.getJSONObject("dress_length");
                                                ItemCategory.SearchOption searchOption = new ItemCategory.SearchOption(true);
                                                parseTags(dressLength.getJSONArray("tags"), searchOption.options);
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.DRESS_LENGTH, searchOption);
                                            } else {
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.DRESS_LENGTH, new ItemCategory.SearchOption(false));
                                            }
                                            if (!searchOptions.isNull("heel")) {
                                                JSONObject heel = searchOptions.getJSONObject("heel");
                                                ItemCategory.SearchOption searchOption = new ItemCategory.SearchOption(true);
                                                parseTags(heel.getJSONArray("tags"), searchOption.options);
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.HEEL, searchOption);
                                            } else {
                                                itemCategory.searchOptions.put(ItemSearchFilterEnum.HEEL, new ItemCategory.SearchOption(false));
                                            }

                                            itemCategoryList.add(itemCategory);
                                        }
                                        callback.onResponse(itemCategoryList, isPremium);
                                    } else {
                                        throw new Exception();
                                    }
                                } catch (Exception e) {
                                    ThrowableExtension.printStackTrace(e);
                                    // Any failure while parsing, including a missing name, images,
                                    // child_tags or search_options in any one category, discards
                                    // the whole list and reports onError.
                                    callback.onError();
                                }
                            } else {
                                callback.onError();
                            }
                        }

                        @Override
                        public void onFailure(Call<JSONObject> call, Throwable t) {
                            // A network failure is reported exactly like a bad response, and the
                            // Throwable is not passed on.
                            callback.onError();
                        }
                    });
                }
            });
            // execute only starts the premium check and returns nothing, so the category request
            // and its result follow later through the callbacks.
            checkPremiumTask.execute();
        }

        /**
         * 「すべて」VOを作成して返す
         * @return 「すべて」を表すVO。
         */
        private ItemCategory createItemCategoryAll() {
            // The all entry has no categoryName or image URL, only a localized label and a local
            // drawable. Its six filters are registered as disabled, so lookups by filter enum
            // behave as they do for API categories.
            ItemCategory itemCategoryAll = new ItemCategory();
            itemCategoryAll.displayCategoryName = context.getString(R.string.all);
            itemCategoryAll.imageResource = R.drawable.item_search_category_thumbnail_all;
            // 唯一「すべて」はカテゴリごとの固有の絞り込み条件を持たないので、falseを設定したSearchOptionを登録
            itemCategoryAll.searchOptions.put(ItemSearchFilterEnum.PATTERN, new ItemCategory.SearchOption(false));
            itemCategoryAll.searchOptions.put(ItemSearchFilterEnum.MATERIAL, new ItemCategory.SearchOption(false));
            itemCategoryAll.searchOptions.put(ItemSearchFilterEnum.DESIGN, new ItemCategory.SearchOption(false));
            itemCategoryAll.searchOptions.put(ItemSearchFilterEnum.SLEEVE_LENGTH, new ItemCategory.SearchOption(false));
            itemCategoryAll.searchOptions.put(ItemSearchFilterEnum.DRESS_LENGTH, new ItemCategory.SearchOption(false));
            itemCategoryAll.searchOptions.put(ItemSearchFilterEnum.HEEL, new ItemCategory.SearchOption(false));

            return itemCategoryAll;
        }

        /**
         * 子カテゴリに属するアイテムすべてを表すVOを作成する。
         * @return 子カテゴリに属するアイテムすべてを表すカテゴリVO
         */
        private ItemCategoryTag createItemCategoryChildAll(@NonNull String categoryName) {
            ItemCategoryTag itemCategoryTag = new ItemCategoryTag();
            // The label is a format string filled with the category name, while categoryName keeps
            // the raw name. The switch picks a local thumbnail by exact name match, and a name not
            // listed leaves imageResource unset by this method.
            itemCategoryTag.displayCategoryName = context.getString(R.string.item_search_filter_child_category_activity_title, categoryName);
            itemCategoryTag.categoryName = categoryName;
            switch (categoryName) {
                case "ジャケット":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_jacket_all;
                    break;
                case "コート":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_coat_all;
                    break;
                case "トップス":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_tops_all;
                    break;
                case "ワンピース":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_onepiece_all;
                    break;
                case "オールインワン":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_allinone_all;
                    break;
                case "スカート":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_skirt_all;
                    break;
                case "パンツ":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_pants_all;
                    break;
                case "靴":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_shoes_all;
                    break;
                case "バッグ":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_bag_all;
                    break;
                case "アクセサリー":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_accessories_all;
                    break;
                case "ヘアアクセサリー":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_hair_accessory_all;
                    break;
                case "帽子":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_hat_all;
                    break;
                case "ファッション小物":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_fashion_goods_all;
                    break;
                case "小物":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_goods_all;
                    break;
                case "レッグウェア":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_legwear_all;
                    break;
                case "アンダーウェア":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_underwear_all;
                    break;
                case "コスメ":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_cosmetics_all;
                    break;
                case "ホーム":
                    itemCategoryTag.imageResource = R.drawable.item_search_category_thumbnail_home_all;
                    break;
            }

            return itemCategoryTag;
        }

        /**
         * 子カテゴリの配列のデータをパースし、ItemCategoryTagオブジェクトを生成してlistに格納する。<br/>
         * @param childTags 子カテゴリ Tag の配列
         * @param list 子カテゴリのVOリスト(Reference)
         * @throws JSONException 配列のパース時にエラーとなるのは例外スローで処理を中断
         */
        private void parseChildTags(@NonNull JSONArray childTags, @NonNull List<Object> list) throws JSONException {
            // Each child keeps its name as both key and label, plus its m_image URL. Items are
            // appended after whatever the list already holds, which keeps the category-wide child
            // entry first.
            for (int i = 0; i < childTags.length(); i++) {
                JSONObject node = childTags.getJSONObject(i);
                ItemCategoryTag childTag = new ItemCategoryTag();
                childTag.categoryName = node.getString("name");
                childTag.displayCategoryName = childTag.categoryName;
                JSONObject images = node.getJSONObject("images");
                childTag.imageUrl = images.getString("m_image");
                list.add(childTag);
            }
        }


        /**
         * タグの配列をパースし、list に格納する。
         * @param searchOptionTags 文字列タグの配列
         * @param list 文字列タグのリスト(Reference)
         * @throws JSONException 配列のパース時にエラーとなるのは例外スローで処理を中断
         */
        private void parseTags(@NonNull JSONArray searchOptionTags, @NonNull List<String> list) throws JSONException {
            // Tags are appended as strings in API order after any existing entries, and a
            // JSONException stops the loop and propagates to the caller's catch.
            for (int i = 0; i < searchOptionTags.length(); i++) {
                list.add(searchOptionTags.getString(i));
            }
        }
    }

    /**
     * アクティビティの起動に必要なパラメータを保持する構造。
     */
    public static class ItemSearchParameterSet implements Serializable {

        /** グローバルメニュー（ナビゲーションドロワーで表示しているカテゴリ）のカテゴリリスト */
        public ArrayList<Object> itemCategoryList;

        /** アイテムの検索条件 */
        public ItemSearchQuery itemSearchQuery;

        /** プレミアムユーザかどうかを表すフラグ */
        public boolean isPremium;

        /** 保存条件ボタンを表示するかどうかのフラグ種類 */
        public SaveButton isShowSaveSearchConditionsButton;

        /**
         * 検索結果画面の表示に必要なパラメータを設定し、オブジェクトを作成する。<br/>
         * @param itemCategoryList グローバルメニュー（ナビゲーションドロワーで表示しているカテゴリ）のカテゴリリスト
         * @param itemSearchQuery アイテムの検索条件
         * @param isPremium プレミアムユーザかどうかを表すフラグ
         */
        public ItemSearchParameterSet(ArrayList<Object> itemCategoryList, ItemSearchQuery itemSearchQuery, boolean isPremium) {
            // The three-argument form defaults the save button to SHOW.
            this(itemCategoryList, itemSearchQuery, isPremium, SaveButton.SHOW);
        }

        /**
         * 検索結果画面の表示に必要なパラメータを設定し、オブジェクトを作成する。<br/>
         * @param itemCategoryList グローバルメニュー（ナビゲーションドロワーで表示しているカテゴリ）のカテゴリリスト
         * @param itemSearchQuery アイテムの検索条件
         * @param isPremium プレミアムユーザかどうかを表すフラグ
         * @param isShowSaveSearchConditionsButton 保存ボタンの表示するかどうか
         */
        public ItemSearchParameterSet(@NonNull ArrayList<Object> itemCategoryList, @NonNull ItemSearchQuery itemSearchQuery, boolean isPremium, @NonNull SaveButton isShowSaveSearchConditionsButton) {
            // The arguments are stored as given, with no copies, so the caller's list and query
            // are shared with this object until it is serialized into an intent.
            this.itemCategoryList = itemCategoryList;
            this.itemSearchQuery = itemSearchQuery;
            this.isPremium = isPremium;
            this.isShowSaveSearchConditionsButton = isShowSaveSearchConditionsButton;
        }

        /**
         * 保存ボタンを表示させるかどうかを種別であらわす enum。
         */
        public enum SaveButton {
            /** 表示しない */
            HIDE,
            /** 表示する */
            SHOW
        }

        /**
         * 保存条件ボタンを表示するかどうか。
         * @return 表示する場合はtrue
         */
        public boolean isShowSaveSearchConditionsButton() {
            // The field is compared against SHOW, so both HIDE and a null field count as not
            // showing the button.
            return isShowSaveSearchConditionsButton == SaveButton.SHOW;
        }
    }

    /**
     * Serves three price-order labels: short text for the closed spinner and longer text for the
     * dropdown. The base ArrayAdapter holds an empty list and getCount is overridden, so the count
     * comes from orderOptionList alone and positions 0 to 2 are exactly the ones onItemSelected
     * maps to sort values.
     */
    private static class PriceOrderSpinnerAdapter extends ArrayAdapter<String> {
        /**
         * Field initializers run after the super constructor, so getContext() already returns the
         * context passed in.
         */
        private List<String> orderOptionList = new ArrayList<>(Arrays.asList(
                getContext().getString(R.string.item_search_result_order_by_price),
                getContext().getString(R.string.item_search_result_order_by_price_asc),
                getContext().getString(R.string.item_search_result_order_by_price_desc)));

        private List<String> orderOptionDropDownList = new ArrayList<>(Arrays.asList(
                getContext().getString(R.string.item_search_result_order_by_price_dropdown),
                getContext().getString(R.string.item_search_result_order_by_price_asc_dropdown),
                getContext().getString(R.string.item_search_result_order_by_price_desc_dropdown)));

        private LayoutInflater inflater;

        @SuppressWarnings("unchecked")
        public PriceOrderSpinnerAdapter(Context context) {
            // The base adapter receives an empty list through a raw cast, and nothing is ever
            // added to it; the labels live in the two fields instead.
            super(context, 0, (List) new ArrayList<>());
            inflater = LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view keeps its previous text and colour, so both are set again on every
            // call, and each branch below sets a colour.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_spinner_item_search_result, null);
            }

            String item = orderOptionList.get(position);

            AppCompatTextView text = convertView.findViewById(R.id.spinner_item_text);
            text.setText(item);
            // Position 0 is the neutral price label in gray; positions 1 and 2 are active price
            // sorts shown in the brand colour.
            if (position != 0) {
                // 色付け
                text.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
            } else {
                text.setTextColor(ContextCompat.getColor(getContext(), R.color.gray_light));
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_spinner_item_search_result_dropdown, null);
            }

            // The dropdown rows use the longer labels and recycle views the same way, but no
            // colour is set, so they keep the layout's own text colour.
            String item = orderOptionDropDownList.get(position);

            AppCompatTextView text = convertView.findViewById(R.id.spinner_item_drop_down_text);
            text.setText(item);

            return convertView;
        }

        @Override
        public int getCount() {
            // Both label lists have three entries, so a count of 3 keeps get(position) in range
            // for getView and getDropDownView.
            return orderOptionList.size();
        }
    }

    /**
     * Tab clicks only request a sort change; the highlight is applied by the sortConditionsSubject
     * subscription in start once the presenter publishes the new sort.
     */
    @OnClick(R.id.item_search_result_order_by_new_layout)
    public void onClickOrderByNewOption() {
        itemSearchResultPresenter.changeSortConditions(ItemSearchSortEnum.NEW);
    }

    @OnClick(R.id.item_search_result_order_by_popularity_layout)
    public void onClickOrderByPopularityOption() {
        // Only premium taps are logged, but the presenter receives POPULARITY for every user and
        // decides what a non-premium tap leads to.
        if (itemSearchResultPresenter.isPremium()) {
            Logger.publishEvent("/tap/search_item_popular_sort/", userSession.getUserId());
        }
        itemSearchResultPresenter.changeSortConditions(ItemSearchSortEnum.POPULARITY);
    }

    @OnClick(R.id.item_search_result_order_by_price_layout)
    public void onClickOrderByPriceOption() {
        // A tap anywhere on the price tab opens the spinner, so the whole third of the bar acts as
        // the spinner's touch target.
        orderByPriceSpinner.performClick();
    }

    @OnClick(R.id.item_search_result_save_search_condition_button)
    public void onClickSaveSearchConditionButton() {
        // As with the popularity tab, only premium users are logged, and the presenter decides how
        // the save proceeds.
        if (itemSearchResultPresenter.isPremium()) {
            Logger.publishEvent("/save/search_condition/", userSession.getUserId());
        }
        itemSearchResultPresenter.saveSearchConditions();
    }

    @OnClick(R.id.item_search_result_add_collection_button)
    public void onClickAddCollectionButton() {
        // The dialog gets the id from the latest AddCollectionEvent; a tap before any event has
        // arrived sends a null item_id.
        Bundle args = new Bundle();
        args.putString("item_id", collectionItemId);
        args.putString("from", "search_item_results");
        CollectionSelectDialogFragment selectDialog = new CollectionSelectDialogFragment();
        selectDialog.setArguments(args);
        selectDialog.show(getSupportFragmentManager(), "collection_select");
    }

    @Override
    public void execNarrowSearchResult() {
        // Logs the tap, then reruns the search with the presenter's API-ready query by replacing
        // the fragment, and closes the drawer if it is open.
        Logger.publishEvent("/tap/item_search/filter/", userSession.getUserId());
        showItemSearchResult(itemSearchResultPresenter.getItemSearchQueryForApiRequest());
        closeDrawer();
    }

    @Override
    public void closeDrawer() {
        // The drawer is closed only when filterMenuView is the drawer that is open.
        if (drawerLayout.isDrawerOpen(filterMenuView)) {
            drawerLayout.closeDrawers();
        }
    }

    @Override
    public void startItemSearchFilterActivity(ItemSearchFilterEnum itemSearchFilterEnum) {
        // 該当Intentの生成と転移情報をセットし次のページへ遷移
        // フィルタによってページが異なるため、それぞれ遷移するクラスを選定する
        Intent intent;
        // There are four routes. CATEGORY and the attribute filters open list screens with the
        // category tree and the filter-ready query. BRAND and COLOR get the mode name and the
        // query as a hash map. KEYWORD passes only the keyword, without immediate, so
        // onActivityResult only stores it. The ordinal is the request code that onActivityResult
        // decodes.
        if (itemSearchFilterEnum == ItemSearchFilterEnum.CATEGORY) {
            intent = new Intent(this, ItemSearchFilterCategoryListActivity.class);
            intent.putExtra("FILTER_TYPE", itemSearchFilterEnum);
            intent.putExtra("ITEM_CATEGORY", itemSearchResultPresenter.getItemCategoryList());
            intent.putExtra("ITEM_SEARCH_QUERY", itemSearchResultPresenter.getItemSearchQueryForFilterActivity());
        } else if (itemSearchFilterEnum == ItemSearchFilterEnum.BRAND || itemSearchFilterEnum == ItemSearchFilterEnum.COLOR) {
            // ブランドとカラーは別画面で処理する
            intent = new Intent(this, ItemSearchFilterContainerActivity.class);
            intent.putExtra("MODE", itemSearchFilterEnum.name());
            intent.putExtra("ITEM_SEARCH_QUERY", itemSearchResultPresenter.getItemSearchQueryForFilterActivity().getQueryHashMap());
        } else if (itemSearchFilterEnum == ItemSearchFilterEnum.KEYWORD) {
            // アイテムキーワード絞込み画面
            intent = new Intent(this, ItemSearchKeywordActivity.class);
            intent.putExtra("keyword", itemSearchResultPresenter.getItemSearchQueryForFilterActivity().keyword);
            intent.putExtra("invalid_finish_animation", false);
        } else {
            intent = new Intent(this, ItemSearchFilterOptionListActivity.class);
            intent.putExtra("FILTER_TYPE", itemSearchFilterEnum);
            intent.putExtra("ITEM_CATEGORY", itemSearchResultPresenter.getItemCategoryList());
            intent.putExtra("ITEM_SEARCH_QUERY", itemSearchResultPresenter.getItemSearchQueryForFilterActivity());
        }
        startActivityForResult(intent, itemSearchFilterEnum.ordinal());
    }


    @Override
    public void saveSearchConditions() {
        // The helper uses the application context, and the listener shows a snackbar on success
        // and on failure. addFirst receives the JSON of itemSearchQuery, the field set by
        // showItemSearchResult, so the saved condition is the one on screen, not edits still
        // pending in the drawer.
        ItemSearchConditionsHelper saveSearchConditionsHelper = new ItemSearchConditionsHelper(getApplicationContext());
        // 完了時のListenerをセット
        saveSearchConditionsHelper.setOnSaveSearchConditionsListener(new ItemSearchConditionsHelper.SaveSearchConditionsListener() {
            @Override
            public void onSuccess() {
                // 再度使わないようにする
                hideSaveSearchConditionButton();
                Snackbar.make(drawerLayout, getString(R.string.item_search_result_save_search_condition_saved_success), Snackbar.LENGTH_LONG).show();
            }

            @Override
            public void onFailure() {
                Snackbar.make(drawerLayout, getString(R.string.item_search_result_save_search_condition_saved_failure), Snackbar.LENGTH_LONG).show();
            }
        });
        saveSearchConditionsHelper.addFirst(itemSearchQuery.getJSONString());
    }

    /**
     * The argument only supplies where and the false flag for IabSubscriptionActivity. After a
     * successful return, onActivityResult chooses the follow-up from the presenter's
     * getPurchaseType, not from this parameter.
     */
    @Override
    public void startIabSubscription(ItemSearchResultPresenter.PremiumPurchaseTypeEnum purchaseType) {
        // プレミアム登録のページを開く
        IabSubscriptionActivity.startForResult(
                this,
                purchaseType.getWhere(),
                false);
    }
}
