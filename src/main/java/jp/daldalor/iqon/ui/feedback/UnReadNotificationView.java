package jp.daldalor.iqon.ui.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;

/**
 * A tab cell with a text and a small unread dot.
 */
public class UnReadNotificationView extends RelativeLayout
{
  private static final int TAB_VIEW_PADDING_DIPS = 16;

  @BindView(R.id.feedback_tab_cell_layout)
  FrameLayout feedbackTabCellLayout;

  @BindView(R.id.feedback_tab_text)
  TextView tabText;

  @BindView(R.id.unread_indicator)
  IndicatorView indicatorView;

  public UnReadNotificationView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public UnReadNotificationView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setText(String text) {
    tabText.setText(text);
  }

  public void setTextColor(int color) {
    tabText.setTextColor(color);
  }

  public void showIndicator() {
    indicatorView.setVisibility(VISIBLE);
  }

  public void hideIndicator() {
    // INVISIBLE rather than GONE keeps the dot's space, so the tab does not shift when the dot
    // toggles.
    indicatorView.setVisibility(INVISIBLE);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    ButterKnife.bind(this);

    TypedValue outValue = new TypedValue();
    // Uses the theme's selectableItemBackground for touch feedback. Resolving references makes
    // resourceId point to the actual drawable.
    getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
    setBackgroundResource(outValue.resourceId);

    float density = getResources().getDisplayMetrics().density;
    // At density 2.0: padding 32px, sides 64px, margin 44px. On a tablet the sides are 96px and
    // the margin 72px.
    int padding = (int)(TAB_VIEW_PADDING_DIPS * density);
    int adjustSize = (int)(1 * density);

    int side = padding * 2;
    int margin = (int)(22 * density);

    if (Util.isTablet(getContext().getApplicationContext())) {
      side = padding * 3;
      margin = (int)(36 * density);
    }

    // The top padding is 1dp less than the bottom padding.
    feedbackTabCellLayout.setPadding(side, padding - adjustSize, side, padding);

    // A 6dp dot, vertically centered and set in from the left by the margin.
    int indicatorSize = (int)(6 * density);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(indicatorSize, indicatorSize);
    lp.setMargins(margin, 0, 0, 0);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    indicatorView.setLayoutParams(lp);
  }
}
