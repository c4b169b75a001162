/*
 * Adapts a list of Item objects to a RecyclerView grid, with any ProgressStub entry in the list
 * shown as a footer progress row. getItemViewType picks type 2 for ProgressStub and 1 for
 * everything else, onCreateViewHolder inflates the matching layout, and onBindViewHolder fills
 * only the grid cells. setCellNum derives one shared image width from the screen width and the
 * column count, and each grid cell is given that width when it is bound.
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
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.ui.AskLikeItemGridCardView;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;

public class AskLikeItemAdapter extends RecyclerBaseAdapter {
    private Context         context;
    private LayoutInflater  inflater;
    /**
     * Pixel width applied to every grid cell image on bind; recomputed by setCellNum.
     */
    private int             imageWidth;

    public AskLikeItemAdapter(@NonNull Context context, @NonNull List<Object> objects, int cellNum) {
        super(objects);
        this.context    = context;
        this.inflater   = LayoutInflater.from(context);

        setCellNum(cellNum);
    }

    /**
     * cellNum must be positive, since 0 makes the division throw ArithmeticException. The adapter
     * is not notified here, so cells already bound keep the old width until they are bound again.
     */
    public void setCellNum(int cellNum) {
        DisplayMetrics dm   = Util.getDisplayMetrics(context);
        int displayWidth    = dm.widthPixels;
        int unitMargin      = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
        // Subtracts three margins per column plus one outer margin, then divides the rest across
        // the columns; e.g. width 1080, margin 8 and cellNum 2 give (1080 - 7 * 8) / 2 = 512.
        imageWidth          = (int) (displayWidth - ((cellNum * 3 + 1) * unitMargin)) / cellNum;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        // Type 1 is any entry that is not a ProgressStub; every other type gets the footer
        // progress layout.
        if (viewType == 1) {
            AskLikeItemGridCardView view = (AskLikeItemGridCardView) inflater.inflate(R.layout.ask_like_item_grid_card_view, parent, false);

            viewHolder = new AskLikeItemGridViewHolder(view);
        } else {
            FrameLayout view   = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            viewHolder         = new FooterProgressLayoutHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no data, so only grid holders are bound; the cast assumes every
        // entry that is not a ProgressStub is an Item.
        if (holder instanceof AskLikeItemGridViewHolder) {
            Item item = (Item) objects.get(position);

            final AskLikeItemGridCardView itemGridCardView = ((AskLikeItemGridViewHolder) holder).itemGridCardView;
            itemGridCardView.setImageWidth(imageWidth);
            itemGridCardView.build(item);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object       = objects.get(position);
        return object instanceof ProgressStub ? 2 : 1;
    }

    private static class AskLikeItemGridViewHolder extends RecyclerView.ViewHolder {
        private final AskLikeItemGridCardView itemGridCardView;

        private AskLikeItemGridViewHolder(AskLikeItemGridCardView itemView) {
            super(itemView);
            itemGridCardView = itemView;
        }
    }
}
