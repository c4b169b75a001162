/*
 * Lists stores in a RecyclerView, with a progress footer for paged loading. getItemViewType maps
 * ProgressStub entries, which RecyclerBaseAdapter.addProgressBarArea appends, to VIEW_PROG and
 * every other element to VIEW_ITEM. onCreateViewHolder inflates either the store cell or
 * footer_progress_layout to match. onBindViewHolder fills only store cells, reading each element
 * as StoreData.StoreList, and a tap on a cell opens StoreDetailActivity for that store.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.StoreDetailActivity;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.models.StoreData;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;

public class LikeStoreListAdapter extends RecyclerBaseAdapter {
    /**
     * Kept so the click handlers can start StoreDetailActivity.
     */
    private Context context;
    private LayoutInflater inflater;

    public LikeStoreListAdapter(@NonNull Context context, @NonNull List<Object> items) {
        super(items);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if (viewType == VIEW_ITEM) {
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.brand_shop_list_cell, parent, false);
            viewHolder = new LikeStoreListViewHolder(view);
        } else {
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            viewHolder = new FooterProgressLayoutHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Footer holders need no binding, because the stub carries no data.
        if (viewHolder instanceof LikeStoreListViewHolder) {
            LikeStoreListViewHolder holder = (LikeStoreListViewHolder) viewHolder;
            final StoreData.StoreList store = (StoreData.StoreList) objects.get(position);
            // The shop_city view receives the store's brandName, and shop_name receives its
            // shopName.
            holder.shopCity.setText(store.brandName);
            holder.shopName.setText(store.shopName);
            holder.storeListCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The storeId is passed under the extra key "ID". The store is captured as a
                    // final on each bind, so each cell opens the store it currently shows.
                    Intent intent = new Intent(context, StoreDetailActivity.class);
                    intent.putExtra("ID", store.storeId);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = objects.get(position);
        if (object instanceof ProgressStub) {
            return VIEW_PROG;
        }

        return VIEW_ITEM;
    }

    private static class LikeStoreListViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout storeListCell;
        public final TextView shopCity;
        public final TextView shopName;

        public LikeStoreListViewHolder(FrameLayout view) {
            super(view);
            this.storeListCell = view;
            this.shopCity = (TextView) storeListCell.findViewById(R.id.shop_city);
            this.shopName = (TextView) storeListCell.findViewById(R.id.shop_name);
        }
    }
}
