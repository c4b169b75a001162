/*
 * Lays out collections in a grid, with header, footer, progress and "create collection" rows held
 * in the same object list. setCellNum derives the cover image width from the screen width. Each
 * time a collection is bound, its card is measured and the height is stored in cardHeight, which
 * the create row then uses as its minimum height so it lines up with its neighbours.
 * removeCollection strips every collection that has a given id and reports whether only
 * non-collection rows remain. A header or footer view must be set before its row is created, or
 * that row becomes a progress layout.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.data.CreateCollectionStub;
import jp.daldalor.iqon.data.FooterStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.collection.CollectionResponse;
import jp.daldalor.iqon.ui.CollectionGridCardView;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;
import jp.daldalor.iqon.ui.FooterViewHolder;
import jp.daldalor.iqon.ui.HeaderViewHolder;

/**
 * Collection Grid Adapter
 */
public class CollectionGridAdapter extends RecyclerBaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private int imageWidth;
    /**
     * Height of the most recently measured collection card less twice the margin. It stays 0 until
     * a collection row has been bound, so a create row bound before any collection gets no minimum
     * height.
     */
    private int cardHeight;
    /**
     * Read at bind time, so hideUserInfo affects only cards bound after the call.
     */
    private boolean isShowUserInfo = true;
    private View headerView;
    private View footerView;
    private String where;
    private OnClickCreateNewCollection onClickCreateNewCollectionListener;

    /**
     * Type code for the create-collection row, kept apart from codes 1 to 4 used by the other
     * rows.
     */
    private static final int VIEW_CREATE_COLLECTION = 21;

    public CollectionGridAdapter(@NonNull Context context, @NonNull List<Object> objects, int cellNum, @NonNull String where) {
        super(objects);
        this.context = context;
        this.where = where;
        inflater = LayoutInflater.from(context);
        setCellNum(cellNum);

    }

    /**
     * Splits the screen width into cellNum columns, reserving three unit margins per cell plus one
     * more. For example, 1080 px with an 8 px margin and 2 cells gives (1080 − 8×7)/2 = 512. A
     * cellNum of 0 throws ArithmeticException, and rows already bound keep the old width until
     * they are bound again.
     */
    public void setCellNum(int cellNum) {
        DisplayMetrics metrics = Util.getDisplayMetrics(context);
        int height = metrics.widthPixels ;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
        imageWidth = (height - margin * (cellNum*3+1))/ cellNum;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    public void hideUserInfo() {
        isShowUserInfo = false;
    }

    /**
     * Walks a snapshot backwards so that remove(i) only shifts rows already visited, keeping the
     * remaining snapshot indices equal to live positions. Every collection with a matching id is
     * removed, duplicates included. Returns true when all remaining rows are non-collection rows,
     * for example just a header and a progress row.
     */
    public boolean removeCollection(@NonNull String targetCollectionId) {
        int allCollectionCount = 0;
        List<Object> obs = new ArrayList<>(getObjects());
        int obsSize = obs.size();
        for (int i = obsSize - 1; i >= 0; i--) {
            Object o = obs.get(i);
            if (o instanceof CollectionResponse.Collection) {
                CollectionResponse.Collection c = (CollectionResponse.Collection) o;
                String collectionId = c.collectionId;
                // Each collection must carry a non-null id, because equals is called on it
                // directly.
                if (collectionId.equals(targetCollectionId)) {
                    remove(i);
                }
            } else {
                // Counts the rows that are not collections; once removals are done, this count is
                // compared with the item count.
                allCollectionCount++;
            }
        }
        return getItemCount() == allCollectionCount;
    }

    public void setOnClickCreateNewCollectionListener(OnClickCreateNewCollection onClickCreateNewCollectionListener) {
        this.onClickCreateNewCollectionListener = onClickCreateNewCollectionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        if (type == 1) {
            CollectionGridCardView collectionGridCardView = (CollectionGridCardView) inflater.inflate(R.layout.collection_grid_card_view, parent, false);
            holder = new CollectionGridViewHolder(collectionGridCardView);
        } else if (type == VIEW_CREATE_COLLECTION) {
            FrameLayout collectionCreateCardView = (FrameLayout) inflater.inflate(R.layout.user_detail_collection_create_layout, parent, false);
            holder = new CollectionCreateViewHolder(collectionCreateCardView);
        } else if (type == 3 && headerView != null) {
            holder = new HeaderViewHolder(headerView);
        } else if (type == 4 && footerView != null) {
            holder = new FooterViewHolder(footerView);
        } else {
            FrameLayout progressLayout = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            holder = new FooterProgressLayoutHolder(progressLayout);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof CollectionGridViewHolder) {
            CollectionResponse.Collection collection = (CollectionResponse.Collection) objects.get(position);
            final CollectionGridCardView collectionGridCardView = ((CollectionGridViewHolder) vh).collectionGridCardView;
            collectionGridCardView.setCoverImageWidth(imageWidth);
            collectionGridCardView.setWhere(where);
            collectionGridCardView.setShowUserInfo(isShowUserInfo);
            collectionGridCardView.build(collection);

            // 4 dp converted to pixels. At density 2.0 that is 8 px, so a card measuring 300 px
            // gives a cardHeight of 300 − 16 = 284.
            int margin = (int) (4 * Util.getDisplayMetrics(context).density);
            // UNSPECIFIED specs let the freshly built card report its natural size rather than one
            // limited by a parent.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            collectionGridCardView.measure(widthSpec, heightSpec);
            cardHeight = collectionGridCardView.getMeasuredHeight() - (margin * 2);
        } else if (vh instanceof CollectionCreateViewHolder) {
            FrameLayout collectionCreateCardView = ((CollectionCreateViewHolder) vh).collectionCreateCardView;
            RelativeLayout inner = (RelativeLayout) collectionCreateCardView.findViewById(R.id.user_detail_collection_create_inner_layout);
            // Uses whichever collection card was measured last, so the result depends on the order
            // in which rows are bound.
            inner.setMinimumHeight(cardHeight);
            // The listener is checked for null when the click happens, so a listener set after
            // binding still receives taps.
            collectionCreateCardView.setOnClickListener(v -> {
                if (onClickCreateNewCollectionListener != null) {
                    onClickCreateNewCollectionListener.onClickCreateNewCollection();
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Anything that is not a stub falls to type 1, and onBindViewHolder casts it to a
        // collection.
        Object o = objects.get(position);
        if (o instanceof ProgressStub) {
            return 2;
        } else if (o instanceof CreateCollectionStub) {
            return VIEW_CREATE_COLLECTION;
        } else if (o instanceof FooterStub) {
            return 4;
        } else if (o instanceof HeaderStub) {
            return 3;
        } else {
            return 1;
        }
    }

    private static class CollectionGridViewHolder extends RecyclerView.ViewHolder {
        final CollectionGridCardView collectionGridCardView;

        private CollectionGridViewHolder(CollectionGridCardView v) {
            super(v);
            collectionGridCardView = v;
        }
    }

    private static class CollectionCreateViewHolder extends RecyclerView.ViewHolder {
        final FrameLayout collectionCreateCardView;

        private CollectionCreateViewHolder(FrameLayout v) {
            super(v);
            collectionCreateCardView = v;
        }
    }

    /**
     * Click Create New Collection Listener
     */
    public interface OnClickCreateNewCollection {
        void onClickCreateNewCollection();
    }
}
