package jp.daldalor.iqon.ui.feedback;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A translucent black circle with an optional centered white label. UserListView uses it for the
 * count of users not shown.
 */
public class RoundMaskView extends View {
    private Paint paint = new Paint();

    private Paint textPaint = new Paint();
    private String text;

    public RoundMaskView(Context context) {
        this(context, null);
    }

    public RoundMaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * This does not invalidate the view, so new text appears on the next draw.
     */
    public void setText(String text) {
        this.text = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;

        paint.setColor(Color.BLACK);
        // An alpha of 80 out of 255 is about 31% opacity.
        paint.setAlpha(80);
        paint.setAntiAlias(true);
        canvas.drawCircle(centerX, centerY, getWidth() / 2, paint);

        if (text != null) {
            textPaint.setColor(Color.WHITE);
            // The 12sp size is converted with scaledDensity, so it follows the user's font size
            // setting.
            textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
            textPaint.setAntiAlias(true);

            // Center the text horizontally and vertically around the circle's center
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            float textX = centerX -  textPaint.measureText(text)/2;
            // Ascent is negative. With ascent -28 and descent 8, the baseline lands 10px below
            // centerY.
            float textY = centerY - (metrics.ascent + metrics.descent)/2;

            canvas.drawText(text, textX, textY, textPaint);
        }
    }
}
