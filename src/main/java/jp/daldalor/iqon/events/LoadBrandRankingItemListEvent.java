/*
 * Carries an ArrayList of ranked Item objects; both setter and getter use the concrete ArrayList
 * type.
 */
package jp.daldalor.iqon.events;

import java.util.ArrayList;

import jp.daldalor.iqon.models.Item;

public class LoadBrandRankingItemListEvent extends AbstractEvent {

    /**
     * Null until setBrandRankingItemList is called.
     */
    private ArrayList<Item> brandRankingItemList;

    public void setBrandRankingItemList(ArrayList<Item> list) {
        this.brandRankingItemList = list;
    }

    public ArrayList<Item> getBrandRankingItemList() {
        return this.brandRankingItemList;
    }
}
