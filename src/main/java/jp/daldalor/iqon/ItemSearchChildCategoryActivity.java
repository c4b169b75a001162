/*
 * Shows one parent category's child tags as an image grid. The caller passes the full category
 * list and the index of the parent within it. Tapping a tag builds an ItemSearchQuery from the
 * tag's name and the parent's search options, and opens ItemSearchResultActivity with the whole
 * list, that query and the premium flag.
 */
package jp.daldalor.iqon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.ItemSearchFilterEnum;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.item.search.ItemCategory;
import jp.daldalor.iqon.models.item.search.ItemCategoryTag;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;
import jp.daldalor.iqon.ui.ItemCategoryCardView;

public class ItemSearchChildCategoryActivity extends AppCompatActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.item_category_card_view)
    ItemCategoryCardView itemCategoryCardView;

    private static final String PARENT_CATEGORY_POSITION = "parent_category_position";
    private static final String ITEM_CATEGORY_LIST = "item_category_list";
    private static final String IS_PREMIUM = "is_premium";

    /**
     * The list goes into the intent as a Serializable extra, so its elements must be serializable.
     * The position must index an ItemCategory in the list.
     */
    public static Intent createIntent(@NonNull Context context, int parentCategoryPosition, @NonNull ArrayList<Object> itemCategoryList, boolean isPremium) {
        Intent intent = new Intent(context, ItemSearchChildCategoryActivity.class);
        intent.putExtra(PARENT_CATEGORY_POSITION, parentCategoryPosition);
        intent.putExtra(ITEM_CATEGORY_LIST, itemCategoryList);
        intent.putExtra(IS_PREMIUM, isPremium);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_search_child_category);
        ButterKnife.bind(this);

        Logger.publishPv("/search_item/tag_category/", new UserSession(getApplicationContext()).getUserId());

        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which selects the first category.
        int parentCategoryPosition = intent.getIntExtra(PARENT_CATEGORY_POSITION, 0);
        ArrayList<Object> itemCategoryList = Util.castObject(intent.getSerializableExtra(ITEM_CATEGORY_LIST));
        boolean isPremium = intent.getBooleanExtra(IS_PREMIUM, false);

        // The get fails if the position is outside the list, and the cast fails if that element is
        // not an ItemCategory.
        ItemCategory itemCategory = (ItemCategory) itemCategoryList.get(parentCategoryPosition);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(itemCategory.categoryName);
        }

        if (itemCategory != null) {
            itemCategoryCardView.setOnClickCategoryImageListener(new ItemCategoryCardView.OnClickCategoryImageListener() {
                @Override
                public void onClick(int position) {
                    // position indexes the parent's childTags, and each element is cast to
                    // ItemCategoryTag.
                    ItemCategoryTag category = (ItemCategoryTag) itemCategory.childTags.get(position);
                    HashMap<ItemSearchFilterEnum, ItemCategory.SearchOption> searchOptions = itemCategory.searchOptions;

                    ItemSearchQuery itemSearchQuery = ItemSearchQuery.Builder().setCategoryName(category.categoryName)
                            .initSearchOptions(searchOptions);
                    // The parent's index is stored in the query, alongside the full list that is
                    // passed with it, so the results screen receives both.
                    itemSearchQuery.parentCategoryPosition = parentCategoryPosition;

                    ItemSearchResultActivity.ItemSearchParameterSet parameter = new ItemSearchResultActivity.ItemSearchParameterSet(
                            itemCategoryList,
                            itemSearchQuery,
                            isPremium);

                    Intent intent = ItemSearchResultActivity.createIntent(ItemSearchChildCategoryActivity.this, parameter);
                    startActivity(intent);
                }
            });
            // The click listener is set before build, and the grid uses the column count from
            // getGridCellCount.
            itemCategoryCardView.build(itemCategory.childTags, getGridCellCount());
        }
    }

    /**
     * Picks the column count: 6 for a tablet in landscape, 5 for a tablet in portrait or a phone
     * in landscape, and 4 for a phone in portrait.
     */
    private int getGridCellCount() {
        int cellCount = 4;

        if (Util.isTablet(getApplicationContext()) && Util.isLandscape(getApplicationContext())) {
            cellCount = 6;
        } else if (Util.isTablet(getApplicationContext()) || Util.isLandscape(getApplicationContext())) {
            cellCount = 5;
        }

        return cellCount;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up navigation is handled. The method returns true for every menu item.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return true;
    }
}
