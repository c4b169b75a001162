/*
 * Empty-state screen built on a pull-to-refresh layout, with a message, an optional illustration
 * and an action button with a bottom border. Whether the image shows, its size and where the text
 * sits depend on three things: whether an image is set, the screen orientation and the home-tab
 * flag. These are recomputed both in setEmptyImage and on every configuration change. Views are
 * bound in onFinishInflate, so the setters work only after inflation. setHomeTab should be called
 * before setEmptyImage so that its layout applies at once.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;

public class EmptyView extends SwipeRefreshLayout {
    @BindView(R.id.empty_image)
    AppCompatImageView emptyImage;
    @BindView(R.id.empty_text)
    AppCompatTextView emptyText;
    @BindView(R.id.empty_action_button)
    AppCompatButton actionButton;
    @BindView(R.id.empty_bottom_border)
    View bottomBorder;

    private boolean isHomeTab = false;
    /**
     * Zero means no image is set, and both layout helpers then treat the image as absent.
     */
    private int imageResId;

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHomeTab(boolean homeTab) {
        isHomeTab = homeTab;
    }

    public void setEmptyImage(int imageResId) {
        this.imageResId = imageResId;
        emptyImage.setImageResource(imageResId);
        toggleEmptyImage();
        resizeEmptyImage();
    }

    public void setEmptyMessage(int stringResId) {
        emptyText.setText(stringResId);
    }

    public void hideActionButton() {
        actionButton.setVisibility(GONE);
        bottomBorder.setVisibility(GONE);
    }

    public void setButtonText(int stringResId) {
        actionButton.setText(stringResId);
    }

    public void setOnClickActionButtonListener(OnClickListener onClickActionButtonListener) {
        actionButton.setOnClickListener(onClickActionButtonListener);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rerun here because orientation and screen height can change, and both affect the image's
        // visibility and size.
        toggleEmptyImage();
        resizeEmptyImage();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    private void toggleEmptyImage() {
        // New params are created on each call, so rules added for an earlier orientation do not
        // pile up.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);

        // The image shows only in portrait and only when one is set. Otherwise the text is
        // anchored above empty_bottom_layout instead of above the image.
        if(imageResId != 0 && !Util.isLandscape(getContext().getApplicationContext())) {
            emptyImage.setVisibility(VISIBLE);
            lp.addRule(RelativeLayout.ABOVE, R.id.empty_image);
        }
        else {
            emptyImage.setVisibility(GONE);
            lp.addRule(RelativeLayout.ABOVE, R.id.empty_bottom_layout);
        }
        emptyText.setLayoutParams(lp);

        if(isHomeTab) {
            // Adds 48dp of top padding on the home tab (144px at density 3). The padding is only
            // ever set here and is not removed if the flag later turns off.
            int topPadding = (int) (48 * getResources().getDisplayMetrics().density);
            emptyText.setPadding(0, topPadding, 0, 0);
        }
    }

    private void resizeEmptyImage() {
        if(imageResId != 0) {
            Drawable imageDrawable = ContextCompat.getDrawable(getContext(), imageResId);
            if(imageDrawable != null) {
                float ratio;
                int height = Util.getDisplayMetrics(getContext()).heightPixels;

                if(isHomeTab) {
                    // Scales the drawable so its height is 8/15 of the screen on the home tab and
                    // 3/5 elsewhere. The fraction is computed in integer pixels first, so a 1920px
                    // screen gives 1024 or 1152, and a 512px-tall drawable on the home tab gets a
                    // ratio of 2.0.
                    ratio = (float)(height * 8 / 15) / imageDrawable.getIntrinsicHeight();
                }
                else {
                    ratio = (float)(height * 3 / 5) / imageDrawable.getIntrinsicHeight();
                }

                // Both sides use the same ratio, which keeps the drawable's aspect ratio; at a
                // ratio of 2.0 a 300x512 drawable becomes 600x1024.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        (int)(imageDrawable.getIntrinsicWidth() * ratio),
                        (int)(imageDrawable.getIntrinsicHeight() * ratio));

                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);

                // On the home tab the image is pinned to the parent's bottom; elsewhere it sits
                // above empty_bottom_layout.
                if(isHomeTab) {
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                }
                else {
                    lp.addRule(RelativeLayout.ABOVE, R.id.empty_bottom_layout);
                }

                emptyImage.setLayoutParams(lp);
            }
        }
    }
}
