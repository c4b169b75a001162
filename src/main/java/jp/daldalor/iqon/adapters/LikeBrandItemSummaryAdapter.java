/*
 * Shows LikeBrandItemSummary objects as cards in a RecyclerView, using the list held by
 * RecyclerBaseAdapter. Every position reports VIEW_ITEM, so onCreateViewHolder always inflates a
 * LikeBrandItemSummaryCardView, gives it the createDate passed at construction and wraps it in a
 * holder. onBindViewHolder then casts the element at that position to LikeBrandItemSummary and
 * passes it to the card's build method.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.models.LikeBrandItemSummary;
import jp.daldalor.iqon.ui.LikeBrandItemSummaryCardView;

public class LikeBrandItemSummaryAdapter extends RecyclerBaseAdapter {
    private LayoutInflater inflater;
    /**
     * Fixed for the adapter's lifetime; it is applied once to each card when the card is created,
     * not on each bind.
     */
    private String createDate;

    public LikeBrandItemSummaryAdapter(@NonNull Context context, @NonNull List<Object> items, @NonNull String createDate) {
        super(items);
        this.inflater = LayoutInflater.from(context);
        this.createDate = createDate;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        LikeBrandItemSummaryCardView view = (LikeBrandItemSummaryCardView)
                inflater.inflate(R.layout.like_brand_item_summary_card_view, parent, false);
        view.setCreateDate(createDate);
        viewHolder = new LikeBrandItemSummaryCardViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof LikeBrandItemSummaryCardViewHolder) {
            // Assumes every element of the list is a LikeBrandItemSummary; a ProgressStub or any
            // other object here would fail the cast.
            LikeBrandItemSummary likeBrandItemSummary = (LikeBrandItemSummary) objects.get(position);
            LikeBrandItemSummaryCardView recordLikeBrandItemSummaryCardView = ((LikeBrandItemSummaryCardViewHolder) viewHolder).likeBrandItemSummaryCardView;
            recordLikeBrandItemSummaryCardView.build(likeBrandItemSummary);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_ITEM;
    }

    private static class LikeBrandItemSummaryCardViewHolder extends RecyclerView.ViewHolder {
        private final LikeBrandItemSummaryCardView likeBrandItemSummaryCardView;

        private LikeBrandItemSummaryCardViewHolder(LikeBrandItemSummaryCardView itemView) {
            super(itemView);
            this.likeBrandItemSummaryCardView = itemView;
        }
    }
}
