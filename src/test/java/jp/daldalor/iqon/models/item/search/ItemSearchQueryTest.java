/*
 * Builds a query through chained setters plus one search option, clones it, and checks which
 * request parameters the original and the clone produce and which keys are left out.
 */
package jp.daldalor.iqon.models.item.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import jp.daldalor.iqon.enums.ItemSearchFilterEnum;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The item search's conditions become the request parameters of the search API. */
@RunWith(RobolectricTestRunner.class)
public class ItemSearchQueryTest {

    @Test
    public void sendsOnlyTheSetConditionsAndCopiesKeepTheirOwnOptions() {
        ItemSearchQuery query = ItemSearchQuery.Builder()
                .setKeyword("coat").setBrandId("b1").setPriceMin(1000).setDiscount(true);
        query.updateSearchOptions(ItemSearchFilterEnum.HEEL, "flat");
        // The clone's heel change must not reach the original, which still sends "flat" below, so
        // search options are not shared between copies.
        ItemSearchQuery copy = query.clone();
        copy.updateSearchOptions(ItemSearchFilterEnum.HEEL, "high");

        HashMap<String, String> params = query.getQueryHashMap();
        assertEquals("coat", params.get("keyword"));
        assertEquals("b1", params.get("brand"));
        assertEquals("1000", params.get("price_min"));
        // The boolean goes out as "1", and from_item_search is sent as "new" even though no setter
        // set it.
        assertEquals("1", params.get("discount"));
        assertEquals("flat", params.get("heel"));
        assertEquals("new", params.get("from_item_search"));
        assertFalse(params.containsKey("price_max"));
        assertNull(params.get("pattern"));
        assertEquals("high", copy.getQueryHashMap().get("heel"));
        // Clearing discount removes its key rather than sending a false value; setDiscount also
        // returns the query, so it chains.
        assertFalse(query.setDiscount(false).getQueryHashMap().containsKey("discount"));
    }
}
