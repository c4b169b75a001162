/*
 * Holds a ClippingCardView as a RecyclerView row and exposes it with its own type, so adapters can
 * call setClipping and build without a cast.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.RecyclerView;

public class ClippingCardViewHolder extends RecyclerView.ViewHolder {

    public final ClippingCardView clippingCardView;

    public ClippingCardViewHolder(ClippingCardView clippingCardView) {
        super(clippingCardView);
        this.clippingCardView = clippingCardView;
    }

}
