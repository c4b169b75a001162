/*
 * Wraps one AskListCardView as a RecyclerView row and keeps a typed reference for binding data.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.RecyclerView;

public class AskListCardViewHolder extends RecyclerView.ViewHolder {
    public final AskListCardView askListCardView;

    public AskListCardViewHolder(final AskListCardView itemView) {
        super(itemView);
        this.askListCardView = itemView;
    }
}
