/*
 * Adapts a list of ItemRankingCategory entries mixed with ad entries, either AdStub placeholders
 * or Unit ads, to a RecyclerView. getItemViewType marks ads as 11 and everything else as 1.
 * onCreateViewHolder then inflates a ranking card or an ad list card, and onBindViewHolder fills
 * whichever holder it receives. The premium flag is passed to a ranking card only when the card is
 * created, so setPremium must be called before the views are inflated. Taps on a ranking card log
 * the position under the category-ranking tab, and each bind of a Unit ad sends an impression.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.ad.Unit;
import jp.daldalor.iqon.commons.UserSession;
import jp.daldalor.iqon.data.AdStub;
import jp.daldalor.iqon.enums.HomeItemListType;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.ItemRankingCategory;
import jp.daldalor.iqon.ui.AdListCardView;
import jp.daldalor.iqon.ui.AdListViewHolder;
import jp.daldalor.iqon.ui.ItemRankingCategoryCardView;

public class HomeItemRankingCategoryAdapter extends RecyclerBaseAdapter {

    public static class ItemRankingCategoryCardViewHolder extends RecyclerView.ViewHolder {
        public final ItemRankingCategoryCardView itemRankingCategoryCardView;

        public ItemRankingCategoryCardViewHolder(ItemRankingCategoryCardView itemRankingCategoryCardView) {
            super(itemRankingCategoryCardView);
            this.itemRankingCategoryCardView = itemRankingCategoryCardView;
        }
    }

    private Context context;
    private LayoutInflater inflater;
    private UserSession userSession;
    private int cellNum;
    /**
     * Read only in onCreateViewHolder, so a change reaches only cards created after it.
     */
    private boolean isPremium = false;

    public HomeItemRankingCategoryAdapter(@NonNull Context context,
                                          @NonNull List<Object> objects,
                                          int cellNum) {
        super(objects);
        this.context = context;
        this.cellNum = cellNum;
        inflater = LayoutInflater.from(context);
        userSession = new UserSession(context);
    }

    public void setPremium(boolean premium) {
        isPremium = premium;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 1) {
            ItemRankingCategoryCardView view = (ItemRankingCategoryCardView) inflater.inflate(R.layout.item_ranking_category_card_view, parent, false);
            // Applied at creation rather than at bind, so recycled holders keep the value they
            // were created with.
            view.setPremium(isPremium);
            viewHolder = new ItemRankingCategoryCardViewHolder(view);
        } else {
            AdListCardView view = (AdListCardView) inflater.inflate(R.layout.ad_list_card_view, parent, false);
            viewHolder = new AdListViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemRankingCategoryCardViewHolder) {
            // Type 1 covers every non-ad element, so the list must hold ItemRankingCategory
            // objects apart from ads; any other class throws ClassCastException.
            ItemRankingCategory itemRankingCategory = (ItemRankingCategory) objects.get(position);

            ItemRankingCategoryCardView itemRankingCategoryCardView = ((ItemRankingCategoryCardViewHolder) holder).itemRankingCategoryCardView;
            itemRankingCategoryCardView.setItemRankingCategory(itemRankingCategory);
            itemRankingCategoryCardView.setCellNum(cellNum);
            itemRankingCategoryCardView.setOnClickItemListener(new ItemRankingCategoryCardView.OnClickItemListener() {
                @Override
                public void onClick() {
                    HashMap<String, String> extras = new HashMap<>();
                    // The position is read at tap time, so the log follows any shifts in the list
                    // since binding.
                    extras.put("position", String.valueOf(holder.getAdapterPosition()));
                    extras.put("tab", HomeItemListType.CATEGORY_RANKING.toString().toLowerCase());
                    Logger.publishEvent("/tap/home/item/",
                            userSession.getUserId(),
                            extras);
                }
            });
            itemRankingCategoryCardView.build();

        } else if (holder instanceof AdListViewHolder) {
            // An AdStub also gets type 11 and an ad holder, but only a Unit is bound, so a stub
            // position shows the ad card as inflated and never calls build.
            if (objects.get(position) instanceof Unit) {
                Unit adUnit = (Unit) objects.get(position);
                if (adUnit != null) {
                    AdListCardView adListCardView = ((AdListViewHolder) holder).adListCardView;
                    adListCardView.setAdUnit(adUnit);
                    adListCardView.build();

                    // Runs on every bind, so an ad scrolled off screen and back is bound again and
                    // sends another impression.
                    adUnit.sendImpression(context);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        final Object object = objects.get(position);

        // For example, [ItemRankingCategory, AdStub, Unit] gives types 1, 11, 11.
        return object instanceof AdStub || object instanceof Unit ? 11 : 1;
    }
}
