/*
 * Shows the editor's item picker, in one of two modes chosen by the query passed in the arguments:
 * a grid of recently used items, or a paged search grid. In search mode a single
 * EditorItemSearchQuery holds every condition; the sort buttons, the keyword screen and the brand,
 * price and color filter screens change it (the screens report back through onActivityResult), and
 * each change calls reset, which clears the grid and loads page 1 again through the Retrofit
 * EditorService. Later pages come from EndlessScrollListener, and the small filter state classes
 * mirror the query to decide whether the filter pill bar and its labels are shown. The first load
 * waits for FetchContestDataTask, which may add the contest's item filter to the query. A tapped
 * item is saved to history and handed to the host activity.
 */
package jp.daldalor.iqon.editor.frgments;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.IabSubscriptionActivity;
import jp.daldalor.iqon.ItemSearchFilterContainerActivity;
import jp.daldalor.iqon.ItemSearchKeywordActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.ColorPalletManager;
import jp.daldalor.iqon.commons.LogEventPublishController;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.editor.EditorItemSearchClickInterface;
import jp.daldalor.iqon.editor.EditorItemSearchInterface;
import jp.daldalor.iqon.editor.ItemHistoryManager;
import jp.daldalor.iqon.editor.adapter.EditorItemSearchGridAdapter;
import jp.daldalor.iqon.editor.adapter.EditorSearchGridAdapter;
import jp.daldalor.iqon.editor.api.EditorService;
import jp.daldalor.iqon.editor.data.EditorItemSearchQuery;
import jp.daldalor.iqon.editor.data.ItemListData;
import jp.daldalor.iqon.editor.enums.EditorItemSearchRequestCode;
import jp.daldalor.iqon.editor.ui.RoundView;
import jp.daldalor.iqon.enums.ItemSearchSortEnum;
import jp.daldalor.iqon.libs.ApiRequest;
import jp.daldalor.iqon.libs.DiscCache;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.ui.CustomGridLayoutManager;
import jp.daldalor.iqon.ui.EditorItemSearchSpinner;
import jp.daldalor.iqon.ui.EndlessScrollListener;
import jp.daldalor.iqon.ui.GridSpacingItemDecoration;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * エディター上のアイテム検索(アイテム追加)ページ
 */
public class EditorItemSearchFragment<T extends EditorItemSearchInterface> extends Fragment {

    /**
     * Public tag string; nothing in this class reads it.
     */
    public static final String ITEM_SEARCH_FRAGMENT_TAG = "editor_item_search_fragment";

    /**
     * Set in onCreateView by casting the host activity; used to hide or show the editor category
     * bar, to put the chosen item on the canvas and to show snack bars.
     */
    private T activity; // エディタアクティビティのインスタンス
    @BindView(R.id.baseLayout) RelativeLayout baseLayout; // ベースレイアウト

    // ローディング画像
    @BindView(R.id.loading) RelativeLayout loading;

    // キーワード検索フォーム
    @BindView(R.id.search_keyword_form) EditText itemKeywordSearchForm;
    @BindView(R.id.search_clear) FrameLayout keywordClearButton;
    /**
     * Made visible only while the sort is LIKE_ITEM, so the keyword form cannot be tapped in that
     * mode; the other two sorts hide it again.
     */
    @BindView(R.id.editor_item_search_form_mask) View editorItemSearchFormMask; // 上記のフォーム以外をクリックさせないようにするmask

    // アイテムグリッド一覧
    @BindView(R.id.item_list_layout) LinearLayout itemListLayout;
    // 列数
    private final int CELL_NUM = 3;
    /**
     * Created in onCreateView; its user id is copied into the query, sent with every log event and
     * used when liking an item.
     */
    private UserSession userSession;
    /**
     * Used both as the grid item spacing and as the recycler view's top padding when no filter
     * pill is shown.
     */
    @BindDimen(R.dimen.unit_margin) int unitMargin;
    @BindView(R.id.item_no_match) AppCompatTextView itemNoMatch; // 対象の商品がありませんのメッセージ
    /**
     * Holds only the stub from the most recent loadItem call; both the success and failure
     * callbacks remove the stub stored here.
     */
    private ProgressStub progressStub; // 新しく商品一覧を取得するときにスクロールするとインジケータが表示される

    //商品新着順、人気順、いいね！順(並び順)
    @BindView(R.id.editor_item_search_result_order_by_new_layout) RelativeLayout orderByNewLayout;
    /**
     * The three order layouts act as tabs; changeOrderButtonState marks exactly one of them as
     * selected from query.itemSortType.
     */
    @BindView(R.id.editor_item_search_result_order_by_popularity_layout) RelativeLayout orderByPopularityLayout;
    @BindView(R.id.editor_item_search_result_order_by_like_layout) RelativeLayout orderByLikeLayout;
    @BindView(R.id.editor_item_search_result_order_by_new_text) AppCompatTextView orderByNewText;
    @BindView(R.id.editor_item_search_result_order_by_popularity_text) AppCompatTextView orderByPopularityText;
    @BindView(R.id.editor_item_search_result_order_by_like_text) AppCompatTextView orderByLikeText;
    /**
     * Shown by checkPremium when query.isPremium is false, to mark the popularity sort as needing
     * a premium membership.
     */
    @BindView(R.id.editor_item_search_result_order_by_popularity_premium_icon) AppCompatImageView premiumIcon;
    @BindView(R.id.item_search_result_order_option_border) View orderOptionBorder;
    // 文字の上に被せる、Overlay
    @BindView(R.id.editor_item_search_result_order_by_new_layout_overlay) FrameLayout orderByNewOverlay;
    /**
     * Only the overlay of the current sort is visible after changeOrderButtonState runs.
     */
    @BindView(R.id.editor_item_search_result_order_by_popularity_layout_overlay) FrameLayout orderByPopularityOverlay;
    @BindView(R.id.editor_item_search_result_order_by_like_layout_overlay) FrameLayout orderByLikeOverlay;

    // DropDownのFilter
    @BindView(R.id.editor_item_search_result_filter_layout) RelativeLayout filterSpinnerLayout;

    // filterItems Layout
    @BindView(R.id.editor_item_search_filter_layout) HorizontalScrollView filterLayout;

    // filter by brand
    @BindView(R.id.editor_item_search_filter_brand) RelativeLayout filterBrandLayout;
    /**
     * Receives the brand name after EditorItemSearchFilterState.getBrandName has shortened it.
     */
    @BindView(R.id.editor_item_search_filter_brand_selected) AppCompatTextView filterBrandSelected;

    // filter by price
    @BindView(R.id.editor_item_search_filter_price) RelativeLayout filterPriceLayout;
    /**
     * Shows the price label (priceView) exactly as the price filter screen returned it.
     */
    @BindView(R.id.editor_item_search_filter_price_selected) AppCompatTextView filterPriceSelected;

