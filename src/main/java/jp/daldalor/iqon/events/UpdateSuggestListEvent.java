/*
 * Carries a list of SuggestCellData entries; the setter stores the given list reference and the
 * getter returns it unchanged.
 */
package jp.daldalor.iqon.events;

import java.util.List;

import jp.daldalor.iqon.models.SuggestCellData;

public class UpdateSuggestListEvent extends AbstractEvent
{
    private List<SuggestCellData> suggestList;

    public void setSuggestList(List<SuggestCellData> data)
    {
        suggestList = data;
    }

    public List<SuggestCellData> getSuggestList()
    {
        return suggestList;
    }
}
