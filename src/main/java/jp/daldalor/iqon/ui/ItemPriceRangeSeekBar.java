/*
 * Draws a grey track with the chosen span in the app colour, two thumbs on price steps and the
 * prices of the chosen steps above, and moves the thumbs by touch. The selection is the two
 * indexes selectedMinValue and selectedMaxValue. Touch keeps the min index at or below the max,
 * while the setters only clamp each index into 0 to 11. indexToX and xToIndex map between a step
 * and a pixel within the padded track, both for drawing and for reading touches.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.libs.Util;

/**
 * Two-thumb price range for the item search filter. The selected values are indexes into
 * PRICE_RANGE; the listener hears the new pair when a thumb is let go.
 */
public class ItemPriceRangeSeekBar extends View {

    /**
     * The price steps. The first and last have a text in PRICE_JA_TEXT_MAP and stand for no
     * bound on that side.
     */
    public static final Integer[] PRICE_RANGE = {0, 1000, 2000, 3000, 5000, 7000, 10000, 15000, 20000, 30000, 50000, 100000};

    /**
     * Texts shown instead of a yen amount for the two end steps.
     */
    public static final Map<Integer, String> PRICE_JA_TEXT_MAP = new HashMap<Integer, String>() {{
        put(0, "下限なし");
        put(100000, "上限なし");
    }};

    public interface OnRangeSeekBarChangeListener {
        /**
         * Both values are indexes into PRICE_RANGE, not prices.
         */
        void onRangeSeekBarValuesChanged(ItemPriceRangeSeekBar bar, Integer minValue, Integer maxValue);
    }

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float density;
    private int selectedMinValue = 0;
    /**
     * Starts at index 11, the last step, so the full range is selected at first.
     */
    private int selectedMaxValue = PRICE_RANGE.length - 1;
    /**
     * Set on ACTION_DOWN and used for every following move of the same gesture.
     */
    private boolean isMinThumbPressed;
    private OnRangeSeekBarChangeListener listener;

    public ItemPriceRangeSeekBar(Context context) {
        this(context, null);
    }

    public ItemPriceRangeSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemPriceRangeSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextSize(12 * density);
    }

    public Integer getSelectedMinValue() {
        return selectedMinValue;
    }

    public Integer getSelectedMaxValue() {
        return selectedMaxValue;
    }

    /**
     * The index is kept within PRICE_RANGE, so a price past the end selects the last step.
     */
    public void setSelectedMinValue(Integer value) {
        selectedMinValue = Math.max(0, Math.min(PRICE_RANGE.length - 1, value));
        invalidate();
    }

    public void setSelectedMaxValue(Integer value) {
        // Clamped on its own; its order against the min index is kept only by touch.
        selectedMaxValue = Math.max(0, Math.min(PRICE_RANGE.length - 1, value));
        invalidate();
    }

    /**
     * The index of the price in PRICE_RANGE, or -1 when it is not one of the steps.
     */
    public Integer getPriceRangeIndex(Integer price) {
        // indexOf compares with equals, so a price of 3000 gives 3.
        return Arrays.asList(PRICE_RANGE).indexOf(price);
    }

    public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener listener) {
        this.listener = listener;
    }

    private float padding() {
        // A 12dp inset on each side, which leaves room for the 8dp thumb radius at the ends.
        return 12 * density;
    }

    private float indexToX(int index) {
        // Example: width 1000px at density 2 gives padding 24 and a 952px track, so index 0 is at
        // 24, index 5 at about 456.7 and index 11 at 976.
        return padding() + (getWidth() - 2 * padding()) * index / (PRICE_RANGE.length - 1);
    }

    private int xToIndex(float x) {
        // Rounds to the nearest step. With the sizes above, x 500 gives 476 / 952 * 11 = 5.5,
        // which rounds to 6. Touches in the padding give values below 0 or above 11.
        return Math.round((x - padding()) / (getWidth() - 2 * padding()) * (PRICE_RANGE.length - 1));
    }

    private String priceText(int index) {
        Integer price = PRICE_RANGE[index];
        // Example: 15000 is shown as "¥15,000".
        return PRICE_JA_TEXT_MAP.containsKey(price) ? PRICE_JA_TEXT_MAP.get(price) : "¥" + Util.getFormattedNumber(price);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track sits at two thirds of the height, below the price texts, whose baseline is one
        // text size from the top.
        float lineY = getHeight() * 2 / 3f;
        float minX = indexToX(selectedMinValue);
        float maxX = indexToX(selectedMaxValue);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.gray));
        paint.setStrokeWidth(2 * density);
        canvas.drawLine(padding(), lineY, getWidth() - padding(), lineY, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.iqon));
        canvas.drawLine(minX, lineY, maxX, lineY, paint);
        canvas.drawCircle(minX, lineY, 8 * density, paint);
        canvas.drawCircle(maxX, lineY, 8 * density, paint);

        paint.setColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(priceText(selectedMinValue), padding(), paint.getTextSize(), paint);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(priceText(selectedMaxValue), getWidth() - padding(), paint.getTextSize(), paint);
    }

    /**
     * A touch takes the nearer thumb, which then follows the finger in whole steps without
     * passing the other thumb.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // Clamped, so a drag past either end pins the thumb to the first or last step.
        int index = Math.max(0, Math.min(PRICE_RANGE.length - 1, xToIndex(event.getX())));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb wins. When both thumbs share a step, a touch left of it takes
                // the min thumb and any other touch takes the max thumb.
                isMinThumbPressed = Math.abs(event.getX() - indexToX(selectedMinValue)) < Math.abs(event.getX() - indexToX(selectedMaxValue))
                        || (selectedMinValue == selectedMaxValue && index < selectedMinValue);
                // Keeps a scrolling parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                // fall through
            case MotionEvent.ACTION_MOVE:
                // ACTION_DOWN falls through to here, so the chosen thumb jumps to the touched step
                // at once. The caps let the thumbs meet but not cross.
                if (isMinThumbPressed) {
                    selectedMinValue = Math.min(index, selectedMaxValue);
                } else {
                    selectedMaxValue = Math.max(index, selectedMinValue);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears the final pair once per gesture, including a cancelled one.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onRangeSeekBarValuesChanged(this, selectedMinValue, selectedMaxValue);
                }
                return true;
            default:
                return true;
        }
    }
}
