/*
 * Shows collection items in a grid, together with ad units and header, footer and progress rows.
 * Type codes from getItemViewType (1 item, 2 progress, 3 header, 4 footer, 11 ad) select the
 * holder. Binding pushes the computed image width, the screen name and the grid mode into each
 * item card. Only NORMAL mode hands cards the user session. getDeleteItemIds gathers the ids of
 * items flagged for removal into one comma-joined string. Ad rows use the same image width and
 * send an impression on every bind.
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

import java.util.ArrayList;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.FooterStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.CollectionItem;
import jp.daldalor.iqon.ui.AdGridCardView;
import jp.daldalor.iqon.ui.AdGridViewHolder;
import jp.daldalor.iqon.ui.CollectionItemGridCardView;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;
import jp.daldalor.iqon.ui.FooterViewHolder;
import jp.daldalor.iqon.ui.HeaderViewHolder;

/**
 * Collection Item Grid Adapter
 */

public class CollectionItemGridAdapter extends RecyclerBaseAdapter {

    /**
     * Fixed at construction for the adapter's lifetime; NORMAL is the only mode in which cards
     * receive the user session.
     */
    public enum GridType { NORMAL, DELETE }

    private LayoutInflater inflater;
    private Context context;
    private int imageWidth;
    private GridType gridType;
    private View headerView;
    private View footerView;
    private String where;
    private UserSession userSession;

    public CollectionItemGridAdapter(@NonNull Context context,
                                     @NonNull List<Object> objects,
                                     int cellNum,
                                     @NonNull String where,
                                     @NonNull GridType gridType) {
        super(objects);
        this.context = context;
        this.where = where;
        this.gridType = gridType;
        inflater = LayoutInflater.from(context);
        userSession = new UserSession(context);
        setCellNum(cellNum);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
    }

    /**
     * Uses the same formula as the other grid. For example, 1080 px with an 8 px margin and 3
     * cells gives (1080 − 80)/3 = 333 after integer division. A cellNum of 0 throws.
     */
    public void setCellNum(int cellNum) {
        DisplayMetrics metrics = Util.getDisplayMetrics(context);
        int height = metrics.widthPixels ;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
        imageWidth = (height - margin * (cellNum*3+1))/ cellNum;
    }

    /**
     * Ids keep list order and rows other than CollectionItem are skipped. Nothing is removed from
     * the list; the flags are only read.
     */
    public String getDeleteItemIds() {
        List<Object> obs = getObjects();
        List<String> itemIds = new ArrayList<>();
        for (Object o : obs) {
            if (o instanceof CollectionItem) {
                CollectionItem item = (CollectionItem) o;
                if (item.isDeleteFromCollection) {
                    itemIds.add(item.getItemId());
                }
            }
        }
        return Util.joinString(itemIds, ",");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        if (type == 1) {
            CollectionItemGridCardView itemGridCardView = (CollectionItemGridCardView) inflater.inflate(R.layout.collection_item_grid_card_view, parent, false);
            holder = new ItemGridViewHolder(itemGridCardView);
        } else if (type == 3 && headerView != null) {
            holder = new HeaderViewHolder(headerView);
        } else if (type == 4 && footerView != null) {
            holder = new FooterViewHolder(footerView);
        } else if(type == 11) {
            AdGridCardView adGridCardView = (AdGridCardView) inflater.inflate(R.layout.ad_grid_card_view, parent, false);
            holder = new AdGridViewHolder(adGridCardView);
        } else {
            FrameLayout progressLayout = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            holder = new FooterProgressLayoutHolder(progressLayout);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof ItemGridViewHolder) {
            final CollectionItem item = (CollectionItem) objects.get(position);
            final CollectionItemGridCardView itemGridCardView = ((ItemGridViewHolder) vh).itemGridCardView;
            itemGridCardView.setImageWidth(imageWidth);
            itemGridCardView.setWhere(where);
            itemGridCardView.setGridType(gridType);
            if (gridType == GridType.NORMAL) {
                itemGridCardView.setUserSession(userSession);
            }

            itemGridCardView.setItem(item);
            // The click listener installed here does nothing when a card is tapped.
            itemGridCardView.setOnClickItemListener(() -> {
            });

            itemGridCardView.build();

        } else if (vh instanceof AdGridViewHolder) {
            // An AdStub also maps to 11, but it is not a Unit, so its ad card stays unbuilt and no
            // impression is sent.
            if (objects.get(position) instanceof Unit) {
                Unit adUnit = (Unit) objects.get(position);
                if (adUnit != null) {
                    AdGridViewHolder holder = ((AdGridViewHolder) vh);
                    AdGridCardView adGridCardView = holder.adGridCardView;
                    adGridCardView.setImageWidth(imageWidth);
                    adGridCardView.setAdUnit(adUnit);
                    adGridCardView.build();
                    // impressionを送る
                    adUnit.sendImpression(context);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every unrecognised object becomes type 1 and must be a CollectionItem for the cast in
        // onBindViewHolder.
        Object o = objects.get(position);
        if (o instanceof ProgressStub) {
            return 2;
        } else if (o instanceof AdStub || o instanceof Unit) {
            return 11;
        } else if (o instanceof FooterStub) {
            return 4;
        } else if (o instanceof HeaderStub) {
            return 3;
        } else {
            return 1;
        }
    }

    public static class ItemGridViewHolder extends RecyclerView.ViewHolder {
        public final CollectionItemGridCardView itemGridCardView;

        public ItemGridViewHolder(CollectionItemGridCardView v) {
            super(v);
            itemGridCardView = v;
        }
    }
}
