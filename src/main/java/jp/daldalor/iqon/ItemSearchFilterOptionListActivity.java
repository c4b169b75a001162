/*
 * Lists the values of one search option (FILTER_TYPE) for the parent category selected in the
 * current search, each with its item count, and returns the value the user picks. onCreate reads
 * the filter type, category list and ItemSearchQuery from the intent, logs a page view, then
 * requests facet counts from ItemService.listFacet using every condition in the query. The
 * response's facet map is copied into categoryTagsHashMap. The category's options are then
 * filtered to those that have a count, keeping the category's order. Tapping a row writes that
 * option into the query and finishes with RESULT_OK and the updated query; an error or empty
 * result shows the empty text.
 */
package jp.daldalor.iqon;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.adapters.ItemSearchFilterConditionListAdapter;
import jp.daldalor.iqon.adapters.ItemSearchFilterConditionListAdapter.ConditionList;
import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.enums.ItemSearchFilterEnum;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.item.search.ItemCategory;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemSearchFilterOptionListActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.item_search_filter_condition_list)
    ListView conditionList;

    @BindView(R.id.item_search_filter_option_list_empty_text)
    AppCompatTextView emptyText;

    @BindView(R.id.loading)
    RelativeLayout loading;

    /**
     * Replaced by the intent's ITEM_CATEGORY list and indexed by the query's
     * parentCategoryPosition, so the two must describe the same list.
     */
    private ArrayList<Object> itemCategoryList = new ArrayList<>();
    /**
     * Decides the page-view type, the title, the facet column requested and the key read from the
     * response.
     */
    private ItemSearchFilterEnum filterType;
    private ItemSearchQuery itemSearchQuery;
    /**
     * Maps each facet value in the latest response to its count, kept as the response's string.
     */
    private HashMap<String, String> categoryTagsHashMap = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_search_filter_option_list_layout);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        // Without an intent there is no filter to show, so an error screen opens and this one
        // closes.
        if (intent == null) {
            Intent errorIntent = AlertActivity.createIntent(this, getString(R.string.alert_title_page_not_showing), getString(R.string.unknown_message));
            startActivity(errorIntent);
            finish();
            return;
        }

        this.filterType = (ItemSearchFilterEnum) Util.castObject(intent.getSerializableExtra("FILTER_TYPE"));
        this.itemCategoryList = (ArrayList<Object>) Util.castObject(intent.getSerializableExtra("ITEM_CATEGORY"));
        this.itemSearchQuery = (ItemSearchQuery) Util.castObject(intent.getSerializableExtra("ITEM_SEARCH_QUERY"));

        UserSession userSession = new UserSession(getApplicationContext());
        HashMap<String, String> attr = new HashMap<>();
        // The logged type is the enum constant's name in lower case.
        attr.put("type", this.filterType.name().toLowerCase());
        Logger.publishPv("/search_item_filter_option/", userSession.getUserId(), attr);

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            String title_suffix = getString(R.string.item_search_filter_condition_select_title_suffix);
            // The title is the filter's display name followed by the shared suffix string.
            actionBar.setTitle(getString(this.filterType.getFilterNameRes()) + title_suffix);
        }

        // The spinner stays visible until either callback hides it.
        this.loading.setVisibility(View.VISIBLE);
        ItemService service = (new RetrofitApiClient.Builder()).build().createService(ItemService.class);
        // Every current condition is sent, so counts reflect items matching the rest of the
        // search. A false discount becomes null, which Retrofit omits from the request.
        Call<JSONObject> call = service.listFacet(
                this.filterType.getFacetColumnName(),
                itemSearchQuery.keyword,
                itemSearchQuery.categoryName,
                itemSearchQuery.brandId,
                itemSearchQuery.color,
                itemSearchQuery.discount ? 1 : null,
                itemSearchQuery.priceMin,
                itemSearchQuery.priceMax,
                itemSearchQuery.pattern.selectedOptionName,
                itemSearchQuery.material.selectedOptionName,
                itemSearchQuery.design.selectedOptionName,
                itemSearchQuery.sleeveLength.selectedOptionName,
                itemSearchQuery.dressLength.selectedOptionName,
                itemSearchQuery.heel.selectedOptionName
        );


        // Retrofit delivers these callbacks on the main thread on Android, so views are updated
        // directly.
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                if (loading.getVisibility() == View.VISIBLE)
                    loading.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    try {
                        JSONObject body = response.body();
                        // When facets is null, the spinner is hidden but neither the list nor the
                        // empty text is shown.
                        if (!body.isNull("facets")) {
                            JSONObject facets = body.getJSONObject("facets");
                            JSONObject categoryNamesJson = facets.getJSONObject(filterType.getFacetResponseKey());

                            // An empty facet object makes names() return null; the resulting
                            // exception is caught below and shows the empty text.
                            JSONArray categoryNames = categoryNamesJson.names();
                            for (int i = 0; i < categoryNames.length(); i++) {
                                String key = categoryNames.getString(i);
                                String countStr = categoryNamesJson.getString(key);
                                ItemSearchFilterOptionListActivity.this.categoryTagsHashMap.put(key, countStr);
                            }

                            ArrayList<ConditionList> conditionLists = new ArrayList<>();
                            int selectedParentCategoryPosition = itemSearchQuery.parentCategoryPosition;
                            // Example: parentCategoryPosition 2 selects the third category, and
                            // its search options for filterType supply the candidate values.
                            ItemCategory itemCategory = (ItemCategory) itemCategoryList.get(selectedParentCategoryPosition);
                            ItemCategory.SearchOption searchOptions = itemCategory.searchOptions.get(filterType);
                            // Example: options [a, b, c] with facets {a: "12", c: "3"} produce
                            // rows a (12) and c (3); values without a count are dropped.
                            for (String option : searchOptions.options) {
                                String s = ItemSearchFilterOptionListActivity.this.categoryTagsHashMap.get(option);
                                if (s != null) {
                                    ConditionList aitem = new ConditionList(option, null, s);
                                    conditionLists.add(aitem);
                                }
                            }

                            if (conditionLists.size() > 0) {
                                if (ItemSearchFilterOptionListActivity.this.conditionList.getVisibility() == View.GONE) {
                                    ItemSearchFilterOptionListActivity.this.conditionList.setVisibility(View.VISIBLE);
                                }
                                ItemSearchFilterConditionListAdapter adapter = new ItemSearchFilterConditionListAdapter(ItemSearchFilterOptionListActivity.this, conditionLists);
                                adapter.setOnCategoryClickListener(new ItemSearchFilterConditionListAdapter.OnCategoryClick() {
                                    @Override
                                    public void onClick(int position) {
                                        // position indexes conditionLists, the same list the
                                        // adapter displays.
                                        itemSearchQuery.updateSearchOptions(filterType, conditionLists.get(position).conditionName);
                                        Intent returnIntent = new Intent();
                                        returnIntent.putExtra("ITEM_SEARCH_QUERY", itemSearchQuery);
                                        setResult(RESULT_OK, returnIntent);
                                        finish();
                                    }
                                });
                                ItemSearchFilterOptionListActivity.this.conditionList.setAdapter(adapter);
                                // Zero divider height removes the lines between rows.
                                ItemSearchFilterOptionListActivity.this.conditionList.setDividerHeight(0);
                            } else {
                                ItemSearchFilterOptionListActivity.this.emptyText.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        emptyText.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A non-successful HTTP status shows the empty text.
                    emptyText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                if (loading.getVisibility() == View.VISIBLE)
                    loading.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Going back finishes without a result, so the caller receives RESULT_CANCELED.
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Util.configurationChangedToolbar(this.getApplicationContext(), this.toolbar);
    }

    @Override
    protected void onDestroy() {
        // References are released before the superclass teardown.
        this.filterType = null;
        this.itemCategoryList = null;
        this.itemSearchQuery = null;
        this.categoryTagsHashMap = null;
        super.onDestroy();
    }

}
