/*
 * Carries a set id, a list of Set objects and a count. All three are set independently, and none
 * is derived from another.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.Set;

public class LoadOtherSetsEvent extends AbstractEvent
{
    /**
     * Package-private, unlike the other two fields, so classes in this package can reach it
     * directly.
     */
    List<Set> otherSets;
    private String setId;
    /**
     * Stored apart from otherSets, so it need not equal the list size; it stays 0 until setCount
     * is called.
     */
    private int count;

    public String getSetId()
    {
        return setId;
    }

    public void setSetId(String setId)
    {
        this.setId = setId;
    }

    public void setOtherSets(List<Set> otherSets)
    {
        this.otherSets = otherSets;
    }

    public List<Set> getOtherSets()
    {
        return otherSets;
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }
}
