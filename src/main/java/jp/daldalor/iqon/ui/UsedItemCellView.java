/*
 * A list cell that shows one Item: its image, brand, title, like count and price, with discount
 * styling when a discount price is present. Callers set the item and whether it is the last cell,
 * then call build. build fills the bound views, hides the bottom border for the last cell and
 * opens the item's detail screen on tap. ButterKnife binds the views once inflation finishes, so
 * build needs the cell to have finished inflating.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;

public class UsedItemCellView extends FrameLayout {

    @BindView(R.id.item_image)
    AppCompatImageView itemImage;
    @BindView(R.id.brand_text)
    AppCompatTextView brandText;
    @BindView(R.id.title_text)
    AppCompatTextView titleText;
    @BindView(R.id.like_count_text)
    AppCompatTextView likeCountText;
    @BindView(R.id.price_text)
    AppCompatTextView priceText;
    @BindView(R.id.discount_rate_text)
    AppCompatTextView discountRateText;
    @BindView(R.id.border_bottom)
    View borderBottom;

    private Item item;

    private boolean isLastItem = false;

    public UsedItemCellView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public UsedItemCellView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Binds the annotated fields to this view's children; they are null before this point.
        ButterKnife.bind(this);
    }

    public void setItem(Item item) {
        this.item = item;
    }

    public void setLastItem(boolean lastItem) {
        isLastItem = lastItem;
    }

    public void build() {
        // With no item set, every view is left as it was.
        if (item == null) return;

        // The image URL is built from the item id with the "_m.jpg" suffix.
        String imageUrl = Util.getItemImageUrl(item.getItemId(), "_m.jpg");
        ImageViewUpdater.updateImageView(getContext(), this.itemImage, imageUrl);

        this.brandText.setText(item.getBrandName());
        this.titleText.setText(item.getTitle());
        this.likeCountText.setText(String.valueOf(item.getLikeCount()));

        String price = item.getPriceString();
        String discountPrice = item.getDiscountPriceString();

        // An empty, "0" or "-" discount price counts as no discount. The regular price is then
        // shown in black, or "-" when the regular price is empty too.
        if (TextUtils.isEmpty(discountPrice) || discountPrice.equals("0") || discountPrice.equals("-")) {
            if (!TextUtils.isEmpty(price)) {
                priceText.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.black));
                priceText.setText("¥" + price);
                priceText.setVisibility(VISIBLE);
                discountRateText.setVisibility(GONE);
            } else {
                priceText.setTextColor(ContextCompat.getColor(this.getContext(), android.R.color.black));
                priceText.setText("-");
                priceText.setVisibility(VISIBLE);
                discountRateText.setVisibility(GONE);
            }
        } else {
            // A discounted price is shown in the iqon colour. The rate badge stays hidden unless
            // the rate is positive; for example, 30 shows "30%OFF".
            priceText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.iqon));
            priceText.setText("¥" + discountPrice);
            priceText.setVisibility(VISIBLE);
            discountRateText.setVisibility(GONE);

            int discountPricePercent = item.getDiscountPriceRate();
            if (discountPricePercent > 0) {
                discountRateText.setVisibility(VISIBLE);
                discountRateText.setText(String.valueOf(discountPricePercent) + "%OFF");
            }
        }

        // The listener reads the item field at tap time, so it uses whichever item is set then.
        this.setOnClickListener(v -> {
            IntentController intentController = new IntentController(getContext());
            intentController.intentToItemDetail(item.getItemId(), "set_detail");
        });

        // The last cell drops the divider line beneath it.
        if (isLastItem) borderBottom.setVisibility(GONE);
    }
}
