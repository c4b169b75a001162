/*
 * Backs a RecyclerView that shows item cells and, where the list holds a ProgressStub, a footer
 * progress row. getItemViewType marks each position as 1 for an item or 2 for the stub.
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills only item holders
 * from the inherited objects list. Cell image width comes from the display width rather than the
 * parent, is computed on each setCellNum call, and is applied to every cell bound afterwards.
 */
package jp.daldalor.iqon.editor.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.adapters.RecyclerBaseAdapter;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.editor.EditorItemSearchClickInterface;
import jp.daldalor.iqon.editor.data.ItemListData;
import jp.daldalor.iqon.editor.ui.EditorSearchItemGridView;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;

public class EditorSearchGridAdapter extends RecyclerBaseAdapter {

    /**
     * Holds the inflated cell already typed as EditorSearchItemGridView, so binding reads it
     * without inflating or casting the view again.
     */
    public static class ItemGridViewHolder extends RecyclerView.ViewHolder {
        public final EditorSearchItemGridView itemGridView;

        public ItemGridViewHolder(EditorSearchItemGridView itemView) {
            super(itemView);
            this.itemGridView = itemView;
        }
    }

    private Context context;
    private LayoutInflater inflater;
    /**
     * Pixel width given to every bound cell; it is set by setCellNum, which the constructor calls.
     */
    private int imageWidth;
    private EditorItemSearchClickInterface.OnClickItemListener itemClickListener;
    private EditorItemSearchClickInterface.OnLongClickItemListener itemLongClickListener;

    public EditorSearchGridAdapter(@NonNull Context context, @Nullable List<Object> objects, int cellNum) {
        super(objects);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setCellNum(cellNum);
    }

    /**
     * Splits the display width into cellNum columns after taking one margin per column: a
     * 1080-pixel display with an 8-pixel margin and 3 columns gives (1080 - 24) / 3 = 352. cellNum
     * must be positive, since 0 throws ArithmeticException. Cells already bound keep their old
     * width until they are bound again.
     */
    public void setCellNum(int cellNum) {
        int disparyWidth = Util.getDisplayMetrics(context).widthPixels;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
        imageWidth = (disparyWidth - cellNum * margin) / cellNum;
    }

    public void setOnClickListener(EditorItemSearchClickInterface.OnClickItemListener listener) {
        itemClickListener = listener;
    }

    public void setOnLongClickListener(EditorItemSearchClickInterface.OnLongClickItemListener listener) {
        itemLongClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // 1: item cell, otherwise: footer progress
        if (viewType == 1) {
            EditorSearchItemGridView view = (EditorSearchItemGridView)inflater.inflate(R.layout.editor_search_item_cell, parent, false);
            viewHolder = new ItemGridViewHolder(view);
        } else {
            // Any view type other than 1 falls here, so this branch also covers the type 2 that
            // getItemViewType returns for a ProgressStub.
            FrameLayout view = (FrameLayout)inflater.inflate(R.layout.footer_progress_layout, parent, false);
            viewHolder = new FooterProgressLayoutHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no data and are left as inflated.
        if (holder instanceof ItemGridViewHolder) {
            final ItemListData itemListData = (ItemListData) objects.get(position);
            final EditorSearchItemGridView itemGridView = ((ItemGridViewHolder)holder).itemGridView;

            itemGridView.setImageWidth(imageWidth);
            itemGridView.setItem(itemListData);

            // Listeners are replaced on each bind so a recycled cell reports the item at its new
            // position. The listener fields are read only when the tap happens.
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
                    // The long press is consumed only when a listener exists.
                    boolean b = false;
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onClick(itemListData);
                        b = true;
                    }
                    return b;
                }
            });
            itemGridView.build();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = objects.get(position);
        // Each element other than a ProgressStub is treated as an item, so it must be an
        // ItemListData for the cast in onBindViewHolder to succeed.
        return object instanceof ProgressStub ? 2 : 1;
    }

}
