/*
 * Holds a header row's view; GridUseHeaderItemDecoration checks for this holder type and gives it
 * no spacing.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HeaderViewHolder extends RecyclerView.ViewHolder {


    public final View headerView;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        headerView = itemView;
    }
}
