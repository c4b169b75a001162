/*
 * Shows sets as square image cells in a RecyclerView grid with a loading footer, and reports a
 * tapped set to an optional listener. getItemViewType gives ProgressStub items the footer code 2
 * and every other item code 1, which is bound as a Set. setCellNum computes the square's side from
 * the screen width. Holders apply that size once when they are created, so a later change reaches
 * only holders created afterwards.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;

public class SetSimpleGridAdapter extends RecyclerBaseAdapter {

    public interface OnClickSetListener {
        void onClick(Set set);
    }

    private Context context;
    private OnClickSetListener onClickSetListener;
    private int imageSize;
    private LayoutInflater inflater;

    public SetSimpleGridAdapter(@NonNull Context context, @NonNull List<Object> items, int cellNum) {
        super(items);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.setCellNum(cellNum);
    }

    public void setCellNum(int cellNum) {
        DisplayMetrics displayMetrics = Util.getDisplayMetrics(context);
        int displayWidth = displayMetrics.widthPixels;
        // The gap is 16dp in pixels. For example, width 1080 at density 3 gives a gap of 48, and 3
        // cells give (1080 - 4*48)/3 = 296.
        int spaceSize = (int) (16.0f * displayMetrics.density);
        this.imageSize = (displayWidth - (cellNum + 1) * spaceSize) / cellNum;
    }

    public void setOnClickSetListener(OnClickSetListener onClickSetListener) {
        this.onClickSetListener = onClickSetListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.edit_set_cell, parent, false);
            viewHolder = new EditSetCellViewHolder(view, imageSize);
        } else {
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            viewHolder = new FooterProgressLayoutHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof EditSetCellViewHolder) {
            final Set set = (Set) objects.get(position);
            EditSetCellViewHolder viewHolder = (EditSetCellViewHolder) holder;
            // The image URL is derived from the set id with the "_m.jpg" suffix.
            ImageViewUpdater.updateImageView(context, viewHolder.setImage, Util.getSetsImageUrl(set.getSetId(), "_m.jpg"));
            // The listener is attached again on every bind so a recycled cell reports the set it
            // now shows.
            viewHolder.editSetCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps are ignored until a listener is set.
                    if (onClickSetListener != null) {
                        onClickSetListener.onClick(set);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = objects.get(position);
        return (object instanceof ProgressStub) ? 2 : 1;
    }

    private static class EditSetCellViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout editSetCell;
        public final AppCompatImageView setImage;

        public EditSetCellViewHolder(FrameLayout view, int imageSize) {
            super(view);
            this.editSetCell = view;
            this.setImage = (AppCompatImageView) view.findViewById(R.id.set_image);

            // The image's existing layout params are changed in place to a square, before the cell
            // is attached to the list.
            ViewGroup.LayoutParams imageLp = setImage.getLayoutParams();
            imageLp.width = imageSize;
            imageLp.height = imageSize;
        }
    }
}
