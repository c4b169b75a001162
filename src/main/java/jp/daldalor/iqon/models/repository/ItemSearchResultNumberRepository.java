/*
 * Contract that maps an item search query to an RxJava Observable emitting JSON responses.
 */
package jp.daldalor.iqon.models.repository;

import io.reactivex.Observable;

import jp.daldalor.iqon.models.item.search.ItemSearchQuery;

import org.json.JSONObject;

public interface ItemSearchResultNumberRepository {

    Observable<JSONObject> getSearchResultNumber(ItemSearchQuery itemSearchQuery);

}
