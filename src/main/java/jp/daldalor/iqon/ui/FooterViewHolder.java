/*
 * Minimal RecyclerView holder that keeps the row's view in footerView for the adapter to use.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    final public View footerView;

    public FooterViewHolder(View view) {
        super(view);
        this.footerView = view;
    }
}
