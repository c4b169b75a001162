/*
 * Fills a circle in the app's iqon colour, centred in the view, with a diameter equal to the
 * view's shorter side.
 */
package jp.daldalor.iqon.ui.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import jp.daldalor.iqon.R;

/**
 * The small round dot that marks a feedback tab with unread entries.
 */
public class IndicatorView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The colour is read once, at construction.
        paint.setColor(ContextCompat.getColor(context, R.color.iqon));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 20×12 view gets radius 6 at (10, 6).
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
