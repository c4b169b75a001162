/*
 * Renders a card for one liked brand: a label with the brand name and item count, and a row of at
 * most three item cells sized to split the screen width. Butter Knife binds the label and
 * container in onFinishInflate, so build() must run only after inflation. The click handler reads
 * createDate when it fires, not when build() runs.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.ItemGridActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Item;
import jp.daldalor.iqon.models.LikeBrandItemSummary;

public class LikeBrandItemSummaryCardView extends CardView {

  /**
   * This is both the number of equal-width columns and the maximum number of item cells shown.
   */
  private static final int CELL_NUM = 3;

  @BindView(R.id.brand_name_label) SinkLabelView brandNameLabel;
  @BindView(R.id.item_container) LinearLayout itemContainer;

  private LayoutInflater inflater;
  private String createDate;
  private float density;

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Until this runs, brandNameLabel and itemContainer are null, and build() would throw.
    ButterKnife.bind(this);
  }

  public LikeBrandItemSummaryCardView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public LikeBrandItemSummaryCardView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    this.inflater = LayoutInflater.from(context);
    // The density is cached once and converts the 16dp margins in build() to pixels.
    density = Util.getDisplayMetrics(context).density;
  }

  public void setCreateDate(String createDate) {
    this.createDate = createDate;
  }

  /**
   * Worked example of the widths: with widthPixels 1080 and density 3, windowWidth = 1080 - 48 =
   * 1032. Then viewWidth = 1032 / 3 = 344, and imageWidth = 344 - 48 = 296. Integer division drops
   * any remainder pixels.
   */
  public void build(LikeBrandItemSummary likeBrandItemSummary) {
    // 表示するアイテム画像の幅を調整
    DisplayMetrics metrics = Util.getDisplayMetrics(getContext());
    int windowWidth = metrics.widthPixels - (int)(density * 16);
    int viewWidth = windowWidth / CELL_NUM;
    int imageWidth = viewWidth - (int)(density * 16);

    brandNameLabel.setVisibility(VISIBLE);
    brandNameLabel.setUseInternalCard();
    brandNameLabel.setLabelString(likeBrandItemSummary.brandName);
    brandNameLabel.setSubString(String.valueOf(likeBrandItemSummary.itemCount));
    // The brand grid opens only when the brand has more than 3 items. Otherwise the listener is
    // cleared, so a reused card does not keep an earlier brand's handler.
    if(likeBrandItemSummary.itemCount > 3) {
      brandNameLabel.setOnClickListener(view -> ItemGridActivity.startBrand(getContext(), likeBrandItemSummary.brandId, likeBrandItemSummary.brandName, createDate));
    } else {
      brandNameLabel.setOnClickListener(null);
    }
    brandNameLabel.build();

    // Removing the old cells first stops repeated build() calls on a reused card from stacking
    // them.
    itemContainer.removeAllViews();
    // With fewer than three items, only that many cells are added. An empty list leaves the row
    // empty.
    int itemNum = Math.min(CELL_NUM, likeBrandItemSummary.items.size());
    for (int idx=0; idx<itemNum; idx++) {
      Item item = likeBrandItemSummary.items.get(idx);

      // Inflated without a parent, so the layout params are supplied explicitly at addView below.
      ItemCellView itemCellView = (ItemCellView)inflater.inflate(R.layout.item_cell_view, null);
      itemCellView.setWhere("like_brand_item_summary");
      itemCellView.setImageWidth(imageWidth);
      itemCellView.setItem(item);
      itemCellView.build();

      itemContainer.addView(itemCellView, new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
    }
  }
}
