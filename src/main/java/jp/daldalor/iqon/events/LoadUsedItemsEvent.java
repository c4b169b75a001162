/*
 * Pairs the items with the id of the set they were used in, so a subscriber can match the result
 * to its set; both are null until set.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.Item;

/**
 * Items used in a set, tagged with the set id.
 */
public class LoadUsedItemsEvent extends AbstractEvent
{
    private String setId;
    private List<Item> items;

    public String getSetId()
    {
        return setId;
    }

    public void setSetId(String setId)
    {
        this.setId = setId;
    }

    public List<Item> getItems()
    {
        return items;
    }

    public void setItems(List<Item> items)
    {
        this.items = items;
    }
}
