/*
 * Carries the id of the deleted collection, with success and message from AbstractEvent.
 */
package jp.daldalor.iqon.events;

/**
 * A collection was deleted.
 */
public class CollectionDeleteEvent extends AbstractEvent
{
    private String collectionId;

    public String getCollectionId()
    {
        return collectionId;
    }

    public void setCollectionId(String collectionId)
    {
        this.collectionId = collectionId;
    }
}
