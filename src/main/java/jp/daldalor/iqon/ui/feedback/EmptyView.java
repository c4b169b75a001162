package jp.daldalor.iqon.ui.feedback;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;

/**
 * Placeholder for an empty list, with three text lines, an image and an action button. The fields
 * are bound in onFinishInflate, so the setters only work after inflation.
 */
public class EmptyView extends RelativeLayout
{
  /**
   * Supplies the three lines of text shown in the placeholder.
   */
  public interface EmptyMessage {
    String line1();

    String line2();

    String line3();
  }

  @BindView(R.id.empty_text_line_1)
  TextView emptyTextLine1;

  @BindView(R.id.empty_text_line_2)
  TextView emptyTextLine2;

  @BindView(R.id.empty_text_line_3)
  TextView emptyTextLine3;

  @BindView(R.id.empty_image)
  ImageView emptyImage;

  @BindView(R.id.empty_action_button)
  Button actionButton;

  /**
   * Kept so the image can be resized again when the configuration changes.
   */
  private int resId;

  public EmptyView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public void setEmptyImage(int resId) {
    this.resId = resId;
    emptyImage.setImageResource(resId);
    resizeEmptyImage();
  }

  public void setEmptyMessage(EmptyMessage emptyMessage) {
    emptyTextLine1.setText(emptyMessage.line1());
    emptyTextLine2.setText(emptyMessage.line2());
    emptyTextLine3.setText(emptyMessage.line3());
  }

  public void setButtonText(int resId) {
    this.actionButton.setText(resId);
  }

  public void setOnClickActionButtonListener(View.OnClickListener listener) {
    this.actionButton.setOnClickListener(listener);
  }

  @Override
  protected void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rotation changes whether the image is shown and the screen height, so both the layout and
    // the image size are recomputed.
    toggleEmptyImage();
    resizeEmptyImage();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Binding must come first, because toggleEmptyImage uses the bound views.
    ButterKnife.bind(this);
    toggleEmptyImage();
  }

  private void toggleEmptyImage() {
    RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    if (Util.isLandscape(getContext().getApplicationContext())) {
      emptyImage.setVisibility(GONE);
      lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp1.addRule(RelativeLayout.ABOVE, R.id.empty_text_line_2);
      lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp2.addRule(RelativeLayout.ABOVE, R.id.empty_text_line_3);
      // This is a 2dp gap; at density 2.0 it is 4px.
      lp2.setMargins(0, (int)(2 * getResources().getDisplayMetrics().density), 0, 0);
      lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
      lp3.setMargins(0, (int)(2 * getResources().getDisplayMetrics().density), 0, 0);
    } else {
      emptyImage.setVisibility(VISIBLE);
      lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp1.addRule(RelativeLayout.ABOVE, R.id.empty_text_line_2);
      lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
      lp2.setMargins(0, (int)(2 * getResources().getDisplayMetrics().density), 0, 0);
      lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
      lp3.addRule(RelativeLayout.BELOW, R.id.empty_text_line_2);
      lp3.setMargins(0, (int)(2 * getResources().getDisplayMetrics().density), 0, 0);
    }

    emptyTextLine1.setLayoutParams(lp1);
    emptyTextLine2.setLayoutParams(lp2);
    emptyTextLine3.setLayoutParams(lp3);
  }

  private void resizeEmptyImage() {
    Drawable d = ContextCompat.getDrawable(getContext(), resId);

    if (d != null) {
      int height = Util.getDisplayMetrics(getContext()).heightPixels;
      // The image height is three fifths of the screen height, with the aspect ratio kept. A
      // 1920px screen gives 1152 (integer division); a 400px-tall drawable then gets ratio 2.88.
      float ratio = (float) (height * 3 / 5) / d.getIntrinsicHeight();
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) (d.getIntrinsicWidth() * ratio), (int) (d.getIntrinsicHeight() * ratio));

      // The image sits at the bottom, horizontally centered.
      lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
      emptyImage.setLayoutParams(lp);
    }
  }
}
