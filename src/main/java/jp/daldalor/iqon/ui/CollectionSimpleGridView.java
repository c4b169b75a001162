/*
 * Shows one item image from a CoverImageData in a simple grid. setImageWidth must be called before
 * build; otherwise the width stays 0. Only content type 1 is drawn; for any other type, build
 * leaves the image view as it was.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.collection.CoverImageData;

/**
 * 【シンプル表示】Gridのコレクション詳細アイテムを表現するUIクラス
 */
public class CollectionSimpleGridView extends FrameLayout {
    @BindView(R.id.contents_item_image)
    AppCompatImageView contentsItemImageView;

    /**
     * アイテム画像の幅
     */
    private int imageWidth;

    public CollectionSimpleGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionSimpleGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void build(@NonNull CoverImageData coverImageData) {
        buildImage(coverImageData);
    }

    /**
     * アイテムの画像をビルド
     * @param coverImageData CoverImageData
     */
    private void buildImage(CoverImageData coverImageData) {
        // Type 1 entries have their collectionItem cast to Item; the view takes imageWidth as its
        // width and wraps its height, while the image is requested as an imageWidth square.
        if (coverImageData.contentType == 1) {
            Item item = (Item) coverImageData.collectionItem;
            contentsItemImageView.setLayoutParams(new LayoutParams(imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            String imageUrl = Util.getItemImageUrl(item.getItemId(), "_l.jpg");

            ImageViewUpdater.updateImageView(getContext(), contentsItemImageView, imageUrl, imageWidth, imageWidth);
        }
    }
}