    // filter by color
    @BindView(R.id.editor_item_search_filter_color) RelativeLayout filterColorLayout;
    /**
     * Gets the display color that ColorPalletManager maps from the selected color code.
     */
    @BindView(R.id.editor_item_search_filter_color_selected) RoundView filterColorSelected;

    // selected filter color border(白の場合,白背景になってしまうため)
    @BindView(R.id.editor_item_search_filter_color_selected_border)
    FrameLayout itemSearchFilterColorSelectedBorder;

    // GridView & Adapter
    @BindView(R.id.recycler_view) RecyclerView recyclerView;
    /**
     * Created only in initItemSearch; in history mode it stays null, so reset, loadItem and the
     * callbacks must only run in search mode.
     */
    private EditorSearchGridAdapter adapter;
    /**
     * Created only in initItemSearch; it asks for more pages and toggles the filter bar and
     * category bar on scroll.
     */
    private EndlessScrollListener endlessScrollListener;

    // Search Model
    private EditorItemSearchQuery query;

    // Custom Spinner(DropDownのFilter)
    @BindView(R.id.editor_item_search_result_filter_spinner) EditorItemSearchSpinner filterSpinner;
    /**
     * ブランド、価格、色のフィルターを選択するDropDown用の
     * ArrayAdapterを継承したクラス
     */
    private static class FilterSpinnerAdapter extends ArrayAdapter<String> {

        /**
         * Holds three labels in fixed order: brand, price, color. getCount returns its size, so
         * the dropdown shows three rows, and the row index is the switch case in the click
         * handler.
         */
        private List<String> filterOptionDropDownList;
        private LayoutInflater inflater;
        /**
         * Kept as a weak reference; the click handler checks for null before touching the
         * fragment.
         */
        private WeakReference<EditorItemSearchFragment> reference;

