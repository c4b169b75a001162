/*
 * Renders one saved search condition as a list row. build parses a conditions string into an
 * ItemSearchQuery and appends each set field (keyword, category, brand, price range, sale, option
 * names, colour swatch) to one styled text, with a delimiter coloured by disable_color between
 * them. The isFirstLetter flag is shared by build and appendDelimiter and is reset at the start of
 * each build, so the first condition gets no leading delimiter. setEditMode must come before
 * build, because build reads the mode once to choose between the move and remove icons and a row
 * click that opens ItemSearchResultActivity.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import jp.daldalor.iqon.ItemSearchResultActivity;
import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.item.search.ItemSearchQuery;

public class SearchConditionsCellView extends FrameLayout {

  private static final String DELIMITER = " ｜ ";
  /**
   * True until the first condition is appended; appendDelimiter clears it instead of writing a
   * delimiter for that first condition.
   */
  private boolean isFirstLetter;

  @BindView(R.id.conditions_text)
  AppCompatTextView conditionsText;
  @BindView(R.id.remove_icon)
  AppCompatImageView removeIcon;
  @BindView(R.id.move_icon)
  AppCompatImageView moveIcon;
  @BindView(R.id.border_bottom)
  View borderBottom;

  private OnClickRemoveIconListener onClickRemoveIconListener;

  public interface OnClickRemoveIconListener {
    void onClick();
  }

  private boolean isEditMode = false;
  /**
   * Counts ACTION_DOWN events on the move icon for the life of this view, not per build, so a
   * rebuilt row keeps its count.
   */
  private int moveIconClickCounter = 0;

  public SearchConditionsCellView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SearchConditionsCellView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);
  }

  public void setEditMode(boolean editMode) {
    this.isEditMode = editMode;
  }

  public void setOnClickRemoveIconListener(OnClickRemoveIconListener onClickRemoveIconListener) {
    this.onClickRemoveIconListener = onClickRemoveIconListener;
  }

  /**
   * 最後の検索条件セルはborderBottomを非表示にする
   */
  public void hideBorderBottom(boolean isLast) {
    if (isLast) {
      borderBottom.setVisibility(INVISIBLE);
    }
  }

  public void build(String conditions, ArrayList<Object> itemCategoryObjectList, boolean isPremium) {
    ItemSearchQuery itemSearchQuery = ItemSearchQuery.Builder().parse(conditions);
    isFirstLetter = true;

    // 表示部分には全てではなく・・・で省略する
    SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
    updateCondition(spannableStringBuilder, itemSearchQuery.keyword);
    updateCondition(spannableStringBuilder, itemSearchQuery.categoryName);
    updateCondition(spannableStringBuilder, itemSearchQuery.brandName);
    // The price range counts as one condition. With only a minimum the text ends in 〜, with only a
    // maximum it starts with 〜, and with both it reads min〜max, each price prefixed with ¥.
    if (itemSearchQuery.priceMin != null || itemSearchQuery.priceMax != null) {
      appendDelimiter(spannableStringBuilder);
      if (itemSearchQuery.priceMin != null) {
        spannableStringBuilder.append(String.format("¥%s", Util.getFormattedNumber(itemSearchQuery.priceMin.intValue())));
      }
      spannableStringBuilder.append("〜");
      if (itemSearchQuery.priceMax != null) {
        spannableStringBuilder.append(String.format("¥%s", Util.getFormattedNumber(itemSearchQuery.priceMax.intValue())));
      }
    }
    if (itemSearchQuery.discount) {
      appendDelimiter(spannableStringBuilder);
      spannableStringBuilder.append(strEllipsize(getContext().getString(R.string.sale)));
    }
    updateCondition(spannableStringBuilder, itemSearchQuery.pattern.selectedOptionName);
    updateCondition(spannableStringBuilder, itemSearchQuery.material.selectedOptionName);
    updateCondition(spannableStringBuilder, itemSearchQuery.design.selectedOptionName);
    updateCondition(spannableStringBuilder, itemSearchQuery.sleeveLength.selectedOptionName);
    updateCondition(spannableStringBuilder, itemSearchQuery.dressLength.selectedOptionName);
    updateCondition(spannableStringBuilder, itemSearchQuery.heel.selectedOptionName);
    if (itemSearchQuery.color != null) {
      appendDelimiter(spannableStringBuilder);
      spannableStringBuilder.append(" ");

      // The stored colour has no leading #, so one is added; Color.parseColor throws
      // IllegalArgumentException if the result is not a colour it can parse.
      int color = Color.parseColor("#" + itemSearchQuery.color);
      // The swatch is 14 dp converted to pixels, e.g. 28 px at density 2.0.
      int size = (int) (14 * getContext().getResources().getDisplayMetrics().density);
      DynamicColorDrawable drawable = new DynamicColorDrawable(color, size);
      ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
      // The span covers only the single space appended just above, so that character is drawn as
      // the swatch; the space appended after it pads the end of the text.
      spannableStringBuilder.setSpan(imageSpan, spannableStringBuilder.length() - 1, spannableStringBuilder.length(), 0);

      spannableStringBuilder.append(" ");
    }

    // When the query has no displayable condition, the row shows the all string instead of empty
    // text.
    if (TextUtils.isEmpty(spannableStringBuilder)) {
      spannableStringBuilder.append(getContext().getString(R.string.all));
    }
    conditionsText.setText(spannableStringBuilder);

    if (isEditMode) {
      moveIcon.setVisibility(VISIBLE);
      // 2回目以降のタッチで操作方法のtoastを出す
      moveIcon.setOnTouchListener((view, event) -> {
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (moveIconClickCounter > 0) {
            Toast.makeText(getContext(), R.string.search_top_search_conditions_help_message, Toast.LENGTH_LONG).show();
          }
          moveIconClickCounter++;
          handled = true;
        }
        return handled;
      });
      removeIcon.setVisibility(VISIBLE);
      // The listener field is read at click time, so it may be set or replaced after build.
      removeIcon.setOnClickListener(view -> {
        if (onClickRemoveIconListener != null) {
          onClickRemoveIconListener.onClick();
        }
      });
    } else {
      // The query, category list and premium flag captured by this build are sent with the intent
      // when the row is tapped; the remove listener is not used in this mode.
      setOnClickListener(view -> {
        // タッチ時は条件を設定して検索結果画面へ遷移
        ItemSearchResultActivity.ItemSearchParameterSet itemSearchParameterSet = new ItemSearchResultActivity.ItemSearchParameterSet(itemCategoryObjectList, itemSearchQuery, isPremium, ItemSearchResultActivity.ItemSearchParameterSet.SaveButton.HIDE);
        Intent intent = ItemSearchResultActivity.createIntent(getContext(), itemSearchParameterSet);
        getContext().startActivity(intent);
      });
    }
  }

  private void updateCondition(SpannableStringBuilder spannableStringBuilder, String strCondition) {
    if (strCondition != null) {
      // 区切りを加える
      appendDelimiter(spannableStringBuilder);
      // 設定されている条件のみを検索条件に加える
      spannableStringBuilder.append(strEllipsize(strCondition));
    }
  }

  /**
   * 10文字を超える条件を省略する（UI表記上）
   */
  private String strEllipsize(String condition) {
    // For example, a 12-character name keeps its first 10 characters plus "...", giving 13
    // characters, while exactly 10 characters is left as is. A null argument would throw here, so
    // updateCondition checks for null first.
    if (condition.length() > 10) {
      return condition.substring(0, 10) + "...";
    } else {
      return condition;
    }
  }

  /**
   * 条件の間に区切り文字を差し込む
   */
  private void appendDelimiter(SpannableStringBuilder spannableStringBuilder) {
    if (isFirstLetter) {
      isFirstLetter = false;
    } else {
      spannableStringBuilder.append(DELIMITER);
      int color = ContextCompat.getColor(getContext(), R.color.disable_color);
      // The span range is just the delimiter appended above, so only the separator takes the
      // colour and the conditions keep the default text colour.
      spannableStringBuilder.setSpan(new ForegroundColorSpan(color), spannableStringBuilder.length() - DELIMITER.length(), spannableStringBuilder.length(), 0);
    }
  }

  /**
   * 色の動的 Drawable
   */
  private static class DynamicColorDrawable extends Drawable {
    private int color;
    private RectF rectF;
    private Paint paint;

    private DynamicColorDrawable(int color, int size) {
      this.color = color;

      rectF = new RectF(0, 0, size, size);
      paint = new Paint();

      // ImageSpan sizes itself from the drawable's bounds, so the bounds are set here to size by
      // size.
      setBounds(0, 0, size, size);
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
      // White is drawn as an outline in a fixed colour instead of a fill, and every other colour
      // fills the square. STROKE is set only on this path, and each drawable holds one colour, so
      // the paint style never needs resetting.
      if (color == Color.WHITE) {
        paint.setColor(Color.parseColor("#bababa"));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rectF, paint);
        return;
      }

      paint.setColor(color);
      canvas.drawRect(rectF, paint);
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
      return 0;
    }
  }
}
