/*
 * Shows one contest as a card with two parts: a label that opens the contest list URL in the web
 * view activity, and a banner image, sized to the screen, that opens the contest's own URL. Child
 * views are bound in onFinishInflate, and the setters only store the contest and an optional
 * listener. build() then reads all of these to configure the views, so it must run after inflation
 * and after setContest.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Contest;

public class ContestBannerListCardView extends CardView {
    /**
     * Screen density, captured once at construction; build() uses it to turn dp values into
     * pixels.
     */
    private float density;

    @BindView(R.id.contest_label)
    SinkLabelView contestLabel;
    @BindView(R.id.content_banner_layout)
    FrameLayout contentBannerLayout;
    @BindView(R.id.content_banner_image)
    AppCompatImageView contentBannerImage;

    /**
     * Optional, and may be null; when set it is notified before the contest page is opened.
     */
    private OnClickBannerListener onClickBannerListener;
    private Contest contest;

    public interface OnClickBannerListener {
        void onClick();
    }

    public ContestBannerListCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContestBannerListCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = Util.getDisplayMetrics(context).density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setOnClickBannerListener(OnClickBannerListener onClickBannerListener) {
        this.onClickBannerListener = onClickBannerListener;
    }

    public void setContest(Contest contest) {
        this.contest = contest;
    }

    public void build() {
        // With no contest set, build() does nothing and the label and banner stay as inflated.
        if (contest != null) {
            this.contestLabel.setVisibility(VISIBLE);
            this.contestLabel.setUseInternalCard();
            this.contestLabel.setLabelString(getContext().getString(R.string.set_contest_banner_list_label));
            this.contestLabel.setOnClickListener(view -> Util.intentToWebViewActivity(getContext(), Contest.getContestListWebUrl()));

            contestLabel.build();

            // The width is 360dp, capped at the screen width minus 16dp on each side. With density
            // 2 on a 1080px screen that gives min(720, 1016) = 720px.
            int contentImageWidth = Math.min((int)(360 * density), Util.getDisplayMetrics(getContext()).widthPixels - (int)(16 * 2 * density));
            // Keeps a 94:45 aspect ratio using integer division, so a 720px width gives 32400 / 94
            // = 344px of height.
            int contentImageHeight = contentImageWidth * 45 / 94;

            // The existing params are edited in place. The casts require the banner layout to sit
            // in a LinearLayout and the image in a FrameLayout; otherwise a ClassCastException is
            // thrown.
            LinearLayout.LayoutParams flp = (LinearLayout.LayoutParams) contentBannerLayout.getLayoutParams();
            flp.width = contentImageWidth;
            flp.height = contentImageHeight;

            contentBannerLayout.setOnClickListener(view -> {
                if(onClickBannerListener != null) {
                    onClickBannerListener.onClick();
                }
                Util.intentToWebViewActivity(getContext(), Contest.buildContestUrl(contest.getContestId()));
            });

            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentBannerImage.getLayoutParams();
            lp.width = contentImageWidth;
            lp.height = contentImageHeight;

            ImageViewUpdater.updateImageView(getContext(), contentBannerImage, contest.getTopImageUrl());
        }
    }
}
