/*
 * Carries the item id a request is made for, the Set objects that use that item and a separate
 * count of them.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.Set;

/**
 * 同じアイテムが使われているコーデ取得イベント
 */
public class LoadUsedSetsEvent extends AbstractEvent {
    private List<Set> usedSets;
    /**
     * Stored apart from usedSets, so it can differ from the list size; it defaults to 0.
     */
    private int count;
    /**
     * Null until setItemId is called; kept as given, with no check.
     */
    private String itemId;

    /**
     * API呼び出し用のアイテムID
     *
     * @param itemId
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Despite the parameter name otherSets, the value goes into usedSets and is what getUsedSets
     * returns.
     */
    public void setUsedSets(List<Set> otherSets) {
        this.usedSets = otherSets;
    }

    public List<Set> getUsedSets() {
        return usedSets;
    }

    /**
     * 同じアイテムが使われているコーデ数
     *
     * @param count
     */
    public void setCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
