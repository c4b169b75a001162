/*
 * Card that shows item categories as a table of equal-width cells, cellNum per row. After
 * inflation, ButterKnife binds the table and the margin dimension. build then works out cell and
 * image sizes from the screen width and inflates one cell per category. Each cell's image is
 * loaded from its URL, or taken from a drawable resource when there is none. Borders are hidden on
 * the last row and the last column, and tapping a cell reports its list index to the registered
 * listener, if there is one.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.item.search.AbstractItemCategory;

public class ItemCategoryCardView extends CardView {
    @BindView(R.id.table_layout)
    TableLayout tableLayout;
    @BindDimen(R.dimen.unit_margin)
    int unitMargin;

    private LayoutInflater inflater;
    private OnClickCategoryImageListener onClickCategoryImageListener;

    public ItemCategoryCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemCategoryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.inflater = LayoutInflater.from(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Fills tableLayout and unitMargin, so build must not run before inflation finishes.
        ButterKnife.bind(this);
    }

    public void setOnClickCategoryImageListener(OnClickCategoryImageListener onClickCategoryImageListener) {
        this.onClickCategoryImageListener = onClickCategoryImageListener;
    }


    /**
     * Adds rows to the table without clearing it first, so each call appends another set of cells.
     * Every element must be an AbstractItemCategory or the cast throws, and a cellNum of zero
     * makes the width division throw.
     */
    public void build(List<Object> itemCategoryList, int cellNum) {
        TableRow tableRow = null;
        int itemCategoryListSize = itemCategoryList.size();
        DisplayMetrics displayMetrics = Util.getDisplayMetrics(getContext());
        // The screen width minus one margin on each side, split evenly. For example, 1080 px,
        // unitMargin 16 and cellNum 3 give (1080 - 32) / 3 = 349 px per cell and a 317 px square
        // image.
        int cellWidth = (displayMetrics.widthPixels - (unitMargin * 2)) / cellNum;
        int cellImageSize = cellWidth - (unitMargin * 2);

        for (int i = 0; i < itemCategoryList.size(); i++) {
            if (i % cellNum == 0) {
                tableRow = new TableRow(getContext());
                tableRow.setMotionEventSplittingEnabled(false);
                tableLayout.addView(tableRow);
            }

            AbstractItemCategory itemCategory = (AbstractItemCategory) itemCategoryList.get(i);
            // Copied into an effectively final local so that the click lambda reports this cell's
            // own index.
            int position = i;
            FrameLayout linearLayout = (FrameLayout) inflater.inflate(R.layout.select_item_category_grid_view, null);
            AppCompatImageView categoryImage_ = (AppCompatImageView) linearLayout.findViewById(R.id.category_image);
            AppCompatTextView categoryName_ = (AppCompatTextView) linearLayout.findViewById(R.id.category_name);
            View borderRight = linearLayout.findViewById(R.id.border_right);
            View borderBottom = linearLayout.findViewById(R.id.border_bottom);
            RelativeLayout.LayoutParams categoryImageLp = (RelativeLayout.LayoutParams) categoryImage_.getLayoutParams();
            categoryImageLp.width = cellImageSize;
            categoryImageLp.height = cellImageSize;

            // 画像の読み込み
            if (itemCategory.imageUrl != null) {
                ImageViewUpdater.updateImageView(getContext(), categoryImage_, itemCategory.imageUrl, cellImageSize, cellImageSize);
            } else {
                categoryImage_.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), itemCategory.imageResource));
            }
            categoryName_.setText(itemCategory.displayCategoryName);

            linearLayout.setOnClickListener(view -> {
                if (this.onClickCategoryImageListener != null) {
                    this.onClickCategoryImageListener.onClick(position);
                }
            });

            borderBottom.setVisibility(View.VISIBLE);
            // thresholdNum is the index of the first cell on the last row. With 7 items and 3 per
            // row it is 7 - 1 = 6, so only item 6 loses its bottom border. With 6 items it is 6 -
            // 3 = 3, so items 3 to 5 lose it.
            int thresholdNum = 0;
            if ((itemCategoryListSize % cellNum) == 0) {
                thresholdNum = itemCategoryListSize - cellNum;
            } else {
                thresholdNum = itemCategoryListSize - (itemCategoryListSize % cellNum);
            }
            if (i >= thresholdNum) {
                borderBottom.setVisibility(View.INVISIBLE);
            }

            borderRight.setVisibility(View.VISIBLE);
            // The cell sits in the last column of its row, so no divider is drawn to its right.
            if (i % cellNum == cellNum - 1) {
                borderRight.setVisibility(View.INVISIBLE);
            }

            // tableRow is created on the first pass, when i is 0. Each cell gets the fixed cell
            // width and fills the row's height.
            if (tableRow != null) {
                TableRow.LayoutParams tableRowLp = new TableRow.LayoutParams(cellWidth, TableRow.LayoutParams.MATCH_PARENT);
                tableRow.addView(linearLayout, tableRowLp);
            }
        }
    }

    public interface OnClickCategoryImageListener {
        void onClick(int position);
    }
}
