package jp.daldalor.iqon.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing for a one-column list of cards: the same gap between cards as at the list's sides, top
 * and bottom, less the card's elevation, which its shadow fills.
 */
public class EdgeToEdgeItemDecoration extends RecyclerView.ItemDecoration {
    private int margin;
    private int elevation;

    public EdgeToEdgeItemDecoration(int margin, int elevation) {
        this.margin = margin;
        this.elevation = elevation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Progress footers get no offsets.
        if (parent.getChildViewHolder(view) instanceof FooterProgressLayoutHolder) {
            return;
        }
        int spacing = margin - elevation;
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? spacing : 0;
        outRect.bottom = spacing;
    }
}
