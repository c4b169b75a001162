package jp.daldalor.iqon.events;

import java.util.ArrayList;

import jp.daldalor.iqon.models.Set;

/**
 * Sets that use a brand's items.
 */
public class LoadBrandSetsEvent extends AbstractEvent
{
    private ArrayList<Set> sets;

    public void setSets(ArrayList<Set> sets)
    {
        this.sets = sets;
    }
}
