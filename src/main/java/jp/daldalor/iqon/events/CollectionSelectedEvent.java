/*
 * Carries a collection id, parsed from a string, and whether that collection is selected.
 */
package jp.daldalor.iqon.events;

/**
 * コレクション選択イベント
 */
public class CollectionSelectedEvent extends AbstractEvent
{
    private int collectionId;
    private boolean isSelected;

    public int getCollectionId()
    {
        return collectionId;
    }

    public boolean isSelected()
    {
        return isSelected;
    }

    /**
     * コレクションID設定
     * 数値に変換できない場合は失敗扱いにする
     */
    public void setCollectionId(String collectionIdString)
    {
        try
        {
            // For example "12" becomes 12, while "abc" or null throws NumberFormatException.
            collectionId = Integer.parseInt(collectionIdString);
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
            // A bad id marks the whole event as failed and leaves collectionId unchanged, which is
            // 0 if never set.
            setSuccess(false);
        }
    }

    public void setSelected(boolean isSelected)
    {
        this.isSelected = isSelected;
    }
}
