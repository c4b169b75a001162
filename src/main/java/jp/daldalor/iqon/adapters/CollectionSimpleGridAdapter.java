/*
 * Feeds a RecyclerView grid of collection cover images that can end in a progress row.
 * getItemViewType sorts each list element: a ProgressStub becomes type 2 and gets the footer
 * progress layout, and anything else becomes type 1, is cast to CoverImageData and is drawn in a
 * CollectionSimpleGridView. setCellNum, called from the constructor, works out one image width
 * shared by all cells, and each bind passes that width to the view before building it. Taps on a
 * cell go to the listener set through setOnClickItemListener.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.collection.CoverImageData;
import jp.daldalor.iqon.ui.CollectionSimpleGridView;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;

public class CollectionSimpleGridAdapter extends RecyclerBaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private OnClickItemListener onClickItemListener;

    private int imageWidth;

    public CollectionSimpleGridAdapter(@NonNull Context context, @NonNull List<Object> collections, int numCell) {
        super(collections);
        this.context = context;
        inflater = LayoutInflater.from(context);
        setCellNum(numCell);
    }

    /**
     * Each cell has offSet spacing on both sides plus one extra offSet for the grid edge, so (2 *
     * numCell + 1) offsets are subtracted before dividing. Example: a 1080px screen with
     * unit_margin 16px gives offSet 8, and with numCell 3 the width is (1080 - 7 * 8) / 3 = 1024 /
     * 3 = 341 by integer division. numCell must be positive, because zero throws
     * ArithmeticException here. A later call only affects rows bound after it.
     */
    public void setCellNum(int numCell) {
        DisplayMetrics metrics = Util.getDisplayMetrics(context);
        int screenWidth = metrics.widthPixels;
        // GridCellのスペーシング
        int offSet = context.getResources().getDimensionPixelSize(R.dimen.unit_margin) / 2;
        imageWidth = (screenWidth - (2 * numCell + 1) * offSet) / numCell;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Type 1 comes from getItemViewType for every element that is not a ProgressStub; any
        // other type gets the footer progress layout.
        if (viewType == 1) {
            CollectionSimpleGridView collectionSimpleGridView = (CollectionSimpleGridView) inflater.inflate(
                    R.layout.collection_simple_grid_view_layout,
                    parent,
                    false);
            return new CollectionItemSimpleGridViewHolder(collectionSimpleGridView);
        } else {
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            return new FooterProgressLayoutHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding. Grid rows read their element, which must be a
        // CoverImageData or the cast throws ClassCastException.
        if (holder instanceof CollectionItemSimpleGridViewHolder) {
            final CoverImageData data = (CoverImageData) objects.get(position);

            // The click lambda captures this row's data, so rebinding a recycled view replaces its
            // listener with one for the new element; onClickItemListener is read when the tap
            // happens, not at bind time.
            CollectionSimpleGridView collectionSimpleGridView = ((CollectionItemSimpleGridViewHolder) holder).collectionSimpleGridView;
            // precondition
            collectionSimpleGridView.setImageWidth(imageWidth);
            // onClickListener
            collectionSimpleGridView.setOnClickListener(v -> onClickItemListener.onClick(data));
            // build
            collectionSimpleGridView.build(data);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 marks a ProgressStub element (the loading footer); all other elements are grid
        // cells.
        Object object = objects.get(position);
        if (object instanceof ProgressStub) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Keeps the inflated grid view so onBindViewHolder can reach it without a lookup.
     */
    private static class CollectionItemSimpleGridViewHolder extends RecyclerView.ViewHolder {
        final CollectionSimpleGridView collectionSimpleGridView;

        private CollectionItemSimpleGridViewHolder(CollectionSimpleGridView v) {
            super(v);
            collectionSimpleGridView = v;
        }
    }

    /**
     * Receives the CoverImageData bound to the tapped cell.
     */
    public interface OnClickItemListener {
        void onClick(CoverImageData coverImageData);
    }


}
