/*
 * Shows one collection as a cell: the title with its count, a square cover image and a row of item
 * thumbnails, and a tap opens the collection detail screen. setCoverImageWidth must be called
 * before build because it derives the thumbnail width and gap from the cover width; until then
 * every size is 0. build rebuilds all parts, so the view can be reused for another collection.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.CollectionDetailActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.collection.CollectionResponse;

/**
 * コレクション一覧セルを表現するUIクラス
 */
public class CollectionLegacyCellView extends FrameLayout {
    @BindView(R.id.collection_title)
    AppCompatTextView collectionTitle;
    @BindView(R.id.contents_count)
    AppCompatTextView contentsCount;
    @BindView(R.id.cover_image)
    AppCompatImageView coverImageView;
    @BindView(R.id.added_item_images)
    LinearLayout addedItemImageLayout;

    /**
     * Cover side length in pixels, set by setCoverImageWidth.
     */
    private int coverImageWidth;
    /**
     * コレクションアイテムの画像の幅
     */
    private int itemImageWidth;
    /**
     *　コレクションアイテムの画像の間隔
     */
    private int unitMargin;

    public CollectionLegacyCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionLegacyCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
    }

    /**
     * カバーイメージの幅をセットする
     * ＠param coverImageWidth 画像幅
     */
    public void setCoverImageWidth(int coverImageWidth) {
        this.coverImageWidth = coverImageWidth;

        // The gap unit is 2dp and each thumbnail is (cover − 4 units) / 3, rounded down. For
        // example, a 300px cover at density 2 gives a 4px unit and (300 − 16) / 3 = 94px
        // thumbnails, so three thumbnails plus two 8px gaps take 298px.
        this.unitMargin = (int) (Util.getDisplayMetrics(getContext()).density * 2);
        this.itemImageWidth = (coverImageWidth - unitMargin * 4) / 3;
    }

    /**
     * 表示するコレクションをセット
     * ＠param collection コレクション
     */
    public void build(@NonNull CollectionResponse.Collection collection) {
        buildTitle(collection);
        buildCoverImage(collection);
        buildItemImages(collection);
        buildClickEvent(collection);
    }

    /**
     * コレクションのタイトルを表示する
     * ＠param collection コレクション
     */
    private void buildTitle(CollectionResponse.Collection collection) {
        collectionTitle.setText(collection.title);
        // The count is wrapped in full-width parentheses, e.g. 12 becomes "（12）".
        contentsCount.setText(String.format("（%s）", collection.contentsCount));
    }

    /**
     * コレクションのカバー画像を表示する
     * ＠param collection コレクション
     */
    private void buildCoverImage(CollectionResponse.Collection collection) {
        String coverImageUrl = null;
        if (collection.images != null) {
            coverImageUrl = collection.images.lImage;
        }

        // The background colour acts as a placeholder while loading; the callback passed to
        // ImageViewUpdater switches it to white.
        coverImageView.setBackgroundResource(R.color.common_background_color);
        if (coverImageUrl != null) {
            ImageViewUpdater.updateImageView(getContext(), coverImageView, coverImageUrl, coverImageWidth, coverImageWidth,
                    () -> coverImageView.setBackgroundResource(android.R.color.white));
        } else {
            // With no cover URL, the bitmap is cleared so that a cover from an earlier build does
            // not remain.
            coverImageView.setImageBitmap(null);
        }

        // The cover is placed below collection_title_layout and sized as a square of
        // coverImageWidth pixels.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(coverImageWidth, coverImageWidth);
        lp.addRule(RelativeLayout.BELOW, R.id.collection_title_layout);
        coverImageView.setLayoutParams(lp);
    }

    /**
     * コレクションに登録したアイテム画像を表示する
     * ＠param collection コレクション
     */
    private void buildItemImages(CollectionResponse.Collection collection) {
        // Old thumbnails are removed first so that repeated builds do not stack them.
        addedItemImageLayout.removeAllViews();
        // One thumbnail is added for each itemImages entry; the width arithmetic in
        // setCoverImageWidth fits three in the cover width.
        for (int i = 0; i < collection.itemImages.size(); ++i) {
            AppCompatImageView iv = new AppCompatImageView(getContext());
            iv.setBackgroundResource(R.color.common_background_color);
            String mImage = null;
            // A null entry still adds a placeholder-coloured view with no image, which keeps the
            // row spacing.
            if (collection.itemImages.get(i) != null) {
                mImage = collection.itemImages.get(i).images.mImage;
            }

            if (mImage != null) {
                ImageViewUpdater.updateImageView(getContext(), iv, mImage, itemImageWidth,
                        itemImageWidth, () -> iv.setBackgroundResource(android.R.color.white));
            }

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemImageWidth, itemImageWidth);
            // Only the second thumbnail gets margins, 2 units on each side, which forms the two
            // gaps between three thumbnails.
            if (i == 1) {
                lp.setMargins(unitMargin * 2, 0, unitMargin * 2, 0);
            }
            addedItemImageLayout.addView(iv, lp);
        }
    }

    /**
     * クリックイベントのセット
     */
    private void buildClickEvent(CollectionResponse.Collection collection) {
        // The listener holds on to this collection, so a tap always opens the collection passed to
        // the latest build.
        setOnClickListener(view -> CollectionDetailActivity.start(getContext(), collection.collectionId, null));
    }
}