        /**
         * Passes an empty list to the superclass because the rows come from the overridden
         * getCount and filterOptionDropDownList; the fragment must be attached, since getContext()
         * is used for the strings.
         */
        private FilterSpinnerAdapter(EditorItemSearchFragment fragment) {
            super(fragment.getContext(), 0, new ArrayList<>());
            this.filterOptionDropDownList = new ArrayList<>(Arrays.asList(fragment.getContext().getString(R.string.editor_item_search_filter_brand_title),
                    fragment.getContext().getString(R.string.editor_item_search_filter_price_title),
                    fragment.getContext().getString(R.string.editor_item_search_filter_color_title)));
            this.reference = new WeakReference<>(fragment);
            // getContext() here is the fragment context given to the superclass above.
            this.inflater = LayoutInflater.from(getContext());
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            // Reuses a recycled view when the spinner offers one and inflates the closed-spinner
            // layout only otherwise.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_spinner_editor_item_search_result,
                        parent,
                        false);
            }
            // The closed spinner always shows the same "none" text in gray whatever position is
            // selected, so it works as a fixed label for opening the dropdown.
            AppCompatTextView text = (AppCompatTextView) convertView.findViewById(R.id.spinner_item_text);
            text.setText(getContext().getString(R.string.editor_item_search_filter_none));
            text.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
            return convertView;
        }

        @Override
        public View getDropDownView(final int position, View convertView, @NonNull ViewGroup parent) {
            // Inflates the dropdown row layout only when no recycled view is given.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.custom_spinner_editor_item_search_result_dropdown,
                        parent,
                        false);
            }

                // dropDownの選択肢をクリックした場合
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // If the fragment has been collected, the tap does nothing.
                        EditorItemSearchFragment fragment = reference.get();
                        if (fragment != null) {
                            // The current conditions go to the filter screen as a map under
                            // ITEM_SEARCH_QUERY, and the screen returns an updated map under the
                            // same key.
                            HashMap<String, String> params = fragment.query.getParamsForIntent();
                            Intent intent;
                            // Positions 0, 1 and 2 open the same filter activity with MODE BRAND,
                            // PRICE or COLOR; the request code is the enum ordinal that
                            // onActivityResult compares against, and a tap event is logged for
                            // each.
                            switch (position) {
                                case 0:
                                    intent = new Intent(getContext(), ItemSearchFilterContainerActivity.class);
                                    intent.putExtra("ITEM_SEARCH_QUERY", params);
                                    intent.putExtra("MODE", "BRAND");
                                    fragment.startActivityForResult(intent,
                                            EditorItemSearchRequestCode.BRAND_FILTER_REQUEST_CODE.ordinal());
                                    fragment.publishEvent("/tap/editor_item_search/brand/");
                                    break;
                                case 1:
                                    intent = new Intent(getContext(), ItemSearchFilterContainerActivity.class);
                                    intent.putExtra("ITEM_SEARCH_QUERY", params);
                                    intent.putExtra("MODE", "PRICE");
                                    fragment.startActivityForResult(intent,
                                            EditorItemSearchRequestCode.PRICE_FILTER_REQUEST_CODE.ordinal());
                                    fragment.publishEvent("/tap/editor_item_search/price/");
                                    break;
                                case 2:
                                    intent = new Intent(getContext(), ItemSearchFilterContainerActivity.class);
                                    intent.putExtra("ITEM_SEARCH_QUERY", params);
                                    intent.putExtra("MODE", "COLOR");
                                    fragment.startActivityForResult(intent,
                                            EditorItemSearchRequestCode.COLOR_FILTER_REQUEST_CODE.ordinal());
                                    fragment.publishEvent("/tap/editor_item_search/color/");
                                    break;
                            }
                            // spinnerのdropDownを消したい
                            fragment.filterSpinner.onDetachedFromWindow();
                        }
                    }
                });

            // The row label comes from the list by position, so row order must match the switch
            // cases above.
            String item = filterOptionDropDownList.get(position);
            AppCompatTextView text = (AppCompatTextView) convertView.findViewById(R.id.spinner_item_drop_down_text);
            text.setText(item);

            return convertView;
        }

        @Override
        public int getCount() {
            // Fixed at three, the size of the label list built in the constructor.
            return filterOptionDropDownList.size();
        }
    }

    /**
     * pill_tabのそれぞれのfilterのロジックはほぼ同じ
     * 条件が選択されていればそれ用のUIを表示させ、選択されていなければ非表示
     * よって共通化するためにインターフェースを使う
     * 状態が既に選択されているかどうかを判定するメソッドと
     * 外部から状態を設定するメソッドを持つ
     */
    private interface FilterStateInterface {
        /**
         * Reports whether this filter currently has a value, which decides whether the pill bar is
         * needed.
         */
        boolean isSelected();
        /**
         * Written by onActivityResult when a filter is chosen, by the cancel handlers when one is
         * cleared and by changeFilterState when the initial query already holds a filter.
         */
        void setSelected(boolean flag);
    }

    /**
     * Keeps the brand filter's selected flag and the full brand name; the name is read back
     * through EditorItemSearchFilterState.getBrandName, which shortens it for display.
     */
    private static class BrandFilterState implements FilterStateInterface {

        private boolean selected = false;
        private String brandName=null;

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean flag) {
            this.selected = flag;
        }

        public  void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getBrandName() {
            return brandName;
        }
    }

    /**
     * Keeps the price filter's selected flag and the display label (priceView), not the numeric
     * bounds, which live only in the query.
     */
    private static class PriceFilterState implements FilterStateInterface {

        private boolean selected = false;
        private String priceRange;

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean flag) {
            this.selected = flag;
        }

        private void setPriceRange(String priceRange) {
            this.priceRange = priceRange;
        }

        private String getPriceRange() {
            return priceRange;
        }
    }

    /**
     * Keeps the color filter's selected flag and the raw color code; changeColorFilter maps the
     * code to a display color.
     */
    private static class ColorFilterState implements FilterStateInterface {

        private boolean selected = false;
        private String colorCode;

        @Override
        public boolean isSelected() {
            return selected;
        }

        @Override
        public void setSelected(boolean flag) {
            this.selected = flag;
        }

        public void setColorCode(String colorCode) {
            this.colorCode = colorCode;
        }

        public String getColorCode() {
            return colorCode;
        }
    }

    /**
     * Filterをブランド、色、価格で切り替えるだけでなくそれらが選択されているか判別し、
     * 最終的にFilterのUIを決定する
     */
    private static class EditorItemSearchFilterState {
        /**
         * The three states are created once in the constructor and never replaced, so the getters
         * always return the same instances.
         */
        BrandFilterState brandFilterState;
        PriceFilterState priceFilterState;
        ColorFilterState colorFilterState;

        EditorItemSearchFilterState() {
            this.brandFilterState = new BrandFilterState();
            this.priceFilterState = new PriceFilterState();
            this.colorFilterState = new ColorFilterState();
        }

        private BrandFilterState getBrandFilterState() {
            return brandFilterState;
        }

        private PriceFilterState getPriceFilterState() {
            return priceFilterState;
        }

        private ColorFilterState getColorFilterState() {
            return colorFilterState;
        }

        /**
         * True when any of the three filters is selected; for example, brand selected with price
         * and color cleared gives true, and clearing the brand as well gives false, which hides
         * the pill bar and restores the normal top padding.
         */
        private boolean isFilterLayoutVisible() {
            return brandFilterState.isSelected() ||
                    priceFilterState.isSelected() ||
                    colorFilterState.isSelected();
        }

        /**
         * An empty or null name returns null, so controlBrandNameLength leaves the label text
         * unchanged; otherwise the name is passed through Util.roundString with 13 as the length
         * limit before display.
         */
        public String getBrandName() {
            String brandName = brandFilterState.getBrandName();
            if (TextUtils.isEmpty(brandName)) return null;
            return Util.roundString(brandName, 13);
        }
    }

    /**
     * Created in initItemSearch only, so it is null in history mode, like the adapter.
     */
    private EditorItemSearchFilterState editorItemSearchFilterState;

    // 履歴画面用のtags
    @BindView(R.id.item_search_history_result_border) View historyBorder; // border
    /**
     * Filled once from ItemHistoryManager in initItemHistory; it uses the same click and
     * long-click listeners as the search grid.
     */
    @BindView(R.id.history_items_grid_view) GridView historyItemGridView; // 履歴の表示用GridView
    /**
     * Made visible in history mode, while itemListLayout is hidden.
     */
    @BindView(R.id.history_item_layout) LinearLayout historyItemLayout; // 履歴画面

    // butterknifeのunbinder
    private Unbinder unbinder;
    // API
    private EditorService service;

    // 履歴マネージャー
    private ItemHistoryManager itemHistoryManager;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * input arrives through the arguments bundle.
     */
    public EditorItemSearchFragment() { }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Retrofit service is built before any view exists and is used by every loadItem call.
        service = new RetrofitApiClient.Builder().build().createService(EditorService.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The host activity is treated as T from here on; every later call through activity relies
        // on it implementing EditorItemSearchInterface.
        this.activity = Util.castObject(getActivity());
        // A fresh session is read each time the view is created.
        this.userSession = new UserSession(getContext());
        // Layoutを作る
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.editor_item_search, container, false);

        // Init ButterKnife
        this.unbinder = ButterKnife.bind(this, rootView);

        // Init SearchQuery
        this.query = Util.castObject(getArguments().getSerializable("ITEM_SEARCH_QUERY"));
        // The arguments must carry a serializable ITEM_SEARCH_QUERY; its userId is always replaced
        // with the current session's id.
        this.query.userId = userSession.getUserId();
        // Logs one page view each time the view is created, in either mode.
        Logger.publishPv("/editor/item/search/", userSession.getUserId());

        // Init ItemHistoryManager
        this.itemHistoryManager = new ItemHistoryManager(getContext());

        //履歴カテゴリが選択された場合、履歴を表示し、その他カテゴリが選択された場合、アイテムを検索する
        if (query.isHistoryCategory()) {
            // History mode skips creating the adapter, filter state and scroll listener, so no
            // search method may be called in this mode.
            initItemHistory();
        } else {
            // Search mode; the views are already bound at this point, which initItemSearch needs.
            initItemSearch();
        }
        // The root view is returned already bound and set up for the chosen mode.
        return rootView;
    }

    private void initItemSearch() {
        // The spinner stays visible until the first search response hides it.
        this.loading.setVisibility(View.VISIBLE);

        // 各filterの状態を管理するmanagerを作成
        this.editorItemSearchFilterState = new EditorItemSearchFilterState();

        // lollipop以下だど手動でdivider線を入れる
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Before Lollipop the divider under the sort options is shown as an explicit view.
            orderOptionBorder.setVisibility(View.VISIBLE);
        }

        // プレミアム会員かどうかで人気順のアイコンを切り替える
        checkPremium();

        // 検索状態の変更をUIに反映
        changeFromSearchConditionToDisplayState();

        // キーボードを常に隠す
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // DropDownのFilterを設定し、OSバージョンに応じて幅を決める
        filterSpinner.setDropDownVerticalOffset(-(int) (Util.getDisplayMetrics(getContext()).density * 24));
        // The dropdown is moved up by 24 dp (for example, -72 px at density 3.0) before the
        // adapter is set; the adapter needs the fragment attached for its strings.
        filterSpinner.setAdapter(new FilterSpinnerAdapter(this));
        int width;
        // The filter spinner is 90 dp wide before Android M and 108 dp from M on; at density 2.0
        // that is 180 px or 216 px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            width = (int) (90 * Util.getDisplayMetrics(getContext()).density);
        } else {
            width = (int) (108 * Util.getDisplayMetrics(getContext()).density);
        }
        // The parent of filterSpinnerLayout must be a LinearLayout, since
        // LinearLayout.LayoutParams are set here.
        filterSpinnerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));

        // GridViewを表示(最初は空)
        adapter = new EditorSearchGridAdapter(getActivity(), new ArrayList<>(), CELL_NUM);
        // The same click and long-click listeners are used by the history grid, so their behavior
        // covers both modes.
        adapter.setOnClickListener(getClickListenerForItemSearchFragment());
        adapter.setOnLongClickListener(getLongClickListenerForItemSearchFragment());

        // GridLayoutManagerを作成
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(getActivity(), CELL_NUM, adapter);
        // 一番下までスクロールしたときにリロードをかける
        endlessScrollListener = new EndlessScrollListener(1, layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // Called with the page number the listener tracks; page 1 is loaded by reset or by
                // FetchContestDataTask, not here.
                loadItem(currentPage);
            }

            @Override
            public void onScrollDown() {
                // フィルターが選択されている場合はフィルター表示を隠す
                if (editorItemSearchFilterState.isFilterLayoutVisible()) {
                    // The pill bar is hidden on scroll-down only when some filter is selected; the
                    // editor category bar is hidden in every case.
                    hideFilterOption();
                }
                // Called on every scroll-down; the host implements how its category bar hides.
                activity.hideEditorCategory();
            }

            @Override
            public void onScrollUp() {
                // フィルターが選択されている場合はフィルター表示を出す
                if (editorItemSearchFilterState.isFilterLayoutVisible()) {
                    // The pill bar comes back on scroll-up only when it has something to show.
                    showFilterOption();
                }
                activity.showEditorCategory();
            }
        };

        // The layout manager is set before the adapter, and the scroll listener uses that same
        // layout manager to track position.
        recyclerView.setLayoutManager(layoutManager);
        // Spacing uses unitMargin, matching the default top padding set in
        // changeItemSearchFilterLayout.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(unitMargin, 0));
        recyclerView.addOnScrollListener(endlessScrollListener);
        recyclerView.setAdapter(adapter);

        // The first page is loaded only by this task, either from onCancelled when there is no
        // contest or from onPostExecute after the contest's item filter has been applied.
        FetchContestDataTask task = new FetchContestDataTask(this);
        task.execute();
    }

    /**
     * 最近着た履歴を読み込む
     */
    private void initItemHistory() {

        // Before Lollipop the border above the history grid is shown as an explicit view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            historyBorder.setVisibility(View.VISIBLE);
        }
        // The history grid uses its own adapter, separate from the search adapter, which stays
        // null in this mode.
        EditorItemSearchGridAdapter historyAdapter =
                new EditorItemSearchGridAdapter(getContext(), 0, new ArrayList<>());
        historyAdapter.setOnClickListener(getClickListenerForItemSearchFragment());
        historyAdapter.setOnLongClickListener(getLongClickListenerForItemSearchFragment());
        historyItemGridView.setAdapter(historyAdapter);
        // Shows the history page and hides the search list, so only one of them is visible.
        historyItemLayout.setVisibility(View.VISIBLE);
        itemListLayout.setVisibility(View.GONE);

        // History entries are those that the click listener stored with putHistory, and they are
        // added in the order the manager returns them.
        List<ItemListData> historyData = itemHistoryManager.getHistory();
        for (ItemListData itemListData : historyData) {
            historyAdapter.add(itemListData);
        }
        // The adapter is refreshed once after every entry has been added.
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Set to null after unbinding so a second call does not unbind again; ButterKnife also
        // clears the bound view fields, which the null checks in showNoMatch and hideNoMatch rely
        // on.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling any of the opened screens leaves
        // the query and grid unchanged.
        if (resultCode == Activity.RESULT_OK) {
            // After a successful sign-up, isPremium is set before onClickOrderByPopularityButton
            // runs, so that call takes its premium branch and switches the sort straight to
            // popularity.
            if (requestCode == 777) { //iqonの会員登録が完了した場合
                query.isPremium = true;
                checkPremium();
                onClickOrderByPopularityButton();
            } else if (requestCode == EditorItemSearchRequestCode.BRAND_FILTER_REQUEST_CODE.ordinal()) { //ブランドフィルターが選択された場合
                // The filter screen returns the updated parameter map under the same key it was
                // given; only the brand id is read from it, and the display name comes from a
                // separate extra.
                HashMap<String, String> params = Util.castObject(data.getSerializableExtra("ITEM_SEARCH_QUERY"));
                String brandIdString = params.get("brand");
                String selectedBrandName = data.getStringExtra("SELECTED_BRAND_NAME");
                query.brandId = brandIdString;
                query.brandName = selectedBrandName;

                // Change FilterBrand UI
                filterBrandLayout.setVisibility(View.VISIBLE);
                // The filter state mirrors the query so that changeItemSearchFilterLayout can
                // decide bar visibility and set the shortened brand label before reset reloads the
                // grid.
                editorItemSearchFilterState.getBrandFilterState().setBrandName(selectedBrandName);
                editorItemSearchFilterState.getBrandFilterState().setSelected(true);

                // change filter items layout
                changeItemSearchFilterLayout(editorItemSearchFilterState.getBrandFilterState());
                reset();
            } else if (requestCode == EditorItemSearchRequestCode.PRICE_FILTER_REQUEST_CODE.ordinal()) { //価格フィルターが選択された場合
                HashMap<String, String> params = Util.castObject(data.getSerializableExtra("ITEM_SEARCH_QUERY"));
                // priceMin and priceMax come from the returned map and are used by listItem; the
                // price id goes to query.price, which only listLikeItem sends, and priceView is
                // the label shown on the pill.
                String priceMin = params.get("price_min");
                String priceMax = params.get("price_max");
                String priceView = data.getStringExtra("SELECTED_PRICE_VIEW");
                String priceId = data.getStringExtra("SELECTED_PRICE_ID");

                query.priceMin = priceMin;
                query.priceMax = priceMax;
                query.priceView = priceView;
                query.price = priceId;

                // Change FilterPrice UI
                filterPriceLayout.setVisibility(View.VISIBLE);
                // The pill shows priceView, so a null label gives an empty pill text.
                editorItemSearchFilterState.getPriceFilterState().setPriceRange(priceView);
                editorItemSearchFilterState.getPriceFilterState().setSelected(true);

                // change filter items layout
                changeItemSearchFilterLayout(editorItemSearchFilterState.getPriceFilterState());
                reset();
            } else if (requestCode == EditorItemSearchRequestCode.COLOR_FILTER_REQUEST_CODE.ordinal()) { // 色フィルターが選択された場合
                // The color screen returns just the code as an extra; it is stored in the query
                // and in the filter state.
                String colorCode = data.getStringExtra("SELECTED_COLOR_CODE");
                query.colorCode = colorCode;

                // Change FilterColor UI
                filterColorLayout.setVisibility(View.VISIBLE);

                // The raw code is stored; changeColorFilter converts it to a display color and
                // picks the border.
                editorItemSearchFilterState.getColorFilterState().setColorCode(colorCode);
                editorItemSearchFilterState.getColorFilterState().setSelected(true);

                // change filter items layout
                changeItemSearchFilterLayout(editorItemSearchFilterState.getColorFilterState());
                reset();
            } else if (requestCode == EditorItemSearchRequestCode.KEYWORD_SEARCH_REQUEST_CODE.ordinal()) { // キーワードの変更の場合
                // The keyword screen returns the edited text under "keyword", the same key used
                // when opening it.
                String keyword = data.getStringExtra("keyword");
                query.keyword = keyword;

                // change keyword UI & reset
                itemKeywordSearchForm.setText(keyword);
                // The cursor is put at the end of the new text, and the clear button appears only
                // when the keyword is not empty.
                itemKeywordSearchForm.setSelection(keyword.length());
                changeKeywordClearButtonStatus(keyword);
                reset();
            }
        }
    }

    /**
     * 商品検索をやめて、エディタのキャンバスに戻る
     */
    @OnClick({R.id.search_close, R.id.item_list_layout})
    public void onClickCloseItemListButton() {
        // Both the close button and a tap on the list layout return to the canvas with a null
        // item, together with the current query.
        callBackToEditorActivity(null);
    }

    /**
     * キーワード検索をクリアする(キーワード検索を消す)
     */
    @OnClick(R.id.search_clear)
    public void onClickSearchClearButton() {
        // Clearing the keyword changes the query, so the grid is reloaded like any other condition
        // change.
        query.keyword = null;

        itemKeywordSearchForm.setText(null);
        changeKeywordClearButtonStatus(null);
        reset();
    }

    /**
     * キーワード検索フォームをクリックし、keywordSearchActivityに飛ばす
     */
    @OnClick(R.id.search_keyword_form)
    public void onClickSearchKeywordForm() {
        // Keywords are edited in a separate activity; its result returns through onActivityResult
        // with KEYWORD_SEARCH_REQUEST_CODE.
        Intent intent = new Intent(getActivity(), ItemSearchKeywordActivity.class);
        intent.putExtra("keyword", query.keyword);
        startActivityForResult(intent, EditorItemSearchRequestCode.KEYWORD_SEARCH_REQUEST_CODE.ordinal());
        // Passing 0 and 0 turns off the transition animation for opening the keyword screen.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * 「新着順」ボタンをクリックしたときの処理
     */
    @OnClick(R.id.editor_item_search_result_order_by_new_layout)
    public void onClickOrderByNewButton() {
        // itemSortType decides the tab UI and which endpoint loadItem calls, while sort supplies
        // the sort condition for listItem, so both are set.
        query.itemSortType = EditorItemSearchQuery.ItemSortType.NEW;
        query.sort = ItemSearchSortEnum.NEW;
        // Change orderBy UI
        changeOrderButtonState();
        reset();
        publishEvent("/tap/editor_item_search/new/");
    }

    /**
     * 「人気順」ボタンをクリックしたときの処理
     */
    @OnClick(R.id.editor_item_search_result_order_by_popularity_layout)
    public void onClickOrderByPopularityButton() {
        // 人気順にするときにユーザがプレミアム会員かチェック
        if (!query.isPremium) {
            // プレミアム会員に誘導
            IabSubscriptionActivity.startForResult(this, "editor_item_list", false);
        } else {
            // Reached only for premium users; non-premium users are sent to the subscription
            // screen, whose result comes back through onActivityResult.
            query.itemSortType = EditorItemSearchQuery.ItemSortType.POPULARITY;
            query.sort = ItemSearchSortEnum.POPULARITY;
            // Change orderBy UI
            changeOrderButtonState();
            reset();
            publishEvent("/tap/editor_item_search/popular/");
        }
    }

    /**
     * 「いいね」ボタンのUI更新
     */
    @OnClick(R.id.editor_item_search_result_order_by_like_layout)
    public void onClickLikeButton() {
        // Only itemSortType changes; query.sort keeps its old value because the like-item endpoint
        // sends no sort condition.
        query.itemSortType = EditorItemSearchQuery.ItemSortType.LIKE_ITEM;
        // Change orderBy UI
        changeOrderButtonState();
        reset();
        publishEvent("/tap/editor_item_search/like/");
    }

    /**
     * Spinner部分をクリックしてもDropDownのIconをクリックしてもDropDownが現れるようにする
     */
    @OnClick(R.id.editor_item_search_result_filter_spinner)
    public void onClickFilterSpinner() {
        // クリック
        filterSpinner.performClick();
    }

    /**
     * ブランドフィルターの選択状態の解除
     */
    @OnClick(R.id.editor_item_search_filter_brand_cancel)
    public void onClickBrandUnSelect() {
        // Both brand id and name are cleared; changeFilterState shows the brand pill only when
        // both are set.
        query.brandId = null;
        query.brandName = null;

        // Change FilterBrand UI
        filterBrandLayout.setVisibility(View.GONE);
        // The filter state is updated before changeItemSearchFilterLayout so the bar visibility is
        // computed without the brand.
        editorItemSearchFilterState.getBrandFilterState().setBrandName(null);
        editorItemSearchFilterState.getBrandFilterState().setSelected(false);

        changeItemSearchFilterLayout(editorItemSearchFilterState.getBrandFilterState());
        reset();
    }

    /**
     * 価格フィルター選択状態のクリア
     */
    @OnClick(R.id.editor_item_search_filter_price_cancel)
    public void onClickPriceUnSelect() {
        // All four price fields are cleared, covering both endpoints: price for like items, and
        // priceMin and priceMax for normal listing.
        query.price = null;
        query.priceMax = null;
        query.priceMin = null;
        query.priceView = null;

        // Change FilterPrice UI
        filterPriceLayout.setVisibility(View.GONE);
        // The state is updated before changeItemSearchFilterLayout so the bar visibility is
        // computed without the price.
        editorItemSearchFilterState.getPriceFilterState().setPriceRange(null);
        editorItemSearchFilterState.getPriceFilterState().setSelected(false);

        changeItemSearchFilterLayout(editorItemSearchFilterState.getPriceFilterState());
        reset();
    }

    /**
     * 色フィルター選択状態クリア
     */
    @OnClick(R.id.editor_item_search_filter_color_cancel)
    public void unSelectColor() {
        // Only the code is cleared from the query; the reload then runs without a color condition.
        query.colorCode = null;
        reset();

        filterColorLayout.setVisibility(View.GONE);
        editorItemSearchFilterState.getColorFilterState().setColorCode("00000000");
        editorItemSearchFilterState.getColorFilterState().setSelected(false);

        // Recomputes the pill bar from the updated state; the bar hides only if brand and price
        // are unselected too.
        changeItemSearchFilterLayout(editorItemSearchFilterState.getColorFilterState());
    }

    /**
     * エディタ画面のキャンバスにアイテムを登録
     *
     * @param item Item
     */
    private void callBackToEditorActivity(ItemListData item) {
        // The host receives the whole query along with the item, or null when the user closes
        // without picking.
        activity.putItemToCanvasFromItemSearch(query, item);
    }

    /**
     * エディタ画面の検索状態からの遷移で、表示の状態を切り替える
     */
    private void changeFromSearchConditionToDisplayState() {
        // Runs once from initItemSearch so that an incoming query with a sort or filters already
        // set is shown correctly before the first load.
        changeOrderButtonState();
        changeFilterState();
    }

    /**
     * キーワード検索部分のクリアボタンの表示と非表示を切り替える
     *
     * @param keyword キーワード検索文字列
     */
    private void changeKeywordClearButtonStatus(String keyword) {
        // Null and empty keywords both hide the clear button.
        if (TextUtils.isEmpty(keyword)) {
            keywordClearButton.setVisibility(View.GONE);
        } else {
            keywordClearButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * プレミアム会員かどうかチェックする
     */
    private void checkPremium() {
        // Called at init and again after a successful sign-up to hide the premium badge.
        if (query.isPremium) {
            premiumIcon.setVisibility(View.GONE);
        } else {
            premiumIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * keywordSearchFormの変更
     *
     * @param keyword キーワード検索文字列
     */
    private void changeKeywordForm(String keyword) {
        // A non-empty keyword is written back to the form with the cursor at the end; the hint
        // color and focus are reset in every case, undoing what LIKE_ITEM mode changed.
        if (!TextUtils.isEmpty(keyword)) {
            itemKeywordSearchForm.setText(keyword);
            itemKeywordSearchForm.setSelection(keyword.length());
            changeKeywordClearButtonStatus(keyword);
        }
        itemKeywordSearchForm.setHintTextColor(ContextCompat.getColor(getContext(), R.color.text_color_edit_text_hint_default_color));
        itemKeywordSearchForm.requestFocus();
    }


    /**
     * orderBy(新着順、人気順、いいね順)のボタンの表示を切り替える
     */
    private void changeOrderButtonState() {
        // 新着順を選択された場合
        if (query.itemSortType == EditorItemSearchQuery.ItemSortType.NEW) {
            // The NEW and POPULARITY branches both remove the mask and restore the keyword from
            // the query; only the highlighted tab differs.
            if (editorItemSearchFormMask.getVisibility() == View.VISIBLE) editorItemSearchFormMask.setVisibility(View.GONE);
            changeKeywordForm(query.keyword);
            // 各ボタンオーバーレイの切り替え
            orderByNewText.setSelected(true);
            orderByPopularityText.setSelected(false);
            orderByLikeText.setSelected(false);

            // 各ボタンオーバーレイの切り替え
            orderByNewOverlay.setVisibility(View.VISIBLE);
            orderByPopularityOverlay.setVisibility(View.GONE);
            orderByLikeOverlay.setVisibility(View.GONE);

            orderByNewText.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
            orderByPopularityText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
            orderByLikeText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));

            // 人気順を選択された場合
        } else if (query.itemSortType == EditorItemSearchQuery.ItemSortType.POPULARITY) {
            // Same steps as the NEW branch, with the popularity tab highlighted.
            if (editorItemSearchFormMask.getVisibility() == View.VISIBLE) editorItemSearchFormMask.setVisibility(View.GONE);
            changeKeywordForm(query.keyword);
            // 各ボタンオーバーレイの切り替え
            orderByNewText.setSelected(false);
            orderByPopularityText.setSelected(true);
            orderByLikeText.setSelected(false);

            // 各ボタンオーバーレイの切り替え
            orderByNewOverlay.setVisibility(View.GONE);
            orderByPopularityOverlay.setVisibility(View.VISIBLE);
            orderByLikeOverlay.setVisibility(View.GONE);

            orderByNewText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
            orderByPopularityText.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
            orderByLikeText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
            // いいね順を選択された場合
        } else if (query.itemSortType == EditorItemSearchQuery.ItemSortType.LIKE_ITEM) {
            // keyword formをクリックさせない
            if (editorItemSearchFormMask.getVisibility() == View.GONE) editorItemSearchFormMask.setVisibility(View.VISIBLE);
            // The mask takes focus and the form text is cleared, but query.keyword is kept, so
            // switching back to NEW or POPULARITY restores it through changeKeywordForm.
            editorItemSearchFormMask.requestFocus();
            itemKeywordSearchForm.setText(null);
            itemKeywordSearchForm.setHintTextColor(ContextCompat.getColor(getContext(), R.color.editor_search_keyword_mask_background_color));

            // 各ボタンオーバーレイの切り替え
            orderByNewText.setSelected(false);
            orderByPopularityText.setSelected(false);
            orderByLikeText.setSelected(true);

            // 各ボタンオーバーレイの切り替え
            orderByNewOverlay.setVisibility(View.GONE);
            orderByPopularityOverlay.setVisibility(View.GONE);
            orderByLikeOverlay.setVisibility(View.VISIBLE);

            orderByNewText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
            orderByPopularityText.setTextColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
            orderByLikeText.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
        }
    }

    /**
     * 検索条件に設定されているフィルター(ブランド、価格、色)の状態をUIに反映する
     */
    private void changeFilterState() {
        // Each of the three checks is independent; for example, a query with a brand id and name
        // and a color code, but no priceView, shows the brand and color pills, and the bar gets
        // its 56 dp top padding.
        if (query.brandId != null && query.brandName != null) {
            filterBrandLayout.setVisibility(View.VISIBLE);
            editorItemSearchFilterState.getBrandFilterState().setBrandName(query.brandName);
            editorItemSearchFilterState.getBrandFilterState().setSelected(true);
            changeItemSearchFilterLayout(editorItemSearchFilterState.getBrandFilterState());
        }
        // A price pill appears only when the display label exists, not when only the bounds are
        // set.
        if (query.priceView != null) {
            filterPriceLayout.setVisibility(View.VISIBLE);
            editorItemSearchFilterState.getPriceFilterState().setPriceRange(query.priceView);
            editorItemSearchFilterState.getPriceFilterState().setSelected(true);
            changeItemSearchFilterLayout(editorItemSearchFilterState.getPriceFilterState());
        }
        // A non-null color code shows the color pill and selects the color filter.
        if (query.colorCode != null) {
            filterColorLayout.setVisibility(View.VISIBLE);
            editorItemSearchFilterState.getColorFilterState().setColorCode(query.colorCode);
            editorItemSearchFilterState.getColorFilterState().setSelected(true);
            changeItemSearchFilterLayout(editorItemSearchFilterState.getColorFilterState());
        }
    }

    /**
     * アイテムをクリックしたときの動作
     * ItemSearchからのアイテム追加と、historyからのアイテム追加の場合の動作両方
     *
     * @return クリック時のListener
     */
    public EditorItemSearchClickInterface.OnClickItemListener getClickListenerForItemSearchFragment() {
        return new EditorItemSearchClickInterface.OnClickItemListener() {
            @Override
            public void onClick(ItemListData item) {
                // Null items are ignored, so neither the history nor the host sees them.
                if (item == null) return;

                // The item is saved to history before it is handed to the host, so it appears the
                // next time history mode is opened.
                itemHistoryManager.putHistory(item);
                callBackToEditorActivity(item);
            }
        };
    }

    public EditorItemSearchClickInterface.OnLongClickItemListener getLongClickListenerForItemSearchFragment() {
        // In LIKE_ITEM mode every listed item is already liked, so only the snack bar is shown.
        // Otherwise a like request is sent and an event logged only when isLike is null or false,
        // and the "liked" message is shown in either case.
        return item -> {
            try {
                if (query != null &&
                        query.itemSortType == EditorItemSearchQuery.ItemSortType.LIKE_ITEM) {
                    activity.showSnackBar(getString(R.string.liked_already));
                    return;
                }
                if (item == null) return;
                if (item.isLike == null || !item.isLike) {
                    // A minimal Item with just the id is built so that like() can send the request
                    // for the session's user.
                    Item itemTmp = new Item(item.itemId);
                    itemTmp.isLike = false;
                    itemTmp.like(userSession);
                    LogEventPublishController eventPublishController = new LogEventPublishController(getContext());
                    eventPublishController.publishItemLikeEvent(item.itemId, "editor_item_search");
                }
                activity.showSnackBar(getString(R.string.liked));
            } catch (Exception e) {
                // Any exception, including one from the like request, is printed, and no snack bar
                // is shown.
                e.printStackTrace();
            }
        };
    }

    /**
     * このFragment内でGridViewを更新するreset
     * このFragmentの中でorderByNewBtnをクリックするなど状態が変わった時の初期化に使う
     */
    public void reset() {
        // Needs search mode, because adapter and endlessScrollListener exist only there; the steps
        // run in order: empty the grid, show the spinner, reset scroll paging, load page 1.
        adapter.clear();

        // 読み込み画像を出す
        this.loading.setVisibility(View.VISIBLE);

        // 一番上までスクロールさせる
        endlessScrollListener.onRefresh();

        // 商品一覧をAPIから読み込む
        loadItem(1);
    }

    /**
     * 商品一覧のデータを取得する
     *
     * @param page 現在のページ
     */
    @SuppressWarnings("unchecked")
    private void loadItem(final int page) {
        // A progress row is added for this page and the no-match message is hidden before the
        // request, so a new search starts without the old message.
        this.progressStub = adapter.addProgressBarArea(page); // インジケータを表示
        hideNoMatch(); // Hide NoItemView
        // LIKE_ITEM uses listLikeItem with the user id, the price id and no keyword or sort; every
        // other sort uses listItem with the keyword, sort condition and price bounds. Both send
        // the contest item filter that FetchContestDataTask may have set.
        if (query.itemSortType == EditorItemSearchQuery.ItemSortType.LIKE_ITEM) {
        service.listLikeItem(query.userId, page, query.price,
                query.brandId,
                query.getThemeItem(), query.getContestId(),
                query.getCategoryId1(), query.getCategoryId2(),
                query.colorCode,
                query.itemFilterFlag,
                query.userId)
                .enqueue(createCallback(page));
    }else{
        // query.sort must be non-null here because getSortCondition is called on it.
        service.listItem(page, query.keyword, query.sort.getSortCondition(), query.priceMin, query.priceMax,
                query.brandId,
                query.getThemeItem(), query.getContestId(),
                query.getCategoryId1(), query.getCategoryId2(),
                query.colorCode,
                query.itemFilterFlag,
                query.userId)
                .enqueue(createCallback(page));
    }
    }

    /**
     * Each request gets its own callback, which keeps the page number to tell an empty first page
     * from the end of the list.
     */
    private Callback<JSONObject> createCallback(final int page) {
        return new Callback<JSONObject>() {

            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                try {
                    // The full-screen spinner is hidden on the first response after a reset; later
                    // pages use only the progress row.
                    if (EditorItemSearchFragment.this.loading.getVisibility() == View.VISIBLE) {
                        loading.setVisibility(View.GONE);
                    }
                    // The progress row is removed before the success check, so failed responses
                    // also lose it.
                    adapter.removeProgressBarArea(progressStub);
                    if (!response.isSuccessful()) {
                        showNoMatch();
                        return;
                    }
                    // The stub is removed above, for failed responses as well.
                    JSONObject jsonObject = response.body();

                    // Null results show the no-match message only for page 1; for page 3, for
                    // example, they mean the end of the list and the grid keeps its items. A
                    // non-null empty array adds nothing and leaves the message hidden.
                    if (!jsonObject.isNull("results")) {
                        JSONArray results = jsonObject.getJSONArray("results");

                        for (int i = 0; i < results.length(); ++i) {
                            // Each element becomes one ItemListData and is appended in server
                            // order.
                            JSONObject itemJsonObject = (JSONObject) results.get(i);
                            ItemListData item = new ItemListData(itemJsonObject);
                            adapter.add(item);
                        }
                    } else if (page <= 1) {
                        // 結果無し
                        showNoMatch();
                    }
                } catch (Exception e) {
                    // Any parsing error shows the no-match message, and items already added from
                    // this response stay in the grid.
                    e.printStackTrace();
                    showNoMatch();
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // Network failures remove the progress row and show the no-match message, but
                // leave the full-screen spinner as it is.
                adapter.removeProgressBarArea(progressStub);
                showNoMatch();
            }
        };
    }

    private void showNoMatch() {
        // The null check covers callbacks that arrive after onDestroyView has unbound the views;
        // the visibility check keeps the fade-in from restarting.
        if (itemNoMatch != null && itemNoMatch.getVisibility() == View.GONE) {
            itemNoMatch.setVisibility(View.VISIBLE);
            itemNoMatch.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.editor_item_search_fadein));
        }
    }

    private void hideNoMatch() {
        // Runs before every request and only animates when the message is actually visible.
        if (itemNoMatch != null && itemNoMatch.getVisibility() == View.VISIBLE) {
            itemNoMatch.setVisibility(View.GONE);
            itemNoMatch.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.editor_item_search_fadeout));
        }
    }

    /**
     * filterOptionsにアニメーションをつけて表示させるようにする
     */
    public void showFilterOption() {
        // Does nothing when the bar is already visible, so repeated scroll-up events do not
        // restart the enter animation.
        if (filterLayout.getVisibility() != View.VISIBLE) {
            filterLayout.setVisibility(View.VISIBLE);
            Util.startAnimation(getContext(), filterLayout, R.anim.pill_tab_enter);
        }
    }

    /**
     * filterOptions消えるときにもアニメーションをつける
     */
    public void hideFilterOption() {
        // Does nothing when the bar is already gone, so repeated scroll-down events do not replay
        // the exit animation.
        if (filterLayout.getVisibility() != View.GONE) {
            filterLayout.setVisibility(View.GONE);
            Util.startAnimation(getContext(), filterLayout, R.anim.pill_tab_exit);
        }
    }

    /**
     * Public passthrough to the scroll listener, which exists only in search mode.
     */
    public void resetScrollState() {
        this.endlessScrollListener.resetScrollState();
    }

    /**
     * FilterLayoutをfilterUIから状態をみて変更する
     */
    private void changeItemSearchFilterLayout(FilterStateInterface state) {
        // Whatever filter changed, the bar and the grid's top padding follow the combined state:
        // 56 dp when any filter is selected (112 px at density 2.0), otherwise unitMargin.
        if (editorItemSearchFilterState.isFilterLayoutVisible()) {
            filterLayout.setVisibility(View.VISIBLE);
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    (int) (56 * Util.getDisplayMetrics(getContext()).density),
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom());
        } else {
            filterLayout.setVisibility(View.GONE);
            recyclerView.setPadding(recyclerView.getPaddingLeft(),
                    unitMargin,
                    recyclerView.getPaddingRight(),
                    recyclerView.getPaddingBottom());
        }

        // それぞれのカスタムフィルターの変更を呼び出す

        if (state instanceof BrandFilterState) {
            // The brand path reads through the whole filter state to get the shortened name
            // instead of the raw one.
            controlBrandNameLength(editorItemSearchFilterState);
        } else if (state instanceof PriceFilterState) {
            changePriceFilter((PriceFilterState) state);
        } else if (state instanceof ColorFilterState) {
            changeColorFilter((ColorFilterState) state);
        }
    }

    /**
     * ブランド名の長さ制限
     * @param state EditorItemSearchFilterState
     */
    private void controlBrandNameLength(EditorItemSearchFilterState state) {
        String brandName = state.getBrandName();
        // An empty or null name leaves the previous label text as it is.
        if (!TextUtils.isEmpty(brandName)) {
            filterBrandSelected.setText(brandName);
        }
    }

    /**
     * 価格フィルターの変更
     */
    private void changePriceFilter(PriceFilterState state) {
        String priceView = state.getPriceRange();
        // The label is shown as stored, so clearing the price sets empty text.
        filterPriceSelected.setText(priceView);
    }

    /**
     * 色フィルター変更
     */
    private void changeColorFilter(ColorFilterState state) {
        // The comparison is against the exact string "ffffff", so the white border is used only
        // when ColorPalletManager returns that value.
        String displayColor = ColorPalletManager.getDisplayColor(state.getColorCode());
        filterColorSelected.setColorCode(displayColor);
        filterColorSelected.invalidate();
        //白の場合の色選択の見え方を改善する
        if (displayColor.equals("ffffff")) {
            Util.updateDrawable(getContext(), itemSearchFilterColorSelectedBorder,
                    R.drawable.editor_item_search_selected_color_white_background_border);
        } else {
            Util.updateDrawable(getContext(), itemSearchFilterColorSelectedBorder,
                    R.drawable.editor_item_search_selected_color_other_background_border);
        }
    }

    private void publishEvent(String path) {
        // Every tap event carries the current session's user id.
        Logger.publishEvent(path, this.userSession.getUserId());
    }

    /**
     * コンテスト情報を取得し、アイテムフィルタを検索条件に設定してから商品一覧を読み込む
     */
    private static class FetchContestDataTask extends AsyncTask<Void, Void, JSONObject> {

        /**
         * A weak reference, so an ongoing fetch does not keep the fragment alive; each callback
         * looks it up again.
         */
        private WeakReference<EditorItemSearchFragment> reference;

        private FetchContestDataTask(EditorItemSearchFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task ends here instead of in onPostExecute, so the no-contest case still
            // loads page 1 unfiltered.
            EditorItemSearchFragment fragment = reference.get();
            if (fragment != null) fragment.loadItem(1);
        }

        @Override
        protected void onPreExecute() {
            try {
                EditorItemSearchFragment fragment = reference.get();
                // A null contest id or "0" means no contest, so the task is cancelled before the
                // network fetch.
                if (fragment.query.contestId == null) {
                    this.cancel(true);
                } else if (fragment.query.contestId.equals("0")) {
                    this.cancel(true);
                }
            } catch (Exception e) { e.printStackTrace(); }
        }

        @Override
        protected JSONObject doInBackground(Void... params) {
            JSONObject object = null;
            try {
                EditorItemSearchFragment fragment = reference.get();
                // Loads "contest/<id>/" through ApiRequest with the disc cache allowed and keeps
                // the first entry of "results"; any exception leaves the result null.
                if (fragment.query.contestId != null) {
                    DiscCache discCache = new DiscCache(fragment.getContext());

                    ApiRequest apiRequest = new ApiRequest();
                    apiRequest.setPath("contest/" + fragment.query.contestId + "/");
                    apiRequest.setCache(discCache);
                    apiRequest.ignoreCache = false;
                    apiRequest.execute();
                    object = apiRequest.getJSONResponse().getJSONArray("results").getJSONObject(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            // 取得したアイテムフィルタを検索条件にセットする
            EditorItemSearchFragment fragment = reference.get();

            // The contest's item_filter is copied into the query only when present and not null;
            // otherwise itemFilterFlag keeps its value.
            if (result != null) {
                try {
                    if (!result.isNull("item_filter")) {
                        fragment.query.itemFilterFlag = result.getString("item_filter");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Page 1 is loaded whether the contest fetch worked or not, so a failed fetch still
            // shows an unfiltered grid.
            if (fragment != null) fragment.loadItem(1);
        }
    }
}
