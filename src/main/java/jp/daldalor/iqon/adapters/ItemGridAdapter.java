/*
 * Adapts a grid of Item entries, with optional header and footer views, ad slots and a progress
 * footer, to a RecyclerView. setCellNum turns the column count into a per-cell image width from
 * the screen width and a unit margin. onBindViewHolder passes that width to both item cards and ad
 * cards so they come out the same size. getItemViewType classifies each element and
 * onCreateViewHolder builds the matching holder; header, footer and progress holders are never
 * bound. Tap logging depends on which of the three list-type fields are set: each non-null one
 * publishes its own event.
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

import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.data.FooterStub;
import jp.daldalor.iqon.data.HeaderStub;
import jp.daldalor.iqon.data.ProgressStub;
import jp.daldalor.iqon.enums.HomeForYouListType;
import jp.daldalor.iqon.enums.HomeItemListType;
import jp.daldalor.iqon.enums.HomeLikeBrandListType;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.ui.AdGridCardView;
import jp.daldalor.iqon.ui.AdGridViewHolder;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;
import jp.daldalor.iqon.ui.FooterViewHolder;
import jp.daldalor.iqon.ui.HeaderViewHolder;
import jp.daldalor.iqon.ui.ItemGridCardView;

public class ItemGridAdapter extends RecyclerBaseAdapter {

    public static class ItemGridViewHolder extends RecyclerView.ViewHolder {
        public final ItemGridCardView itemGridCardView;

        public ItemGridViewHolder(ItemGridCardView itemGridCardView) {
            super(itemGridCardView);
            this.itemGridCardView = itemGridCardView;
        }
    }

    /**
     * Assigned in the constructor before setCellNum runs, which needs it for display metrics and
     * resources.
     */
    private Context context;
    private LayoutInflater inflater;
    private UserSession userSession;
    private HomeItemListType homeItemListType;
    private HomeForYouListType homeForYouListType;
    private HomeLikeBrandListType homeLikeBrandListType;
    /**
     * Passed unchanged to every item card.
     */
    private String where;
    /**
     * Derived in setCellNum and read at bind time, so a new column count only shows in cells bound
     * after the change.
     */
    private int imageWidth;
    /**
     * When true, each item card also receives the item's rank.
     */
    private boolean isRankingList = false;
    private View headerView;
    private View footerView;

    public ItemGridAdapter(@NonNull Context context, @NonNull List<Object> objects, int cellNum, @NonNull String where) {
        super(objects);
        this.context = context;
        this.where = where;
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

    public void setCellNum(int cellNum) {
        // Relies on context already being assigned; the constructor sets it before calling this,
        // and reversing that order would fail here.
        DisplayMetrics metrics = Util.getDisplayMetrics(context);
        final int width = metrics.widthPixels;
        final int margin = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
        // Subtracts one outer margin plus three margins per column from the screen width, then
        // divides by the column count, truncating. For example, a width of 1080, a margin of 8 and
        // 2 columns give (1080 - (8 + 48)) / 2 = 512. A column count of 0 throws
        // ArithmeticException.
        this.imageWidth = (width - (margin + margin * cellNum * 3)) / cellNum;
    }

    public void setRankingList(boolean isRankingList) {
        this.isRankingList = isRankingList;
    }

    public void setHomeItemListType(HomeItemListType homeItemListType) {
        this.homeItemListType = homeItemListType;
    }

    public void setHomeForYouListType(HomeForYouListType homeForYouListType) {
        this.homeForYouListType = homeForYouListType;
    }

    public void setHomeLikeBrandListType(HomeLikeBrandListType homeLikeBrandListType) {
        this.homeLikeBrandListType = homeLikeBrandListType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 1) {
            ItemGridCardView view = (ItemGridCardView) inflater.inflate(R.layout.item_grid_card_view, parent, false);
            viewHolder = new ItemGridViewHolder(view);
        } else if (viewType == 3 && headerView != null) {
            viewHolder = new HeaderViewHolder(headerView);
        } else if (viewType == 4 && footerView != null) {
            viewHolder = new FooterViewHolder(footerView);
        } else if (viewType == 11) {
            AdGridCardView view = (AdGridCardView) inflater.inflate(R.layout.ad_grid_card_view, parent, false);
            viewHolder = new AdGridViewHolder(view);
        } else {
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            viewHolder = new FooterProgressLayoutHolder(layout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemGridViewHolder) {
            // Type 1 is the fallback for unmatched classes, so any element other than the stubs
            // and Unit must be an Item.
            Item item = (Item) objects.get(position);

            ItemGridCardView itemGridCardView = ((ItemGridViewHolder) holder).itemGridCardView;
            itemGridCardView.setImageWidth(imageWidth);
            itemGridCardView.setWhere(where);
            itemGridCardView.setUserSession(userSession);
            itemGridCardView.setItem(item);

            // Only ranking lists show a rank; other lists never call setRanking.
            if (isRankingList) {
                itemGridCardView.setRanking(item.getRank());
            }

            itemGridCardView.setOnClickItemListener(new ItemGridCardView.OnClickItemListener() {
                @Override
                public void onClick() {
                    // The three checks are independent, not else-if, so setting more than one list
                    // type sends one event per set type for a single tap.
                    if (homeItemListType != null) {
                        HashMap<String, String> extras = new HashMap<>();
                        // The position is read at tap time, so it follows changes to the list
                        // since binding.
                        extras.put("position", String.valueOf(holder.getAdapterPosition()));
                        extras.put("tab", homeItemListType.toString().toLowerCase());
                        Logger.publishEvent("/tap/home/item/",
                                userSession.getUserId(),
                                extras);
                    }
                    if (homeForYouListType != null) {
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("position", String.valueOf(holder.getAdapterPosition()));
                        extras.put("tab", homeForYouListType.toString().toLowerCase());
                        Logger.publishEvent("/tap/home/for_you/",
                                userSession.getUserId(),
                                extras);
                    }
                    if (homeLikeBrandListType != null) {
                        HashMap<String, String> extras = new HashMap<>();
                        extras.put("position", String.valueOf(holder.getAdapterPosition()));
                        extras.put("tab", homeLikeBrandListType.toString().toLowerCase());
                        Logger.publishEvent("/tap/home/like_brand/",
                                userSession.getUserId(),
                                extras);
                    }
                }
            });

            itemGridCardView.build();
        } else if (holder instanceof AdGridViewHolder) {
            if (objects.get(position) instanceof Unit) {
                Unit adUnit = (Unit) objects.get(position);
                if (adUnit != null) {
                    AdGridCardView adGridCardView = ((AdGridViewHolder) holder).adGridCardView;
                    // Uses the same width as the item cards so ads line up in the grid.
                    adGridCardView.setImageWidth(imageWidth);
                    adGridCardView.setAdUnit(adUnit);
                    adGridCardView.build();

                    // Runs on every bind, so each re-bind of the ad sends another impression.
                    adUnit.sendImpression(context);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        final Object object = objects.get(position);

        // For example, ProgressStub gives 2, AdStub or Unit gives 11, FooterStub gives 4,
        // HeaderStub gives 3, and an Item gives 1.
        return object instanceof ProgressStub ? 2 :
                object instanceof AdStub || object instanceof Unit ? 11 :
                        object instanceof FooterStub ? 4 :
                                object instanceof HeaderStub ? 3 : 1;
    }
}
