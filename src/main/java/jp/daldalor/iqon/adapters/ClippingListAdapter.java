/*
 * Turns a mixed list of clippings, ad units, header markers and progress markers into RecyclerView
 * rows. getItemViewType maps each object's class to a type code (1 clipping, 2 progress, 3 header,
 * 11 ad), and onCreateViewHolder turns that code into a holder. onBindViewHolder then chooses its
 * work by holder class. A tap on a clipping logs an event with the row position, plus the
 * lowercase tab name once setHomeClippingListType has been called, and an ad row sends an
 * impression each time it is bound. setHeaderView must be called before a header row is created,
 * or that row falls back to a progress layout.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeClippingListType;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Clipping;
import jp.daldalor.iqon.ui.AdListCardView;
import jp.daldalor.iqon.ui.AdListViewHolder;
import jp.daldalor.iqon.ui.ClippingCardView;
import jp.daldalor.iqon.ui.ClippingCardViewHolder;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;
import jp.daldalor.iqon.ui.HeaderViewHolder;

/**
 * Clipping List Adapter
 */

public class ClippingListAdapter extends RecyclerBaseAdapter {

    /**
     * Built from the context and used only to supply the user id for clipping tap events.
     */
    private UserSession userSession;
    private HomeClippingListType homeClippingListType;
    private LayoutInflater inflater;
    private View headerView;
    private Context context;
    /**
     * Screen name placed inside the event path, giving "/tap/<where>/clipping/".
     */
    private String where;

    public ClippingListAdapter(@NonNull Context context, @NonNull List<Object> objects, @NonNull String where) {
        super(objects);
        this.context = context;
        this.where = where;
        inflater = LayoutInflater.from(context);
        userSession = new UserSession(context);
    }

    public void setHomeClippingListType(HomeClippingListType homeClippingListType) {
        this.homeClippingListType = homeClippingListType;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder;
        // Codes here must match getItemViewType; type 2 and any code not matched below get the
        // progress footer.
        if (type == 1) {
            ClippingCardView clippingCardView = (ClippingCardView) inflater.inflate(R.layout.clipping_card_view, parent, false);
            holder = new ClippingCardViewHolder(clippingCardView);
        } else if (type == 3 && headerView != null) {
            holder = new HeaderViewHolder(headerView);
        }  else if (type == 11) {
            AdListCardView adListCardView = (AdListCardView) inflater.inflate(R.layout.ad_list_card_view, parent, false);
            holder = new AdListViewHolder(adListCardView);
        } else {
            FrameLayout progressLayout = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            holder = new FooterProgressLayoutHolder(progressLayout);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (vh instanceof ClippingCardViewHolder) {
            // Any object that is not a stub or a Unit gets type 1 and lands here, so it must be a
            // Clipping or this cast throws ClassCastException.
            final Clipping clipping = (Clipping) objects.get(position);
            final ClippingCardViewHolder holder = ((ClippingCardViewHolder) vh);

            final ClippingCardView clippingCardView = holder.clippingCardView;
            clippingCardView.setClipping(clipping);
            clippingCardView.setOnClickClippingListener(() -> {
                HashMap<String, String> params = new HashMap<>();
                // The position is read when the tap happens, not at bind time, so later changes
                // are reflected: a row bound at 5 with two rows inserted above it logs "7".
                params.put("position", String.valueOf(holder.getAdapterPosition()));
                if (homeClippingListType != null) {
                    String type = homeClippingListType.toString().toLowerCase();
                    params.put("tab", type);
                }
                Logger.publishEvent("/tap/" + where + "/clipping/", userSession.getUserId(), params);
            });
            clippingCardView.build();
        } else if (vh instanceof AdListViewHolder) {
            // An AdStub also gets type 11 but is not a Unit, so its ad card is inflated and left
            // unbuilt, and no impression is sent.
            if (objects.get(position) instanceof Unit) {
                Unit adUnit = (Unit) objects.get(position);
                if (adUnit != null) {
                    AdListViewHolder holder = ((AdListViewHolder) vh);
                    AdListCardView adListCardView = holder.adListCardView;
                    adListCardView.setAdUnit(adUnit);
                    adListCardView.build();
                    // impressionを送る
                    adUnit.sendImpression(context);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The final branch treats every unrecognised object as a clipping row.
        Object o = objects.get(position);
        if (o instanceof ProgressStub) {
            return 2;
        } else if (o instanceof AdStub || o instanceof Unit) {
            return 11;
        } else if (o instanceof HeaderStub) {
            return 3;
        } else {
            return 1;
        }
    }
}
