/*
 * Shows one brand's name, Japanese name and liked marker in a row, and routes a tap by list type
 * to brand detail, the brand's store list, or a filter event on the Rx bus. hideBorderLine must be
 * called before build for the border setting to take effect. Each build call rebinds the text, the
 * icon and the click listener.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.BrandDetailActivity;
import jp.daldalor.iqon.BrandStoreListByDivActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.enums.BrandListType;
import jp.daldalor.iqon.events.EditorBrandFilterEvent;
import jp.daldalor.iqon.libs.RxBusProvider;
import jp.daldalor.iqon.models.Brand;

public class BrandCellView extends RelativeLayout {
    @BindView(R.id.brand_name) AppCompatTextView brandName;
    @BindView(R.id.brand_name_ja) AppCompatTextView brandNameJa;
    @BindView(R.id.brand_liked_icon) AppCompatImageView brandLikedIcon;
    @BindView(R.id.border_bottom) View bottomBorder;

    /**
     * Only hideBorderLine changes this, and only to false, so a hidden border stays hidden on
     * later builds.
     */
    private boolean isShowBottomBorderLine = true;

    public BrandCellView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public BrandCellView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void hideBorderLine() {
        isShowBottomBorderLine = false;
    }

    public void build(@NonNull final Brand brand, @NonNull final BrandListType brandListType) {
        // Reset first so a reused cell drops a marker left by an earlier brand; the marker shows
        // only for a liked brand in SEARCH_ALL.
        brandLikedIcon.setVisibility(View.GONE);
        if (brandListType == BrandListType.SEARCH_ALL && brand.isLike()) {
            brandLikedIcon.setVisibility(View.VISIBLE);
        }

        if (!isShowBottomBorderLine) {
            // Only ever hides; while the flag is true, build leaves the border's visibility as it
            // was.
            bottomBorder.setVisibility(INVISIBLE);
        }

        brandName.setText(brand.getBrandName());
        brandNameJa.setText(brand.getBrandNameJa());
        setOnClickListener(view -> {
            String brandId = brand.getBrandId();
            // A list type not named below starts nothing.
            switch (brandListType) {
                case SEARCH_ALL:
                case SEARCH_LIKE:
                case MY_PROFILE_LIKE:
                    Intent intent = new Intent(getContext(), BrandDetailActivity.class);
                    intent.putExtra("ID", brandId);
                    intent.putExtra("FROM", brandListType.getFrom());
                    // NEW_TASK lets startActivity run from a context that is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    break;
                case STORE:
                    intent = new Intent(getContext(), BrandStoreListByDivActivity.class);
                    intent.putExtra("BRAND_ID", brandId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    break;
                case EDITOR_BRAND_FILTER:
                    // Instead of opening a screen, this reports the chosen brand's name and id as
                    // a successful event to listeners on the bus.
                    EditorBrandFilterEvent editorBrandFilterEvent = new EditorBrandFilterEvent();
                    editorBrandFilterEvent.setBrandName(brand.getBrandName());
                    editorBrandFilterEvent.setBrandId(brandId);
                    editorBrandFilterEvent.setSuccess(true);
                    RxBusProvider.getInstance().send(editorBrandFilterEvent);
                    break;
            }
        });
    }
}
