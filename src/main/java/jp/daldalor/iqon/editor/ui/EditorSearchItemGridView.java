/*
 * A grid cell that shows one search result item: a square image, the brand name, a price and a
 * pickup label. A caller stores data with setItem and setImageWidth, then calls build(), which
 * reads both values and fills the child views. The child view fields are filled by
 * ButterKnife.bind in onFinishInflate, so build() works only on an inflated view. A null item
 * makes build() leave the views untouched.
 */
package jp.daldalor.iqon.editor.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.editor.data.ItemListData;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

public class EditorSearchItemGridView extends FrameLayout {

    /**
     * Item rendered by build(); when null, build() does nothing.
     */
    private ItemListData itemListData;
    /**
     * Side length in pixels, used for both the width and the height of the image box and of the
     * image request; it stays 0 until setImageWidth is called.
     */
    private int imageWidth;

    @BindView(R.id.item_image)
    AppCompatImageView itemImage;

    @BindView(R.id.brand_name)
    AppCompatTextView brandName;

    @BindView(R.id.price)
    AppCompatTextView price;

    @BindView(R.id.pickup_label)
    AppCompatImageView pickupLabel;

    public EditorSearchItemGridView(Context context) {
        this(context, null);
    }

    public EditorSearchItemGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EditorSearchItemGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binding waits until inflation has finished because the child views do not exist before
        // that; calling build() earlier would hit null fields.
        ButterKnife.bind(this);
    }

    /**
     * Only stores the item; nothing changes on screen until build() runs.
     */
    public void setItem(ItemListData itemListData) {
        this.itemListData = itemListData;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void build() {
        if (this.itemListData != null) {
            // Square box: for example, imageWidth 240 gives a 240 by 240 image area.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.imageWidth, this.imageWidth);
            this.itemImage.setLayoutParams(layoutParams);
            ImageViewUpdater.updateImageView(
                    this.getContext(),
                    this.itemImage,
                    Util.getItemImageUrl(this.itemListData.itemId, "_m.jpg"),
                    this.imageWidth,
                    this.imageWidth
            );
            // categoryId1 must be non-null or equals throws. For "22", INVISIBLE hides brand and
            // price but keeps the space they take in the layout.
            if (this.itemListData.categoryId1.equals("22")) {
                this.brandName.setVisibility(View.INVISIBLE);
                this.price.setVisibility(View.INVISIBLE);
            } else {
                // Set back to VISIBLE so that a view last built for category "22" shows these
                // fields again.
                this.brandName.setVisibility(View.VISIBLE);
                this.price.setVisibility(View.VISIBLE);
                if (this.itemListData.brandName != null) {
                    brandName.setText(this.itemListData.brandName);
                } else {
                    brandName.setText("-");
                }
                String itemPrice = this.itemListData.price;
                String itemDiscountPrice = this.itemListData.discountPrice;
                // A discount price is used only when it is non-empty and not "0". Price "5000"
                // with discount "3980" shows "¥3980" in the iqon color; discount "0" shows "¥5000"
                // in gray_light; both empty shows "-".
                if (!TextUtils.isEmpty(itemDiscountPrice) && !itemDiscountPrice.equals("0")) {
                    this.price.setTextColor(ContextCompat.getColor(this.getContext(), R.color.iqon));
                    price.setText(String.format("¥%s", itemDiscountPrice));
                } else if (!TextUtils.isEmpty(itemPrice)) {
                    this.price.setTextColor(ContextCompat.getColor(this.getContext(), R.color.gray_light));
                    price.setText(String.format("¥%s", itemPrice));
                } else {
                    this.price.setTextColor(ContextCompat.getColor(this.getContext(), R.color.gray_light));
                    price.setText("-");
                }
            }
            // Only a flag of exactly 1 shows the label; any other value uses GONE, so the label
            // also gives up its layout space.
            if (this.itemListData.pickupFlag == 1) {
                this.pickupLabel.setVisibility(View.VISIBLE);
            } else {
                this.pickupLabel.setVisibility(View.GONE);
            }
        }
    }

}
