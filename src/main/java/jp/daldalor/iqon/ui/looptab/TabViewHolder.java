/*
 * Holds the views of one tab row, looked up once from the inflated tab layout, so TabAdapter can
 * set the width, title text, colors and bar visibility on each bind without searching again.
 */
package jp.daldalor.iqon.ui.looptab;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.daldalor.iqon.R;

public class TabViewHolder extends RecyclerView.ViewHolder {
    public View itemView;
    public RelativeLayout tabContainer;
    public TextView tv;
    public View indicator;

    public TabViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        tabContainer = (RelativeLayout) this.itemView.findViewById(R.id.tab_container);
        tv = (TextView) this.itemView.findViewById(R.id.tab_title);
        indicator = itemView.findViewById(R.id.bar);
    }
}
