package jp.daldalor.iqon.events;

import java.util.ArrayList;

/**
 * Upcoming tags for the editor's theme list.
 */
public class LoadUpcomingTagListEvent extends AbstractEvent
{
    private ArrayList<String> tags;

    public ArrayList<String> getTags()
    {
        return tags;
    }

    public void setTags(ArrayList<String> tags)
    {
        this.tags = tags;
    }
}
