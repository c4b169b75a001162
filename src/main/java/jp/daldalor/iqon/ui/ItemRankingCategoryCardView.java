/*
 * Builds a card that shows one ranking category as a label above a row of ranked item cells.
 * Callers set the category, cell count, click listener and premium flag, then call build.
 * setCellNum must come before build, because it derives the cell and image widths from the display
 * width. Tapping any cell or the label notifies the same listener. Tapping the label then opens
 * the category ranking screen for premium users, and otherwise posts a purchase event on the
 * shared bus.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.RankingCategoryActivity;
import jp.daldalor.iqon.commons.BusHolder;
import jp.daldalor.iqon.events.RankingCategoryPurchaseEvent;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.ItemRankingCategory;

public class ItemRankingCategoryCardView extends CardView {
  /**
   * This field and itemContainer stay null until onFinishInflate binds them, so build must not run
   * earlier.
   */
  @BindView(R.id.category_label)
  SinkLabelView categoryLabel;
  @BindView(R.id.item_container)
  LinearLayout itemContainer;
  private LayoutInflater inflater;
  private ItemRankingCategory itemRankingCategory;
  private int cellNum;
  private int cellWidth;
  private int imageWidth;
  /**
   * Display density, read once in the constructor, turns the 16dp margin into pixels.
   */
  private float density;
  private OnClickItemListener onClickItemListener;
  private boolean isPremium = false;

  public interface OnClickItemListener {
    void onClick();
  }

  public ItemRankingCategoryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    inflater = LayoutInflater.from(context);
    density = Util.getDisplayMetrics(context).density;
  }

  public ItemRankingCategoryCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  public void setItemRankingCategory(ItemRankingCategory itemRankingCategory) {
    this.itemRankingCategory = itemRankingCategory;
  }

  public void setCellNum(int cellNum) {
    this.cellNum = cellNum;
    int displayWidth = Util.getDisplayMetrics(getContext()).widthPixels;
    // The 16dp margin is taken off the display width and the rest is split evenly. For example,
    // 1080px at density 3 gives (1080 - 48) / 3 = 344 for three cells. cellNum must be above zero,
    // or the division throws.
    cellWidth = (displayWidth - ((int) ( 16  * density)) ) / cellNum;
    // Each image is a further 16dp narrower than its cell, so 344 - 48 = 296 in the example above.
    imageWidth = cellWidth - ((int) ( 16  * density)) ;
  }

  public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
    this.onClickItemListener = onClickItemListener;
  }

  public void setPremium(boolean premium) {
    isPremium = premium;
  }

  /**
   * Does nothing until a category is set. Without setCellNum, cellNum stays 0 and no cells are
   * added.
   */
  public void build() {
    if (itemRankingCategory != null) {
      String strLabel = itemRankingCategory.categoryName + getContext().getString(R.string.ranking);
      categoryLabel.setVisibility(View.VISIBLE);
      categoryLabel.setUseInternalCard();
      categoryLabel.setLabelString(strLabel);
      categoryLabel.setOnClickListener(view -> onClickLabelLayout());
      categoryLabel.build();
      // Clearing first lets build be called again without stacking duplicate cells.
      itemContainer.removeAllViews();
      // Shows at most cellNum items, and fewer when the category holds fewer.
      int itemNum = Math.min(cellNum, itemRankingCategory.items.size());
      for (int i = 0; i < itemNum; i ++) {
        Item item = itemRankingCategory.items.get(i);
        ItemCellView itemCellView = (ItemCellView) inflater.inflate(R.layout.item_cell_view, null);
        itemCellView.setWhere("ranking_category");
        itemCellView.setImageWidth(imageWidth);
        itemCellView.setItem(item);
        // Ranks are one-based, so the first item is shown as rank 1.
        itemCellView.setRanking(i + 1);
        // Cell clicks are forwarded to this card's listener, which is looked up at click time and
        // so may be set after build.
        itemCellView.setOnClickItemListener(() -> {
          if (onClickItemListener != null) {
            onClickItemListener.onClick();
          }
        });
        itemCellView.build();
        itemContainer.addView(itemCellView, new LinearLayout.LayoutParams(cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
      }
    }
  }

  /**
   * The listener is notified before either branch. Premium users go to the category screen with
   * the category id and name as extras. Everyone else triggers a purchase event marked as
   * successful.
   */
  private void onClickLabelLayout() {
    if (itemRankingCategory != null) {
      if (onClickItemListener != null) {
        onClickItemListener.onClick();
      }

      if (isPremium) {
        Intent intent = new Intent(getContext(), RankingCategoryActivity.class);
        intent.putExtra("CATEGORY", itemRankingCategory.categoryId1);
        intent.putExtra("CATEGORY_NAME", itemRankingCategory.categoryName);
        getContext().startActivity(intent);
      } else {
        RankingCategoryPurchaseEvent event = new RankingCategoryPurchaseEvent();
        event.setSuccess(true);
        BusHolder.get().post(event);
      }
    }
  }

}
