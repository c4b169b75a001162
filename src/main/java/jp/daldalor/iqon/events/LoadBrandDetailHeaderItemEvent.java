package jp.daldalor.iqon.events;

import java.util.ArrayList;

import jp.daldalor.iqon.models.Item;

/**
 * Items shown in the header of the brand detail page.
 */
public class LoadBrandDetailHeaderItemEvent extends AbstractEvent
{
    private ArrayList<Item> items;

    public ArrayList<Item> getItems()
    {
        return items;
    }

    public void setItems(ArrayList<Item> items)
    {
        this.items = items;
    }
}
