/*
 * Shows one Clipping as a list row: it loads the cover image and magazine logo, and sets the title
 * and time text. The PR label is shown only for PR clippings, and the caller controls the bottom
 * divider through isLastItem. Callers set the clipping and then call build. A tap opens the
 * article URL in the web view activity and then notifies the optional listener.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Clipping;

public class ClippingCellView extends FrameLayout {

    public interface OnClickClippingListener {
        void onClick();
    }

    @BindView(R.id.cover_image)
    ImageView coverImage;

    @BindView(R.id.clipping_title)
    TextView clippingTitle;

    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.pr_label)
    AppCompatTextView prLabel;

    @BindView(R.id.magazine_logo)
    ImageView magazineLogo;

    @BindView(R.id.clipping_content_bottom_border)
    View clippingContentBottomBorder;

    /**
     * Read again by the click handler on every tap, so replacing it changes which article opens.
     */
    private Clipping clipping;

    private OnClickClippingListener onClickClippingListener;

    public ClippingCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClippingCellView(Context context, AttributeSet attrs, int defStyleAttr) {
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

    /**
     * Uses a bound view, so it must be called after inflation has filled the fields; passing true
     * hides the divider under the final row.
     */
    public void isLastItem(boolean isLastItem) {
        if (isLastItem) {
            clippingContentBottomBorder.setVisibility(GONE);
        } else {
            clippingContentBottomBorder.setVisibility(VISIBLE);
        }
    }

    public void setOnClickClippingListener(OnClickClippingListener onClickClippingListener) {
        this.onClickClippingListener = onClickClippingListener;
    }


    /**
     * Does nothing while no clipping is set. Unlike ClippingCardView, there is no favorite count,
     * and the time text is shown instead.
     */
    public void build() {
        if (this.clipping != null) {
            ImageViewUpdater.updateImageView(getContext(), coverImage,    clipping.getCoverImageUrl());
            ImageViewUpdater.updateImageView(getContext(), magazineLogo,  clipping.getMagazineLogoUrl());

            clippingTitle.setText(clipping.getTitle());

            if (clipping.isPr()) {
                prLabel.setVisibility(VISIBLE);
            } else {
                prLabel.setVisibility(View.GONE);
            }

            // The time is shown as the text the model returns, with no formatting here.
            time.setText(clipping.getTime());

            setOnClickListener(view -> {
                // The web view intent is started before the listener runs, and both happen on
                // every tap.
                Util.intentToWebViewActivity(getContext(), clipping.getArticleUrl());
                if (onClickClippingListener != null) {
                    onClickClippingListener.onClick();
                }
            });
        }
    }
}
