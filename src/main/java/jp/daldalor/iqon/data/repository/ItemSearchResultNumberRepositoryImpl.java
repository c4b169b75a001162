/*
 * Requests, as an Observable of raw JSON, the result count of an item search, passing each field
 * of an ItemSearchQuery to ItemService as a separate argument.
 */
package jp.daldalor.iqon.data.repository;

import io.reactivex.Observable;

import jp.daldalor.iqon.api.ItemService;
import jp.daldalor.iqon.libs.RetrofitApiClient;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;
import jp.daldalor.iqon.models.repository.ItemSearchResultNumberRepository;

import org.json.JSONObject;

public class ItemSearchResultNumberRepositoryImpl implements ItemSearchResultNumberRepository {
    @Override
    public Observable<JSONObject> getSearchResultNumber(ItemSearchQuery itemSearchQuery) {

        // A new observable-enabled client is built on every call rather than shared.
        RetrofitApiClient client = new RetrofitApiClient.Builder().withObservable().build();

        ItemService itemService = client.createService(ItemService.class);

        // The discount flag is sent as 1 when set and null otherwise; every option field is read
        // through selectedOptionName, so none of those option objects may be null.
        return itemService.itemSearchResultNum(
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
    }
}
