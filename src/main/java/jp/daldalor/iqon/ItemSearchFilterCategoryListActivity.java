/*
 * Shows the category filter as one list fragment at a time in fragment_container. onCreate puts in
 * the categories, and onSelectCategory either pushes a child-tag list onto the back stack or
 * returns the choice and finishes. parentCategoryPosition ties these together: it is -1 while the
 * categories show, holds the tapped category while its child tags show, and back resets it. Both
 * lists are made of ConditionList rows built the same way, with the search's current choice
 * marked.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.adapters.ItemSearchFilterConditionListAdapter.ConditionList;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.fragments.ItemSearchFilterCategoryListFragment;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.item.search.AbstractItemCategory;
import jp.daldalor.iqon.models.item.search.ItemCategory;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;

/**
 * The category filter of the item search: first the categories ("ITEM_CATEGORY"), then, for one
 * that has them, its child tags. The choice goes back with RESULT_OK as PARENT_CATEGORY_POSITION
 * and CHILD_CATEGORY_POSITION (-1 for a category without child tags). The category the search
 * already has ("ITEM_SEARCH_QUERY") is marked.
 */
public class ItemSearchFilterCategoryListActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private ArrayList<Object> itemCategoryList;
    private ItemSearchQuery itemSearchQuery;
    /**
     * The category whose child tags are shown, or -1 while the categories are.
     */
    private int parentCategoryPosition = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_search_filter_category_list);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Both extras must be present, because the loop below reads their size and
        // parentCategoryPosition without a null check.
        itemCategoryList = Util.castObject(intent.getSerializableExtra("ITEM_CATEGORY"));
        itemSearchQuery = Util.castObject(intent.getSerializableExtra("ITEM_SEARCH_QUERY"));

        UserSession userSession = new UserSession(getApplicationContext());
        Logger.publishPv("/search_item_filter_category/", userSession.getUserId());

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.item_search_filter_category_activity_title);
        }

        ArrayList<ConditionList> conditionLists = new ArrayList<>();
        // Every entry is cast to ItemCategory. The entry at the query's parentCategoryPosition is
        // marked, so with position 2 only the third row is marked.
        for (int i = 0; i < itemCategoryList.size(); i++) {
            conditionLists.add(createConditionList((ItemCategory) itemCategoryList.get(i),
                    i == itemSearchQuery.parentCategoryPosition));
        }
        // Replacing without a back stack entry makes the category list the base state that back
        // returns to.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ItemSearchFilterCategoryListFragment.newInstance(conditionLists))
                .commit();
    }

    /**
     * Called by the list with the row tapped: a category with child tags shows them, any other
     * choice ends the filter.
     */
    public void onSelectCategory(int position) {
        // While the categories show, position indexes itemCategoryList. Tapping row 2 when it has
        // child tags sets parentCategoryPosition to 2 and shows them. Tapping row 3 when it has
        // none returns (3, -1). In the child list, tapping row 0 then returns (2, 0).
        if (parentCategoryPosition < 0) {
            ItemCategory itemCategory = (ItemCategory) itemCategoryList.get(position);
            if (itemCategory.childTags.size() > 0) {
                parentCategoryPosition = position;
                showChildTags(itemCategory.childTags);
            } else {
                finishWithResult(position, -1);
            }
        } else {
            finishWithResult(parentCategoryPosition, position);
        }
    }

    private void showChildTags(List<Object> childTags) {
        ArrayList<ConditionList> conditionLists = new ArrayList<>();
        for (Object childTag : childTags) {
            AbstractItemCategory tag = (AbstractItemCategory) childTag;
            // Tags are marked by name, not by position. TextUtils.equals treats two nulls as
            // equal, so a tag with no name is marked when the query has no category name.
            conditionLists.add(createConditionList(tag, TextUtils.equals(tag.categoryName, itemSearchQuery.categoryName)));
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, ItemSearchFilterCategoryListFragment.newInstance(conditionLists))
                .addToBackStack(null)
                .commit();
    }

    private ConditionList createConditionList(AbstractItemCategory category, boolean isSelected) {
        // The fourth ConditionList value is null for every row built here.
        return new ConditionList(category.displayCategoryName, category.imageUrl, category.imageResource, null, isSelected);
    }

    private void finishWithResult(int parentPosition, int childPosition) {
        Intent data = new Intent();
        data.putExtra("PARENT_CATEGORY_POSITION", parentPosition);
        data.putExtra("CHILD_CATEGORY_POSITION", childPosition);
        // RESULT_OK is set only here. Leaving by back or up gives the caller the activity's
        // default canceled result.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back from the child tags pops them and shows the categories again.
        parentCategoryPosition = -1;
        // With no back stack entry, super finishes the activity. Resetting first means the next
        // tap on the categories is read as a category.
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up acts exactly like back, so it pops the child tags first when they are showing.
            onBackPressed();
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Util.configurationChangedToolbar(getApplicationContext(), toolbar);
    }
}
