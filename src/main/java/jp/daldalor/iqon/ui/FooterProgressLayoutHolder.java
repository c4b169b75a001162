/*
 * Holds a FrameLayout row and keeps it reachable as footerProgressLayout;
 * GridSpacingItemDecoration adds no spacing to holders of this type.
 */
package jp.daldalor.iqon.ui;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

public class FooterProgressLayoutHolder extends RecyclerView.ViewHolder {
    final public FrameLayout footerProgressLayout;

    public FooterProgressLayoutHolder(FrameLayout view) {
        super(view);
        this.footerProgressLayout = view;
    }
}
