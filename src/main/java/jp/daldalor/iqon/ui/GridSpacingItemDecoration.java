/*
 * Adds spacing around grid items, reduced by the card elevation, to every holder except
 * FooterProgressLayoutHolder rows.
 */
package jp.daldalor.iqon.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;
    private int cardElevation;

    public GridSpacingItemDecoration(int spacing, int cardElevation) {
        this.spacing = spacing;
        this.cardElevation = cardElevation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        if(viewHolder instanceof FooterProgressLayoutHolder == false) {
            // Each side gets half of the spacing minus both elevations. Spacing 16 and elevation 2
            // give 6px left and right, and 16 - 6 = 10px below.
            outRect.left = ((spacing) - (cardElevation * 2))/2;
            outRect.right = ((spacing) - (cardElevation * 2))/2;

            outRect.bottom = spacing - (cardElevation * 3);
        }
    }
}
