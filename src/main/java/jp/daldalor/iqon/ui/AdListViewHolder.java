/*
 * A RecyclerView holder that exposes its AdListCardView as a typed field for binding ad units.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.RecyclerView;

public class AdListViewHolder extends RecyclerView.ViewHolder {
    public final AdListCardView adListCardView;

    public AdListViewHolder(AdListCardView view) {
        super(view);
        adListCardView = view;
    }

}
