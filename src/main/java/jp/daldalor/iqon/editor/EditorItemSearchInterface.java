/*
 * Callbacks the item search screen uses to toggle the category view, show a snackbar message, and
 * place a chosen item on the canvas with the query that found it.
 */
package jp.daldalor.iqon.editor;

import jp.daldalor.iqon.editor.data.EditorItemSearchQuery;
import jp.daldalor.iqon.editor.data.ItemListData;

public interface EditorItemSearchInterface {
    void hideEditorCategory();
    void showEditorCategory();
    void showSnackBar(String msg);
    void putItemToCanvasFromItemSearch(EditorItemSearchQuery editorItemSearchQuery, ItemListData item);
}
