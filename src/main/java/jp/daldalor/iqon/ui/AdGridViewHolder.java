/*
 * A RecyclerView holder that exposes its AdGridCardView as a typed field for binding ad units.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.RecyclerView;

public class AdGridViewHolder extends RecyclerView.ViewHolder {
    public final AdGridCardView adGridCardView;

    public AdGridViewHolder(AdGridCardView view) {
        super(view);
        adGridCardView = view;
    }

}
