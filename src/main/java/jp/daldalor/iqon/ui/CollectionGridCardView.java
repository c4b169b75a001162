/*
 * Shows one collection as a card: the title with a count, a square cover image, a row of item
 * thumbnails, optional owner info, and a tap that opens the collection detail screen.
 * setCoverImageWidth, setShowUserInfo, setWhere and the listener setter store values that build()
 * reads, so they must come before it. build() fills each part in turn and resets what an earlier
 * build left, so one card can show another collection.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.CollectionDetailActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.UserDetailActivity;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.collection.CollectionResponse;

public class CollectionGridCardView extends CardView {

    @BindView(R.id.profile_layout)
    LinearLayout profileLayout;
    @BindView(R.id.profile_image)
    AppCompatImageView profileImage;
    @BindView(R.id.user_name)
    AppCompatTextView userName;
    @BindView(R.id.cover_image)
    AppCompatImageView coverImageView;
    @BindView(R.id.added_item_images)
    LinearLayout addedItemImageLayout;
    @BindView(R.id.collection_title)
    AppCompatTextView collectionTitle;
    @BindView(R.id.contents_count)
    AppCompatTextView contentsCount;

    /**
     * Passed as the FROM extra and to the detail screen; may be null.
     */
    private String where;

    /**
     * Pixel sizes set only by setCoverImageWidth; all are zero until it is called.
     */
    private int coverImageWidth;
    private int itemImageWidth;
    private int unitMargin;
    private boolean isShowUserInfo;

    private OnClickCollectionListener onClickCollectionListener;

    public interface OnClickCollectionListener {
        void onClick();
    }

    public CollectionGridCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionGridCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setWhere(@Nullable String where) {
        this.where = where;
    }

    public void setCoverImageWidth(int coverImageWidth) {
        this.coverImageWidth = coverImageWidth;
        // 2dp in pixels: at density 3.0 this is 6.
        unitMargin = (int) (2 * Util.getDisplayMetrics(getContext()).density);
        // Example: cover 300 and unit 6 give (300 - 24) / 3 = 92. Integer division drops any
        // remainder.
        itemImageWidth = (coverImageWidth - unitMargin * 4) / 3;
    }

    public void setShowUserInfo(boolean isShowUserInfo) {
        this.isShowUserInfo = isShowUserInfo;
    }

    public void setOnClickCollectionListener(@Nullable OnClickCollectionListener onClickCollectionListener) {
        this.onClickCollectionListener = onClickCollectionListener;
    }

    public void build(@NonNull CollectionResponse.Collection collection) {
        buildTitle(collection);
        buildCoverImage(collection);
        buildItemImages(collection);
        buildUserInfo(collection);
        buildClickEvent(collection);
    }

    private void buildTitle(CollectionResponse.Collection collection) {
        collectionTitle.setText(collection.title);
        // The count goes inside full-width parentheses: 12 becomes "（12）".
        contentsCount.setText(String.format("（%s）", collection.contentsCount));
    }

    private void buildCoverImage(CollectionResponse.Collection collection) {
        String coverImageUrl = collection.images != null ? collection.images.lImage : null;
        // Gray placeholder, switched to white by the callback handed to ImageViewUpdater.
        coverImageView.setBackgroundResource(R.color.common_background_color);
        if (coverImageUrl != null) {
            ImageViewUpdater.updateImageView(getContext(),
                    coverImageView,
                    coverImageUrl,
                    coverImageWidth,
                    coverImageWidth,
                    ()-> coverImageView.setBackgroundResource(android.R.color.white));
        } else {
            // Clears a bitmap left from an earlier build when there is no cover URL.
            coverImageView.setImageBitmap(null);
        }
        // Square cover of coverImageWidth on each side, placed below the title layout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(coverImageWidth, coverImageWidth);
        lp.addRule(RelativeLayout.BELOW, R.id.collection_title_layout);
        coverImageView.setLayoutParams(lp);
    }

    private void buildItemImages(CollectionResponse.Collection collection) {
        // Drops thumbnails from an earlier build before adding the new ones.
        addedItemImageLayout.removeAllViews();
        for (int i = 0; i < collection.itemImages.size(); i++) {
            AppCompatImageView iv = new AppCompatImageView(getContext());
            iv.setBackgroundResource(R.color.common_background_color);
            // A null entry still adds a gray placeholder square, with no image loaded.
            String mImage = collection.itemImages.get(i) != null ? collection.itemImages.get(i).images.mImage : null;
            if (mImage != null) {
                ImageViewUpdater.updateImageView(getContext(), iv, mImage, itemImageWidth, itemImageWidth,
                        ()-> iv.setBackgroundResource(android.R.color.white));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemImageWidth, itemImageWidth);
            // Only the second thumbnail gets side margins. With unit 6, that is 12 pixels on each
            // side.
            if (i == 1) {
                lp.setMargins(unitMargin * 2, 0, unitMargin * 2, 0);
            }
            addedItemImageLayout.addView(iv, lp);
        }
    }

    private void buildUserInfo(CollectionResponse.Collection collection) {
        // Hidden when the flag is off or the collection has no owner data.
        if (isShowUserInfo == false || collection.userInfo == null) {
            profileLayout.setVisibility(GONE);
            return;
        }

        profileLayout.setVisibility(VISIBLE);

        ImageViewUpdater.updateImageViewWithRoundMask(getContext(),
                profileImage,
                collection.userInfo.profileImage);

        // Falls back to the account name when there is no nickname.
        if (collection.userInfo.nickname != null) {
            userName.setText(collection.userInfo.nickname);
        } else {
            userName.setText(collection.userInfo.account);
        }

        profileLayout.setOnClickListener((View v)-> {
            Intent intent = new Intent(getContext(), UserDetailActivity.class);
            intent.putExtra("USER_ID", collection.userInfo.userId);
            intent.putExtra("FROM", where);
            // This flag lets startActivity work when getContext() is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        });
    }

    private void buildClickEvent(CollectionResponse.Collection collection) {
        setOnClickListener((View v)-> {
            // The optional listener runs before the detail screen is opened; null skips it.
            if (onClickCollectionListener != null) {
                onClickCollectionListener.onClick();
            }
            CollectionDetailActivity.start(getContext(),
                    collection.collectionId, where);
        });
    }

}
