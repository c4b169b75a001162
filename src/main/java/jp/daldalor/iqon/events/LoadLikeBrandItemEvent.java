/*
 * Carries a list of LikeBrandItem objects through setBrandItems and getBrandItems.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.LikeBrandItem;

public class LoadLikeBrandItemEvent extends AbstractEvent
{
    /**
     * Package-private, so classes in this package can read it without the getter.
     */
    List<LikeBrandItem> likeBrandItems;

    public void setBrandItems(List<LikeBrandItem> items)
    {
        this.likeBrandItems = items;
    }

    public List<LikeBrandItem> getBrandItems()
    {
        return likeBrandItems;
    }
}
