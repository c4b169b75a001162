/*
 * Fills a grid with item cells. For each position it reuses or inflates an
 * EditorSearchItemGridView, sizes it to a third of the parent's width, gives it the ItemListData
 * at that position, and calls build after all setters. The click and long-click listeners set
 * through the two setters are read from fields only when a tap happens, so setting them after
 * cells are shown still takes effect.
 */
package jp.daldalor.iqon.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.editor.EditorItemSearchClickInterface;
import jp.daldalor.iqon.editor.data.ItemListData;
import jp.daldalor.iqon.editor.ui.EditorSearchItemGridView;

public class EditorItemSearchGridAdapter extends ArrayAdapter<Object> {
    private EditorItemSearchClickInterface.OnClickItemListener itemClickListener;
    private EditorItemSearchClickInterface.OnLongClickItemListener itemLongClickListener;
    private LayoutInflater inflater;

    public EditorItemSearchGridAdapter(Context ctx, int resource_id, List<Object> set_ids) {
        super(ctx, resource_id, set_ids);
        this.inflater = LayoutInflater.from(ctx);
    }


    public void setOnClickListener(EditorItemSearchClickInterface.OnClickItemListener listener) {
        itemClickListener = listener;
    }

    public void setOnLongClickListener(EditorItemSearchClickInterface.OnLongClickItemListener listener) {
        itemLongClickListener = listener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This uses integer division: a 1080-pixel-wide parent gives 360-pixel images, and a
        // 1000-pixel one gives 333. The width is recomputed on every call, so it follows the
        // parent's current size.
        int image_width = parent.getWidth() / 3;

        EditorSearchItemGridView itemGridView;
        if (convertView == null) {
            itemGridView = (EditorSearchItemGridView) inflater.inflate(R.layout.editor_search_item_cell, null);
        } else {
            itemGridView = (EditorSearchItemGridView) convertView;
        }

        // Every list element must be an ItemListData; any other type makes this cast throw
        // ClassCastException.
        final ItemListData itemListData = (ItemListData) getItem(position);

        itemGridView.setImageWidth(image_width);
        itemGridView.setItem(itemListData);

        // New listeners replace those from the cell's previous position, so a recycled view
        // reports the item it now shows.
        itemGridView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onClick(itemListData);
                }
            }
        });

        itemGridView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false when no long-click listener is set leaves the long press
                // unconsumed.
                boolean b = false;
                if (itemLongClickListener != null) {
                    itemLongClickListener.onClick(itemListData);
                    b = true;
                }
                return b;
            }
        });


        itemGridView.build();


        return itemGridView;
    }


}
