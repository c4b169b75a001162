/*
 * Builds a grid layout manager in which each item takes one span, except certain adapter view
 * types that stretch across the whole row.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

import jp.daldalor.iqon.adapters.RecyclerBaseAdapter;

public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount, RecyclerBaseAdapter adapter) {
        super(context, spanCount);

        final int spanCountFinal = spanCount;
        final RecyclerBaseAdapter adapterFinal = adapter;

        GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // With no adapter, or an empty one, every position takes a single span and
                // getItemViewType is never consulted. Otherwise, with spanCount 2 for example, a
                // type-3 item returns 2 and fills its own row.
                if(adapterFinal == null || adapterFinal.getItemCount() == 0) {
                    return 1;
                }
                else {
                    // view types 2, 3 and 4 span the full row
                    return (adapterFinal.getItemViewType(position) == 2 ||
                            adapterFinal.getItemViewType(position) == 3 ||
                            adapterFinal.getItemViewType(position) == 4)
                            ? spanCountFinal : 1;
                }
            }
        };

        // Span indexes are cached, so the lookup does not have to be rerun for every earlier
        // position on each layout pass.
        spanSizeLookup.setSpanIndexCacheEnabled(true);
        setSpanSizeLookup(spanSizeLookup);
    }
}
