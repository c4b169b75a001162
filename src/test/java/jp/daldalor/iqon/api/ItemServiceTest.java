/*
 * Runs one filtered item search against the stub server and cross-checks it three ways. An
 * ItemSearchQuery narrowed by category, maximum price and pattern option is spread over
 * listSearchResult's parameters, and every returned item is checked against those filters. The
 * result-number repository must report the same total. The pattern facet must count the same
 * number for the chosen option while still listing other options.
 */
package jp.daldalor.iqon.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.daldalor.iqon.StubServer;
import jp.daldalor.iqon.data.repository.ItemSearchResultNumberRepositoryImpl;
import jp.daldalor.iqon.enums.ItemSearchFilterEnum;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The item search as the filter screens drive it: the query they build returns only the items
 * that meet it, the result count agrees, and an option's facet still offers the other choices.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemServiceTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void theFilteredQueryReturnsOnlyMatchingItemsWithTheirCountAndFacets() throws Exception {
        // The query narrows to category トップス with a maximum price of 20000, then selects the
        // pattern option 無地.
        ItemSearchQuery query = ItemSearchQuery.Builder().setCategoryName("トップス").setPriceMax(20000);
        query.updateSearchOptions(ItemSearchFilterEnum.PATTERN, "無地");
        ItemService service = new RetrofitApiClient.Builder().build().createService(ItemService.class);

        // The discount flag is sent as 1 when set and null otherwise, never 0. Each option filter
        // passes its selectedOptionName.
        JSONArray results = service.listSearchResult(1, query.keyword, query.sort.getSortCondition(), query.sort.getOrder(),
                query.categoryName, query.brandId, query.color, query.discount ? 1 : null, query.priceMin, query.priceMax,
                query.pattern.selectedOptionName, query.material.selectedOptionName, query.design.selectedOptionName,
                query.sleeveLength.selectedOptionName, query.dressLength.selectedOptionName, query.heel.selectedOptionName,
                "1").execute().body().getJSONArray("results");
        assertTrue(results.length() > 0);
        for (int i = 0; i < results.length(); i++) {
            JSONObject item = results.getJSONObject(i);
            // Every returned item must carry category id "10" and the chosen pattern.
            assertEquals("10", item.getString("category_id1"));
            assertEquals("無地", item.getString("pattern"));
            // The price checked is the discount price if the item has one, otherwise price_int. An
            // item listed at 25000 but discounted to 18000 passes, while an undiscounted 25000
            // fails.
            assertTrue(item.optInt("price_discount_price", item.getInt("price_int")) <= 20000);
        }

        // blockingFirst waits for the repository's first emission, so the total is read
        // synchronously.
        JSONObject number = new ItemSearchResultNumberRepositoryImpl().getSearchResultNumber(query).blockingFirst();
        assertEquals(results.length(), number.getJSONObject("info").getInt("total"));

        // The facet request sends the pattern filter but null for discount and for the other
        // option filters, and reads the counts under the pattern facet's response key.
        JSONObject patterns = service.listFacet(ItemSearchFilterEnum.PATTERN.getFacetColumnName(), query.keyword,
                query.categoryName, query.brandId, query.color, null, query.priceMin, query.priceMax,
                query.pattern.selectedOptionName, null, null, null, null, null)
                .execute().body().getJSONObject("facets").getJSONObject(ItemSearchFilterEnum.PATTERN.getFacetResponseKey());
        // The chosen option's facet count must equal the number of results, and more than one key
        // shows that other patterns are still offered.
        assertEquals(results.length(), patterns.getInt("無地"));
        assertTrue(patterns.length() > 1);
    }
}
