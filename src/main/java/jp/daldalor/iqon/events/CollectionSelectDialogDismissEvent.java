/*
 * Reports that the collection select dialog closed, with a flag for whether a new selection was
 * made.
 */
package jp.daldalor.iqon.events;

/**
 * コレクション選択ダイアログが閉じられたイベント
 */
public class CollectionSelectDialogDismissEvent extends AbstractEvent
{
    /**
     * Defaults to false, so a dismissal reads as no new selection unless setNewlySelected(true) is
     * called.
     */
    private boolean isNewlySelected = false;

    public boolean isNewlySelected()
    {
        return isNewlySelected;
    }

    public void setNewlySelected(boolean isNewlySelected)
    {
        this.isNewlySelected = isNewlySelected;
    }
}
