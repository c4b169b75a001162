/*
 * Search landing screen. onCreate shows a loading view and fetches category data through
 * ItemSearchResultActivity.CreateCategoryData. On success, the callback stores the premium flag
 * and category list, builds the menu, renders saved search conditions and enables refreshing them
 * in onResume. On error, it opens an alert and finishes. Once loaded, the category grid, the
 * conditions "see more" label, the keyword form mask and five fixed entry cells each start another
 * activity. The form mask, the label and the grid pass along the loaded category list and premium
 * flag.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.LinkedList;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.KeywordSearchType;
import jp.daldalor.iqon.enums.UserListType;
import jp.daldalor.iqon.libs.ItemSearchConditionsHelper;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.item.search.ItemCategory;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;
import jp.daldalor.iqon.ui.ItemCategoryCardView;
import jp.daldalor.iqon.ui.SearchConditionsCellView;
import jp.daldalor.iqon.ui.SinkLabelView;

public class SearchTopActivity extends AppCompatActivity implements View.OnClickListener {

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.item_search_conditions_container)
    LinearLayout itemSearchConditionsContainer;
    @BindView(R.id.loading)
    RelativeLayout loading;
    @BindView(R.id.item_category_card_view)
    ItemCategoryCardView itemCategoryCardView;
    @BindView(R.id.item_search_conditions_label)
    SinkLabelView itemSearchConditionsLabel;
    @BindView(R.id.search_top_select_item_category_label)
    SinkLabelView searchTopSelectItemCategoryLabel;
    @BindView(R.id.search_top_select_other_category_label)
    SinkLabelView searchTopSelectOtherCategoryLabel;
    @BindView(R.id.search_form)
    AutoCompleteTextView searchForm;
    @BindView(R.id.item_search_conditions_layout)
    CardView itemSearchConditionsLayout;
    @BindView(R.id.search_top_brand)
    FrameLayout searchTopBrand;
    @BindView(R.id.search_top_container_layout)
    LinearLayout searchTopContainerLayout;
    @BindView(R.id.search_top_set)
    FrameLayout searchTopSet;
    @BindView(R.id.search_top_stylist)
    FrameLayout searchTopStylist;
    @BindView(R.id.search_top_ask)
    FrameLayout searchTopAsk;
    @BindView(R.id.search_top_store)
    FrameLayout searchTopStore;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    /**
     * Upper limit on saved conditions shown here. The full list is reached through the "see more"
     * label.
     */
    private static final int MAX_CONDITIONS_COUNT = 3;
    private boolean isPremium = false;
    private UserSession userSession;
    /**
     * Null until the fetch responds and again after onDestroy. It is handed to other activities as
     * an intent extra.
     */
    public ArrayList<Object> itemCategoryList;
    private LayoutInflater inflater;
    /**
     * Stays false until the first successful fetch, so onResume does not try to render conditions
     * before itemCategoryList and isPremium are set.
     */
    private boolean updateConditionsFlag = false;
    private ItemSearchConditionsHelper helper;
    /**
     * Gates onClickEditTextMask. Taps on the form before the data arrives do nothing.
     */
    private boolean isCategoryDataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_top);
        ButterKnife.bind(this);

        userSession = new UserSession(getApplicationContext());
        inflater = LayoutInflater.from(this);
        helper = new ItemSearchConditionsHelper(getApplicationContext());

        // Logs a page view with this path and the user id each time the activity is created.
        Logger.publishPv("/search_top/", userSession.getUserId());

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The hint comes from the ITEM_SEARCH keyword type.
        searchForm.setHint(KeywordSearchType.ITEM_SEARCH.getHintResId());

        // The loading view stays up until showSearchMenu hides it after a successful fetch.
        loading.setVisibility(View.VISIBLE);

        // Keeps the soft keyboard hidden here. The form only acts as a tap target that opens
        // ItemSearchKeywordActivity through onClickEditTextMask.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        ItemSearchResultActivity.CreateCategoryData createCategoryData = new ItemSearchResultActivity.CreateCategoryData(SearchTopActivity.this);
        createCategoryData.fetchCategoryData(userSession, new ItemSearchResultActivity.CreateCategoryData.OnCreateCategoryData() {
            @Override
            public void onResponse(ArrayList<Object> itemList, boolean premiumFlag) {
                // The fields are set before showSearchMenu and updateConditionsList, which both
                // read isPremium and itemCategoryList. updateConditionsFlag is set last, so
                // onResume refreshes the conditions only after this first render.
                isCategoryDataLoaded = true;
                isPremium = premiumFlag;
                itemCategoryList = itemList;
                showSearchMenu();
                updateConditionsList();
                updateConditionsFlag = true;
            }

            @Override
            public void onError() {
                // On a failed fetch the user sees an alert, and this screen closes instead of
                // staying on the loading view.
                Intent intent = AlertActivity.createIntent(SearchTopActivity.this,
                        getString(R.string.alert_title_page_not_showing),
                        getString(R.string.unknown_message));
                startActivity(intent);
                finish();
            }
        });
    }

    private void showSearchMenu() {
        loading.setVisibility(View.GONE);
        searchTopContainerLayout.setVisibility(View.VISIBLE);
        itemSearchConditionsLabel.setLabelString(getString(R.string.search_top_search_conditions_label));
        itemSearchConditionsLabel.setOnClickListener(R.string.search_top_search_conditions_see_more_label, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The receiving activity reads these uppercase keys, which differ from the
                // lowercase keys used for the keyword screen in onClickEditTextMask.
                Intent intent = new Intent(SearchTopActivity.this, ItemSearchConditionsListActivity.class);
                intent.putExtra("IS_PREMIUM", isPremium);
                intent.putExtra("ITEM_CATEGORY_LIST", itemCategoryList);
                startActivity(intent);
            }
        });
        itemSearchConditionsLabel.build();

        // The column count is computed once, when the grid is built.
        int cellNum = getGridCellCount();

        itemCategoryCardView.setOnClickCategoryImageListener(new ItemCategoryCardView.OnClickCategoryImageListener() {
            @Override
            public void onClick(int position) {

                // position indexes itemCategoryList, which is cast to ItemCategory here.
                ItemCategory itemCategory = (ItemCategory) itemCategoryList.get(position);

                // A category with child tags opens the child category picker. Otherwise a search
                // runs at once with a query built from the category name and its search options,
                // tagged with the tapped position as parentCategoryPosition.
                if (itemCategory.childTags.size() > 0) {
                    Intent intent = ItemSearchChildCategoryActivity.createIntent(SearchTopActivity.this, position, itemCategoryList, isPremium);
                    startActivity(intent);
                } else {

                    ItemSearchQuery itemSearchQuery = ItemSearchQuery.Builder()
                            .setCategoryName(itemCategory.categoryName)
                            .initSearchOptions(itemCategory.searchOptions);
                    itemSearchQuery.parentCategoryPosition = position;

                    ItemSearchResultActivity.ItemSearchParameterSet parameter = new ItemSearchResultActivity.ItemSearchParameterSet(itemCategoryList, itemSearchQuery, isPremium);

                    Intent intent = ItemSearchResultActivity.createIntent(SearchTopActivity.this, parameter);
                    startActivity(intent);
                }
            }
        });
        itemCategoryCardView.build(itemCategoryList, cellNum);

        searchTopSelectItemCategoryLabel.setVisibility(View.VISIBLE);
        searchTopSelectItemCategoryLabel.setLabelString(getString(R.string.search_top_select_item_category_label));
        searchTopSelectItemCategoryLabel.build();

        searchTopSelectOtherCategoryLabel.setVisibility(View.VISIBLE);
        searchTopSelectOtherCategoryLabel.setLabelString(getString(R.string.search_top_other_search_label));
        searchTopSelectOtherCategoryLabel.build();

        // The five entry cells share one layout with the same child ids, so each is filled through
        // its own findViewById calls. All of them use this activity as their click listener, and
        // onClick dispatches by view id.
        searchTopSet.setOnClickListener(this);
        ((AppCompatImageView)searchTopSet.findViewById(R.id.search_top_image)).setImageResource(R.drawable.search_top_set);
        ((AppCompatTextView)searchTopSet.findViewById(R.id.search_top_name)).setText(R.string.sets);
        ((AppCompatTextView)searchTopSet.findViewById(R.id.search_top_description)).setText(R.string.search_top_sets_desc);

        searchTopBrand.setOnClickListener(this);
        ((AppCompatImageView)searchTopBrand.findViewById(R.id.search_top_image)).setImageResource(R.drawable.search_top_brand);
        ((AppCompatTextView)searchTopBrand.findViewById(R.id.search_top_name)).setText(R.string.brand);
        ((AppCompatTextView)searchTopBrand.findViewById(R.id.search_top_description)).setText(R.string.search_top_brand_desc);

        searchTopStylist.setOnClickListener(this);
        ((AppCompatImageView)searchTopStylist.findViewById(R.id.search_top_image)).setImageResource(R.drawable.search_top_stylist);
        ((AppCompatTextView)searchTopStylist.findViewById(R.id.search_top_name)).setText(R.string.stylist);
        ((AppCompatTextView)searchTopStylist.findViewById(R.id.search_top_description)).setText(R.string.search_top_stylist_desc);

        searchTopAsk.setOnClickListener(this);
        ((AppCompatImageView)searchTopAsk.findViewById(R.id.search_top_image)).setImageResource(R.drawable.search_top_ask);
        ((AppCompatTextView)searchTopAsk.findViewById(R.id.search_top_name)).setText(R.string.ask);
        ((AppCompatTextView)searchTopAsk.findViewById(R.id.search_top_description)).setText(R.string.search_top_ask_desc);

        searchTopStore.setOnClickListener(this);
        ((AppCompatImageView)searchTopStore.findViewById(R.id.search_top_image)).setImageResource(R.drawable.search_top_store);
        ((AppCompatTextView)searchTopStore.findViewById(R.id.search_top_name)).setText(R.string.store);
        ((AppCompatTextView)searchTopStore.findViewById(R.id.search_top_description)).setText(R.string.search_top_store_desc);
        // The last cell's bottom border is hidden. INVISIBLE keeps its space, so the cell height
        // stays the same as the others.
        searchTopStore.findViewById(R.id.search_top_bottom_border).setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before the first successful fetch this does nothing, because the data it needs is not
        // loaded yet.
        if (updateConditionsFlag) {
            updateConditionsList();
        }
    }

    private void updateConditionsList() {
        // The section is shown only for premium users with at least one saved condition, and is
        // hidden otherwise.
        LinkedList<String> conditionslist = helper.getConditionsList();
        if (isPremium && conditionslist.size() > 0) {
            itemSearchConditionsLabel.setVisibility(View.VISIBLE);
            itemSearchConditionsLayout.setVisibility(View.VISIBLE);
            // Cleared on each call, so returning to this screen repeatedly through onResume
            // rebuilds the cells instead of appending duplicates.
            itemSearchConditionsContainer.removeAllViews();

            // With 5 saved conditions this gives min(3, 5) = 3 cells; with 2 it gives 2.
            int displayNum = Math.min(MAX_CONDITIONS_COUNT, conditionslist.size());
            for (int i = 0; i < displayNum; i++) {
                SearchConditionsCellView searchConditionsCellView = (SearchConditionsCellView) inflater.inflate(R.layout.search_conditions_cell_view, null);
                // Only the last cell drawn hides its bottom border. With 3 cells, i = 2 is the
                // last; with 2 cells, i = 1 is.
                searchConditionsCellView.hideBorderBottom(i == (displayNum - 1));
                searchConditionsCellView.build(conditionslist.get(i), itemCategoryList, isPremium);
                itemSearchConditionsContainer.addView(searchConditionsCellView);
            }
        } else {
            itemSearchConditionsLabel.setVisibility(View.GONE);
            itemSearchConditionsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.search_top_set) {
            // Each branch matches the id of one of the five cells registered in showSearchMenu.
            // Any other view id is ignored.
            Intent intent = new Intent(SearchTopActivity.this, SetsSearchSuggestListActivity.class);
            startActivity(intent);
        }
        else if (view.getId() == R.id.search_top_brand) {
            Intent intent = new Intent(SearchTopActivity.this, BrandSearchActivity.class);
            startActivity(intent);
        }
        else if (view.getId() == R.id.search_top_stylist) {
            startActivity(UserListActivity.createIntent(SearchTopActivity.this, UserListType.HOT_USER, "search_top"));
        }
        else if (view.getId() == R.id.search_top_ask) {
            Intent intent = new Intent(SearchTopActivity.this, AskSearchActivity.class);
            // Only the ask screen receives this boolean extra.
            intent.putExtra("invalidFinishAnimation", true);
            startActivity(intent);
        }
        else if (view.getId() == R.id.search_top_store) {
            Intent intent = new Intent(SearchTopActivity.this, StoreSearchActivity.class);
            startActivity(intent);
        }
    }

    @OnClick(R.id.form_mask)
    public void onClickEditTextMask() {
        if (isCategoryDataLoaded) {
            // The keyword screen gets the loaded category list and premium flag, plus a flag
            // marking that it was opened from here.
            Intent intent = new Intent(this, ItemSearchKeywordActivity.class);
            intent.putExtra("from_search_top", true);
            intent.putExtra("item_category_list", itemCategoryList);
            intent.putExtra("is_premium", isPremium);
            startActivity(intent);
            // Zero transitions make the switch to the keyword screen appear without animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the references held by this activity once it is destroyed.
        userSession = null;
        inflater = null;
        helper = null;
        itemCategoryList = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button. True is returned for every item.
                onBackPressed();
                break;
            default:
                break;
        }

        return true;
    }

    // Number of columns in the category grid: more on tablets and in landscape.
    private int getGridCellCount () {
        // A phone in portrait gets 4 columns. A phone in landscape or a tablet in portrait gets 5.
        // Only a tablet in landscape reaches the first branch and gets 6.
        int cellNum = 4;

        if (Util.isTablet(getApplicationContext()) && Util.isLandscape(getApplicationContext())) {
            cellNum = 6;
        }
        else if (Util.isTablet(getApplicationContext()) || Util.isLandscape(getApplicationContext())) {
            cellNum = 5;
        }

        return cellNum;
    }

}
