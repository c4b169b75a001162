package jp.daldalor.iqon.events;

/**
 * Posted after an item is liked, so the screen can offer to add it to a collection.
 */
public class AddCollectionEvent extends AbstractEvent
{
    private String id;

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }
}
