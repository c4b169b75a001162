package jp.daldalor.iqon.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round swatch of the colour chosen in the editor's item search filter. The code is hex without
 * "#", as ColorPalletManager gives it; "00000000" draws nothing.
 */
public class RoundView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundView(Context context) {
        this(context, null);
    }

    public RoundView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setColor(Color.TRANSPARENT);
    }

    public void setColorCode(String colorCode) {
        paint.setColor(Color.parseColor("#" + colorCode));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
    }
}
