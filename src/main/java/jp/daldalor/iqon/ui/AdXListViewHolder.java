/*
 * Wraps an ad card as a RecyclerView row and keeps it typed, so adapters can call its setters and
 * build.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.RecyclerView;

public class AdXListViewHolder extends RecyclerView.ViewHolder {

    public final AdXListCardView adXListCardView;

    public AdXListViewHolder(AdXListCardView adxListCardView) {
        super(adxListCardView);
        this.adXListCardView = adxListCardView;
    }
}
