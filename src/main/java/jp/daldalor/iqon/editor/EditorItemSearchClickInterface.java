/*
 * Callback interfaces invoked with the ItemListData of a clicked or long-clicked search result.
 */
package jp.daldalor.iqon.editor;

import jp.daldalor.iqon.editor.data.ItemListData;

public class EditorItemSearchClickInterface {
    public interface OnClickItemListener {
        void onClick(ItemListData item);
    }

    public interface OnLongClickItemListener {
        void onClick(ItemListData item);
    }
}
