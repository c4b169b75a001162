/*
 * Drives a RecyclerView grid that mixes set cards, contest banners, ad cards, a header and a
 * loading footer from one list of objects. getItemViewType maps each item's class to a view-type
 * code, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills it from the
 * same position. setCellNum sizes the images from the screen width and column count. The optional
 * home tab types decide which tap event a set card logs.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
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
import jp.daldalor.iqon.enums.HomeFriendListType;
import jp.daldalor.iqon.enums.HomeSetListType;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.logs.Logger;
import jp.daldalor.iqon.models.Contest;
import jp.daldalor.iqon.models.Set;
import jp.daldalor.iqon.ui.AdGridCardView;
import jp.daldalor.iqon.ui.AdGridViewHolder;
import jp.daldalor.iqon.ui.FooterProgressLayoutHolder;
import jp.daldalor.iqon.ui.HeaderViewHolder;
import jp.daldalor.iqon.ui.SetGridCardView;

public class SetGridAdapter extends RecyclerBaseAdapter {
    /**
     * The contest code sits beside literal codes used below: 1 for sets, 2 for progress, 3 for the
     * header and 11 for ads.
     */
    private final static int VIEW_CONTEST = 100;

    private Context context;
    /**
     * Set by the first contest banner bound and never reset, so one adapter logs at most one
     * contest impression.
     */
    private boolean sentContestImpFlag = false;
    private View headerView;
    private int imageWidth;
    private String where;
    private HomeSetListType homeSetListType;
    private HomeFriendListType homeFriendListType;
    private UserSession userSession;
    private LayoutInflater inflater;

    public SetGridAdapter(@NonNull Context context, @NonNull List<Object> items,
                          int cellNum, @NonNull String where) {
        super(items);
        this.context = context;
        this.where = where;
        this.inflater = LayoutInflater.from(context);
        this.userSession = new UserSession(context);
        this.setCellNum(cellNum);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    public void setCellNum(int cellNum) {
        // Each column uses three margins plus one outer margin. For example, width 1080, margin 8
        // and 2 cells give (1080 - 7*8)/2 = 512, and integer division drops any remainder. The new
        // width reaches only cards bound afterwards.
        int displayWidth = Util.getDisplayMetrics(context).widthPixels;
        int unitMargin = context.getResources().getDimensionPixelSize(R.dimen.unit_margin);
        this.imageWidth = (displayWidth - (cellNum * 3 + 1) * unitMargin) / cellNum;
    }

    public void setHomeSetListType(HomeSetListType homeSetListType) {
        this.homeSetListType = homeSetListType;
    }

    public void setHomeFriendListType(HomeFriendListType homeFriendListType) {
        this.homeFriendListType = homeFriendListType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        if (viewType == 1) {
            SetGridCardView view = (SetGridCardView) inflater.inflate(
                    R.layout.set_grid_card_view, parent, false);
            viewHolder = new SetGridViewHolder(view);
        } else if (viewType == VIEW_CONTEST) {
            FrameLayout view = (FrameLayout) inflater.inflate(
                    R.layout.contest_banner_grid_layout, parent, false);
            viewHolder = new ContestBannerGridViewHolder(view);
        } else if (viewType == 3 && this.headerView != null) {
            viewHolder = new HeaderViewHolder(this.headerView);
        } else if (viewType == 11) {
            AdGridCardView view = (AdGridCardView) inflater.inflate(R.layout.ad_grid_card_view, parent, false);
            viewHolder = new AdGridViewHolder(view);
        } else {
            FrameLayout view = (FrameLayout) inflater.inflate(R.layout.footer_progress_layout, parent, false);
            viewHolder = new FooterProgressLayoutHolder(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SetGridViewHolder) {
            // Every item not matched by another type gets code 1 and is cast to Set here, so such
            // items must be Sets.
            final Set set = (Set) objects.get(position);
            SetGridCardView setGridCardView = ((SetGridViewHolder) holder).setGridCardView;
            setGridCardView.setImageWidth(this.imageWidth);
            setGridCardView.setWhere(where);
            setGridCardView.setUserSession(userSession);
            setGridCardView.setSet(set);
            setGridCardView.setOnClickSetListener(new SetGridCardView.OnClickSetListener() {
                @Override
                public void onClick() {
                    // A tap is logged only when a home tab type is set, and the set-tab type wins
                    // if both are set. The position is read at tap time, so it reflects later
                    // insertions or removals.
                    if (homeSetListType != null || homeFriendListType != null) {
                        HashMap<String, String> attrs = new HashMap<>();
                        attrs.put("position", String.valueOf(holder.getAdapterPosition()));

                        if (homeSetListType != null) {
                            attrs.put("tab", homeSetListType.toString().toLowerCase());
                            Logger.publishEvent("/tap/home/sets/", userSession.getUserId(), attrs);

                        } else if (homeFriendListType != null) {
                            attrs.put("tab", homeFriendListType.toString().toLowerCase());
                            Logger.publishEvent("/tap/home/follow/", userSession.getUserId(), attrs);
                        }
                    }
                }
            });
            setGridCardView.build();
        } else if (holder instanceof ContestBannerGridViewHolder) {
            final Contest contest = (Contest) objects.get(position);
            FrameLayout contestBannerGridLayout = ((ContestBannerGridViewHolder) holder).contestBannerGridLayout;
            FrameLayout bannerWrapLayout = (FrameLayout) contestBannerGridLayout.findViewById(R.id.banner_wrap_layout);
            AppCompatImageView bannerImageView = (AppCompatImageView) contestBannerGridLayout.findViewById(R.id.banner_image_view);

            // The same attributes serve both the impression and every tap event for this banner.
            final HashMap<String, String> attrs = new HashMap<>();
            attrs.put("contest_id", contest.getContestId());
            if (!sentContestImpFlag) {
                Logger.publishEvent("/imp/home_contest_card/", userSession.getUserId(), attrs);
                sentContestImpFlag = true;
            }

            bannerWrapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.publishEvent("/tap/home_contest_card/image/", userSession.getUserId(), attrs);
                    Util.intentToWebViewActivity(context, Contest.buildContestUrl(contest.getContestId()));
                }
            });
            ImageViewUpdater.updateImageView(context, bannerImageView, contest.getGridImageUrl());
        } else if (holder instanceof AdGridViewHolder && objects.get(position) instanceof Unit) {
            Unit adUnit = (Unit) objects.get(position);
            if (adUnit != null) {
                AdGridCardView adGridCardView = ((AdGridViewHolder) holder).adGridCardView;
                adGridCardView.setImageWidth(this.imageWidth);
                adGridCardView.setAdUnit(adUnit);
                adGridCardView.build();
                adUnit.sendImpression(context);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = objects.get(position);
        // Checks run in order, so an item is tested as a ProgressStub before any other type.
        return (object instanceof ProgressStub) ? 2 :
                (object instanceof AdStub || object instanceof Unit) ? 11 :
                        (object instanceof HeaderStub) ? 3 :
                                (object instanceof Contest) ? VIEW_CONTEST : 1;
    }

    /**
     * Keeps the inflated card typed so binding needs no cast or lookup.
     */
    public static class SetGridViewHolder extends RecyclerView.ViewHolder {
        public final SetGridCardView setGridCardView;

        public SetGridViewHolder(SetGridCardView view) {
            super(view);
            this.setGridCardView = view;
        }
    }

    /**
     * Holds the banner root; its inner views are looked up on each bind.
     */
    public static class ContestBannerGridViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout contestBannerGridLayout;

        public ContestBannerGridViewHolder(FrameLayout view) {
            super(view);
            this.contestBannerGridLayout = view;
        }
    }
}
