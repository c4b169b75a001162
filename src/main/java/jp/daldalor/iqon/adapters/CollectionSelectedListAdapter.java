/*
 * Shows a plain list of collections with an optional progress row; getItemViewType gives 2 for a
 * ProgressStub and 1 for anything else. Type 1 gets a simple cell, bound by passing it the
 * collection, while every other code gets the footer progress layout, which onBindViewHolder
 * leaves untouched.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.ui.CollectionSimpleCellView;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;

/**
 * CollectionSelectedListAdapter
 */

public class CollectionSelectedListAdapter extends RecyclerBaseAdapter {
    private LayoutInflater inflater;

    public CollectionSelectedListAdapter(@NonNull Context context, @NonNull List<Object> objects) {
        super(objects);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        // Code 2 and any unexpected code fall to the progress layout below.
        if (type == 1) {
            CollectionSimpleCellView cellView = (CollectionSimpleCellView) inflater.inflate(R.layout.collection_simple_cell_view, parent, false);
            holder = new CollectionSimpleCellViewHolder(cellView);
        } else {
            FrameLayout progressLayout = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            holder = new FooterProgressLayoutHolder(progressLayout);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof CollectionSimpleCellViewHolder) {
            // Any object that is not a ProgressStub reaches this cast, so it must be a collection.
            CollectionResponse.Collection collection = (CollectionResponse.Collection) objects.get(position);
            CollectionSimpleCellView cellView = ((CollectionSimpleCellViewHolder) vh).collectionSimpleCellView;
            cellView.build(collection);
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object o = objects.get(position);
        // Only a ProgressStub is recognised; there are no header or footer types in this list.
        if (o instanceof ProgressStub) {
            return 2;
        } else {
            return 1;
        }
    }

    private static class CollectionSimpleCellViewHolder extends RecyclerView.ViewHolder {
        private final CollectionSimpleCellView collectionSimpleCellView;

        private CollectionSimpleCellViewHolder(CollectionSimpleCellView v) {
            super(v);
            collectionSimpleCellView = v;
        }
    }
}
