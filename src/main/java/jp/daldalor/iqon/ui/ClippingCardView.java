/*
 * Shows one Clipping as a card: it loads the cover image and magazine logo, sets the title, shows
 * the PR label only for PR clippings, and hides the favorite count and icon for external
 * clippings. Callers set the clipping and then call build. A tap opens the article URL in the web
 * view activity and then notifies the optional listener.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Clipping;

public class ClippingCardView extends CardView {

    public interface OnClickClippingListener {
        void onClick();
    }

    @BindView(R.id.cover_image)
    ImageView coverImage;

    @BindView(R.id.clipping_title)
    TextView clippingTitle;

    @BindView(R.id.pr_label)
    AppCompatTextView prLabel;

    @BindView(R.id.magazine_logo)
    ImageView magazineLogo;

    @BindView(R.id.favorite_count)
    TextView favoriteCount;

    @BindView(R.id.favorite_icon)
    ImageView favoriteIcon;

    /**
     * Read again by the click handler each time the card is tapped, not only when build runs.
     */
    private Clipping clipping;

    private OnClickClippingListener onClickClippingListener;

    public ClippingCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClippingCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setClipping(@NonNull Clipping clipping) {
        this.clipping = clipping;
    }

    public void setOnClickClippingListener(OnClickClippingListener onClickClippingListener) {
        this.onClickClippingListener = onClickClippingListener;
    }


    /**
     * Does nothing while no clipping has been set. Each call replaces the previous click listener,
     * so calling it again is harmless.
     */
    public void build() {
        if (this.clipping != null) {
            ImageViewUpdater.updateImageView(getContext(), coverImage, clipping.getCoverImageUrl());
            ImageViewUpdater.updateImageView(getContext(), magazineLogo, clipping.getMagazineLogoUrl());

            clippingTitle.setText(clipping.getTitle());

            if (clipping.isPr()) {
                prLabel.setVisibility(View.VISIBLE);
            } else {
                prLabel.setVisibility(View.GONE);
            }

            if (clipping.isExternal()) {
                favoriteCount.setVisibility(View.GONE);
                favoriteIcon.setVisibility(View.GONE);
            } else {
                favoriteCount.setVisibility(View.VISIBLE);
                favoriteIcon.setVisibility(View.VISIBLE);
            }

            // The count text is written even when it is hidden for an external clipping.
            favoriteCount.setText(String.valueOf(clipping.getFavoriteCount()));

            setOnClickListener(view -> {
                // Because this reads the clipping field at tap time, a later setClipping changes
                // which URL opens, even without another call to build.
                Util.intentToWebViewActivity(getContext(), clipping.getArticleUrl());
                // The listener runs only after the web view intent has been started.
                if (onClickClippingListener != null) {
                    onClickClippingListener.onClick();
                }
            });
        }
    }

}
