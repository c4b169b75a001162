/*
 * Lists collections as cells tied to one item id, with a HeaderStub row rendered as a "create
 * collection" cell. getItemViewType returns 3 for the stub and 1 for everything else. The item id
 * and the source string are set once, when a cell view is created. Binding passes the premium flag
 * to the create cell and the matching collection to each ordinary cell.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.ui.CollectionCellView;
import jp.daldalor.iqon.ui.CollectionCreateCellView;

/**
 * Collection Select Adapter
 */

public class CollectionSelectAdapter extends RecyclerBaseAdapter {
    private LayoutInflater inflater;
    private String itemId;
    /**
     * Reaches only the create cell, and only at bind time.
     */
    private boolean isPremium;
    /**
     * Handed to both kinds of cell when their views are created.
     */
    private String from;

    public CollectionSelectAdapter(@NonNull List<Object> objects,
                                   @NonNull Context context,
                                   @NonNull String itemId,
                                   boolean isPremium,
                                   @NonNull String from) {
        super(objects);
        inflater = LayoutInflater.from(context);
        this.itemId = itemId;
        this.isPremium = isPremium;
        this.from = from;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        // Only code 3 yields the create cell; 1 and any other code build an ordinary collection
        // cell.
        if (type == 3) {
            CollectionCreateCellView createCellView = (CollectionCreateCellView) inflater.inflate(R.layout.collection_create_cell_view, parent, false);
            createCellView.setFrom(from);
            holder = new CollectionCreateCellViewHolder(createCellView);
        } else {
            CollectionCellView collectionCellView = (CollectionCellView) inflater.inflate(R.layout.collection_cell_view, parent, false);
            // Set on creation, not on bind; because the value is the same for every row, a
            // recycled cell stays correct.
            collectionCellView.setItemId(itemId);
            collectionCellView.setFrom(from);
            holder = new CollectionCellViewHolder(collectionCellView);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof CollectionCreateCellViewHolder) {
            CollectionCreateCellView collectionCreateCellView = ((CollectionCreateCellViewHolder) vh).collectionCreateCellView;
            collectionCreateCellView.build(isPremium);

        } else if (vh instanceof CollectionCellViewHolder) {
            // Every object other than the HeaderStub is cast here, so the list must otherwise hold
            // only collections.
            CollectionResponse.Collection collection = (CollectionResponse.Collection) objects.get(position);
            CollectionCellView collectionCellView = ((CollectionCellViewHolder) vh).collectionCellView;
            collectionCellView.setCollection(collection);
            collectionCellView.build();

        }
    }

    @Override
    public int getItemViewType(int position) {
        Object o = objects.get(position);
        if (o instanceof HeaderStub) {
            return 3;
        } else {
            return 1;
        }
    }

    private static class CollectionCreateCellViewHolder extends RecyclerView.ViewHolder {
        private final CollectionCreateCellView collectionCreateCellView;

        private CollectionCreateCellViewHolder(CollectionCreateCellView v) {
            super(v);
            collectionCreateCellView = v;
        }
    }

    private static class CollectionCellViewHolder extends RecyclerView.ViewHolder {
        private final CollectionCellView collectionCellView;

        private CollectionCellViewHolder(CollectionCellView v) {
            super(v);
            collectionCellView = v;
        }
    }
}
