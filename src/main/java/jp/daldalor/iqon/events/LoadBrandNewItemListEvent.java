/*
 * Carries a list of Item objects for new items of a brand; setter and getter share one list
 * reference.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.Item;

public class LoadBrandNewItemListEvent extends AbstractEvent {

    /**
     * Null until setBrandNewItemList is called.
     */
    private List<Item> brandNewItemList;

    public void setBrandNewItemList(List<Item> list) {
        this.brandNewItemList = list;
    }

    public List<Item> getBrandNewItemList() {
        return this.brandNewItemList;
    }
}
