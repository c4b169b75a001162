/*
 * Shows a compact collection row: a cover image and a title with a styled count, and a tap opens
 * the collection detail screen. isItemDetail shrinks the row for use in item detail screens and is
 * meant to be called before the row is laid out.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.CollectionDetailActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.collection.CollectionResponse;

/**
 * 【シンプル表示】コレクションセルを表現するUIクラス
 */
public class CollectionSimpleCellView extends FrameLayout {
    @BindView(R.id.collection_cover_image)
    AppCompatImageView collectionCoverImage;
    @BindView(R.id.collection_title)
    AppCompatTextView collectionTitle;
    @BindView(R.id.border_bottom)
    View borderBottom;

    public CollectionSimpleCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollectionSimpleCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ButterKnife.bind(this);
    }

    /**
     * Sets a 40dp minimum height and a 24dp square cover, e.g. 80px and 48px at density 2. The
     * border is made INVISIBLE, so it still takes up its space.
     */
    public void isItemDetail() {
        float density = Util.getDisplayMetrics(getContext()).density;
        setMinimumHeight((int)(40 * density));
        borderBottom.setVisibility(INVISIBLE);
        // The existing layout params are changed in place without setLayoutParams, so the new size
        // applies at the next layout pass.
        ViewGroup.LayoutParams lp = collectionCoverImage.getLayoutParams();
        lp.width = (int)(24 * density);
        lp.height = (int)(24 * density);
    }

    /**
     * 表示するコレクションをセット
     * @param collection collection
     */
    public void build(@NonNull CollectionResponse.Collection collection) {
        ImageViewUpdater.updateImageView(getContext(), collectionCoverImage, collection.images.mImage);

        SpannableStringBuilder sb = new SpannableStringBuilder();
        // The title passes through Util.roundString with a limit of 15 before the count is
        // appended.
        sb.append(Util.roundString(collection.title, 15));

        TextAppearanceSpan countTextAppearanceSpan = new TextAppearanceSpan(getContext(), R.style.iQON_SinkLabelCountTextStyle);
        // start marks where the count begins, so the span covers only "（n）"; with
        // EXCLUSIVE_EXCLUSIVE, text later inserted at either edge does not take the style.
        int start = sb.length();
        sb.append("（").append(collection.contentsCount).append("）");
        sb.setSpan(countTextAppearanceSpan, start, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        collectionTitle.setText(sb);

        setOnClickListener(view -> CollectionDetailActivity.start(getContext(), collection.collectionId, null));
    }
}
