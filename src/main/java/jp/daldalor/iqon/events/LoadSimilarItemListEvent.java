/*
 * Carries the item id a request is made for, the similar items found and a separate count of them.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.Item;

/**
 * 類似アイテム取得イベント
 */
public class LoadSimilarItemListEvent extends AbstractEvent {
    /**
     * Null until setSimilarItemList is called.
     */
    private List<Item> similarItemList;
    /**
     * Stored apart from similarItemList, so it can differ from the list size; it defaults to 0.
     */
    private int count;
    /**
     * Null until setItemId is called; the string is kept as given, with no check.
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

    public void setSimilarItemList(List<Item> similarItemList) {
        this.similarItemList = similarItemList;
    }

    public List<Item> getSimilarItemList() {
        return similarItemList;
    }

    /**
     * 類似アイテム数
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
