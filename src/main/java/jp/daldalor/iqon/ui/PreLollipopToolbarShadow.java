/*
 * Draws a toolbar drop shadow from a drawable resource and shows itself only on API levels up to
 * KitKat, staying GONE on later releases. All three constructors lead into init, so inflating from
 * XML and creating the view in code give the same result.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.daldalor.iqon.R;

public class PreLollipopToolbarShadow extends View {
  public PreLollipopToolbarShadow(Context context) {
    this(context, null);
  }

  public PreLollipopToolbarShadow(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PreLollipopToolbarShadow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init();
  }

  private void init() {
    Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.pre_lollipop_toolbar_shadow);
    // setBackground exists from Jelly Bean on; older releases need the deprecated
    // setBackgroundDrawable.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      setBackground(drawable);
    } else {
      setBackgroundDrawable(drawable);
    }

    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
      setVisibility(View.VISIBLE);
    } else {
      setVisibility(View.GONE);
    }
  }
}
