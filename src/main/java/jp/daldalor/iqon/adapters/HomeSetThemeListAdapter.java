/*
 * Adapts a home list mixing theme cards, contest banners, an optional caller-supplied header view,
 * ad slots and a progress footer to a RecyclerView. getItemViewType maps each element's class to a
 * type code, onCreateViewHolder builds the matching holder, and onBindViewHolder fills theme,
 * contest and Unit ad holders. Header and footer holders are left as created. setHeaderView must
 * be called before the header position is created, or a HeaderStub falls through to the progress
 * layout. Taps on themes and contest banners publish log events, and a contest impression is
 * logged at most once per adapter instance.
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
import jp.daldalor.iqon.enums.HomeSetListType;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Contest;
import jp.daldalor.iqon.models.ThemeData;
import jp.daldalor.iqon.ui.AdListCardView;
import jp.daldalor.iqon.ui.AdListViewHolder;
import jp.daldalor.iqon.ui.ContestBannerListCardView;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;
import jp.daldalor.iqon.ui.HeaderViewHolder;
import jp.daldalor.iqon.ui.ThemeCardView;

public class HomeSetThemeListAdapter extends RecyclerBaseAdapter {

    public static class ThemeCardViewHolder extends RecyclerView.ViewHolder {
        public final ThemeCardView themeCardView;

        public ThemeCardViewHolder(ThemeCardView themeCardView) {
            super(themeCardView);
            this.themeCardView = themeCardView;
        }
    }

    public static class ContestBannerListCardViewHolder extends RecyclerView.ViewHolder {
        public final ContestBannerListCardView contestBannerListCardView;

        public ContestBannerListCardViewHolder(ContestBannerListCardView contestBannerListCardView) {
            super(contestBannerListCardView);
            this.contestBannerListCardView = contestBannerListCardView;
        }
    }

    /**
     * Type code for Contest elements; the others are written as literals: 1 theme, 2 progress, 3
     * header, 11 ad.
     */
    private static final int VIEW_CONTEST = 100;

    private Context context;
    private LayoutInflater inflater;
    private UserSession userSession;
    private int cellNum;
    /**
     * Used as is as the header holder's view, not inflated here, so one header view serves the
     * whole adapter.
     */
    private View headerView;
    /**
     * Set by the first contest bind, so later contest binds, including rebinds and other contests,
     * log no impression.
     */
    private boolean sentContestImpFlag = false;

    public HomeSetThemeListAdapter(@NonNull Context context, @NonNull List<Object> objects, int cellNum) {
        super(objects);
        this.context = context;
        this.cellNum = cellNum;
        inflater = LayoutInflater.from(context);
        userSession = new UserSession(context);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;

        if (viewType == 1) {
            ThemeCardView view = (ThemeCardView) inflater.inflate(R.layout.theme_card_view, parent, false);
            viewHolder = new ThemeCardViewHolder(view);
        } else if (viewType == VIEW_CONTEST) {
            ContestBannerListCardView view = (ContestBannerListCardView) inflater.inflate(R.layout.contest_banner_list_card_view, parent, false);
            viewHolder = new ContestBannerListCardViewHolder(view);
        } else if (viewType == 3 && headerView != null) {
            viewHolder = new HeaderViewHolder(headerView);
        } else if (viewType == 11) {
            AdListCardView view = (AdListCardView) inflater.inflate(R.layout.ad_list_card_view, parent, false);
            viewHolder = new AdListViewHolder(view);
        } else {
            FrameLayout layout = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            viewHolder = new FooterProgressLayoutHolder(layout);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ThemeCardViewHolder) {
            // Type 1 is the fallback for any class not matched in getItemViewType, so only
            // ThemeData may appear here besides the stub, ad and contest classes.
            ThemeData themeData = (ThemeData) objects.get(position);

            ThemeCardView themeCardView = ((ThemeCardViewHolder) holder).themeCardView;
            themeCardView.setCellNum(cellNum);
            themeCardView.setThemeData(themeData);
            themeCardView.setOnClickThemeListener(new ThemeCardView.OnClickThemeListener() {
                @Override
                public void onClick() {
                    HashMap<String, String> extras = new HashMap<>();
                    // The position is read at tap time, so it matches the list as it stands when
                    // tapped.
                    extras.put("position", String.valueOf(holder.getAdapterPosition()));
                    extras.put("tab", HomeSetListType.THEME_LIST.toString().toLowerCase());
                    Logger.publishEvent("/tap/home/item/",
                            userSession.getUserId(),
                            extras);
                }
            });
            themeCardView.build();
        } else if (holder instanceof ContestBannerListCardViewHolder) {
            Contest contest = (Contest) objects.get(position);

            // Built once per bind and captured by the click listener below, so a tap logs the id
            // of the contest bound to that holder at that time.
            final HashMap<String, String> extras = new HashMap<>();
            extras.put("contest_id", contest.getContestId());

            // The flag belongs to the adapter, not to the contest: with two contest elements, only
            // the first one bound gets an impression event.
            if (!sentContestImpFlag) {
                Logger.publishEvent("/imp/home_contest_card/",
                        userSession.getUserId(),
                        extras);
                sentContestImpFlag = true;
            }

            ContestBannerListCardView contestBannerListCardView = ((ContestBannerListCardViewHolder) holder).contestBannerListCardView;
            contestBannerListCardView.setContest(contest);
            contestBannerListCardView.setOnClickBannerListener(new ContestBannerListCardView.OnClickBannerListener() {
                @Override
                public void onClick() {
                    Logger.publishEvent("/tap/home_contest_card/image/",
                            userSession.getUserId(),
                            extras);
                }
            });
            // Called after setContest and the listener so the banner builds with both in place.
            contestBannerListCardView.build();
        } else if (holder instanceof AdListViewHolder) {
            // An AdStub gets an ad holder but is not a Unit, so it is left unbuilt until the list
            // holds a loaded Unit at that position.
            if (objects.get(position) instanceof Unit) {
                Unit adUnit = (Unit) objects.get(position);
                if (adUnit != null) {
                    AdListCardView adListCardView = ((AdListViewHolder) holder).adListCardView;
                    adListCardView.setAdUnit(adUnit);
                    adListCardView.build();

                    // Sent on every bind, so re-binding the same ad sends a new impression.
                    adUnit.sendImpression(context);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        final Object object = objects.get(position);

        // For example, ProgressStub gives 2, AdStub or Unit gives 11, HeaderStub gives 3, Contest
        // gives VIEW_CONTEST (100), and any other object gives 1.
        return object instanceof ProgressStub ? 2 :
                object instanceof AdStub || object instanceof Unit ? 11 :
                        object instanceof HeaderStub ? 3 :
                                object instanceof Contest ? VIEW_CONTEST : 1;
    }
}
