/*
 * Gives grid cells even horizontal gaps in a RecyclerView. Header and footer-progress holders get
 * no offsets. Other items get left and right insets split by column, minus the card elevation.
 * When a header is in use, adapter positions are shifted by one so that columns are counted from
 * the first real item.
 */
package jp.daldalor.iqon.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridUseHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;
    private int cardElevation;
    private boolean useHeader = false;

    public GridUseHeaderItemDecoration(int spanCount, int spacing, int cardElevation) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.cardElevation = cardElevation;
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    public void setUseHeader(boolean useHeader) {
        this.useHeader = useHeader;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position;

        RecyclerView.ViewHolder viewHolder = parent.getChildViewHolder(view);
        if (viewHolder instanceof FooterProgressLayoutHolder || viewHolder instanceof HeaderViewHolder) {
            // フッター・ヘッダーの場合は、スペースを取らない
            return;
        }

        position = parent.getChildAdapterPosition(view);
        if (this.useHeader) {
            // The header takes adapter position 0, so the first real item must count as column 0.
            position--;
        }

        int column = position % spanCount;

        // Example with spanCount 2, spacing 20 and cardElevation 0: column 0 gets left 20 and
        // right 10, and column 1 gets left 10 and right 20, so every gap between cells totals 20.
        outRect.left = spacing - (spacing * column) / spanCount - cardElevation;
        outRect.right = (column + 1) * spacing / spanCount - cardElevation;
        outRect.bottom = spacing - cardElevation * 3;
    }
}
