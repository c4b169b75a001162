/*
 * Shows one Item as a card with a square image, a brand or title line and a price line, and when
 * tapped returns that Item as the result of the hosting activity and finishes it. build(item)
 * stores the item and then fills the image, the brand, the price and the click handler in that
 * order, so setImageWidth must be called before build to change the image size. The price line
 * picks one of four cases: discount price, deco item, list price or a "-" placeholder.
 */
package jp.daldalor.iqon.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;

public class AskLikeItemGridCardView extends CardView {
    /**
     * Side of the square image, in pixels.
     */
    private int imageWidth;
    /**
     * Set by build and read by the click handler when the card is tapped.
     */
    private Item item;

    @BindView(R.id.item_image)
    ImageView itemImage;
    @BindView(R.id.brand_name)
    AppCompatTextView brandName;
    @BindView(R.id.price_text)
    AppCompatTextView priceText;
    @BindView(R.id.discount_rate)
    AppCompatTextView discountRate;

    public AskLikeItemGridCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AskLikeItemGridCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Default image size is 152dp.
        imageWidth = (int) (152.0F * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    /**
     * Has an effect only on later build calls, since the current image is already sized.
     */
    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void build(@NonNull Item item) {
        this.item = item;
        buildItemImageView();
        buildBrandLayout();
        buildPriceLayout();
        buildClickEvent();
    }

    private void buildItemImageView() {
        // Sets width and height from one value, so the image is always square; the new params
        // replace any set in the layout XML.
        itemImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, imageWidth));
        String imageUrl = Util.getItemImageUrl(item.getItemId(), "_l.jpg");
        ImageViewUpdater.updateImageView(getContext(), itemImage, imageUrl, imageWidth, imageWidth);
    }

    private void buildBrandLayout() {
        // Deco items show their title instead of a brand name.
        if (!item.isDecoItem()) {
            brandName.setText(item.getBrandName());
        } else {
            brandName.setText(item.getTitle());
        }
    }

    private void buildPriceLayout() {
        final String price = item.getPriceString();
        final String discountPrice = item.getDiscountPriceString();
        // A discount is shown only when the discount string is not empty, not "0" and not "-";
        // e.g. "3,900" is shown as "¥3,900" in the app's iqon color.
        if (TextUtils.isEmpty(discountPrice) == false && !discountPrice.equals("0") && !discountPrice.equals("-")) {
            priceText.setTextColor(ContextCompat.getColor(getContext(), R.color.iqon));
            priceText.setText("¥" + discountPrice);
            priceText.setVisibility(View.VISIBLE);
            // Hidden first and shown again only for a positive rate, so a recycled card does not
            // keep an old rate.
            discountRate.setVisibility(View.INVISIBLE);
            int discountPricePercent = item.getDiscountPriceRate();
            if (discountPricePercent > 0) {
                discountRate.setVisibility(View.VISIBLE);
                // For example, a rate of 30 is shown as "30%OFF".
                discountRate.setText(String.valueOf(discountPricePercent) + "%OFF");
            }
        } else if (item.isDecoItem()) {
            priceText.setVisibility(View.INVISIBLE);
            discountRate.setVisibility(View.INVISIBLE);
        } else if (!TextUtils.isEmpty(price)) {
            priceText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            priceText.setText("¥" + price);
            priceText.setVisibility(View.VISIBLE);
            discountRate.setVisibility(View.INVISIBLE);
        } else {
            // With no price at all, "-" in black is shown so the line is not blank.
            priceText.setTextColor(ContextCompat.getColor(getContext(), android.R.color.black));
            priceText.setText("-");
            priceText.setVisibility(View.VISIBLE);
            discountRate.setVisibility(View.INVISIBLE);
        }
    }

    private void buildClickEvent() {
        // The host context must be an AppCompatActivity; the cast is inside the try, so any other
        // context only prints a stack trace and the tap has no effect.
        setOnClickListener(view -> {
            try {
                if (item != null) {
                    Intent data = new Intent();
                    data.putExtra("ITEM", item);
                    AppCompatActivity activity = (AppCompatActivity) getContext();
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

}
