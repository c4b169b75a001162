/*
 * Draws a row of page markers for a ViewPager, one per adapter page, with the selected page
 * marked. setViewPager reads the page count and registers a page listener that refreshes the count
 * and position on each selection. That listener also forwards every event to an optional listener
 * set with setOnPageChangeListener. onDraw centres the row using sizes from calcIndicatorParams.
 * It draws either current and normal bitmap dots, or, after showNumber, numbered labels with a
 * filled circle behind the selected one. Marker spacing comes from the first attribute of the
 * UIViewPagerCircleIndicator styleable and falls back to 8 dp.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import jp.daldalor.iqon.R;

// ViewPager の page 位置のindicator
public class UIViewPagerCircleIndicator extends View {

    // ViewPager が持っているView数
    private int mNumOfViews;
    /**
     * Bitmap for the selected page; its width and height also set the slot size in bitmap mode.
     */
    private Bitmap currentIndicator;
    private Bitmap normalIndicator;
    private int mPosition;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener onPageChangeListener;

    /**
     * Gap between markers in px, 8 dp by default. It is replaced by the styled attribute in the
     * constructor or by setDistance.
     */
    private float distance = getContext().getResources().getDisplayMetrics().density * 8;

    private boolean isShowNumber;

    /**
     * Radius in dp of the highlight circle in number mode. calcIndicatorParams uses this raw
     * value, without density, for the slot width.
     */
    private static final int SHOW_NUMBER_CIRCLE_RADIUS = 9;

    private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public UIViewPagerCircleIndicator(Context context) {
        this(context, null);
    }

    public UIViewPagerCircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UIViewPagerCircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads index 0 of the styleable array; the recycle in finally releases the TypedArray
        // even if reading fails.
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.UIViewPagerCircleIndicator, 0, 0);
        try {
            distance = array.getDimension(0, getContext().getResources().getDisplayMetrics().density * 8);
        } finally {
            array.recycle();
        }
        loadBitmap();
    }

    public void loadBitmap() {
        final Resources r = getResources();
        currentIndicator = BitmapFactory.decodeResource(r, R.drawable.walkthrough_indicator_current);
        normalIndicator = BitmapFactory.decodeResource(r, R.drawable.walkthrough_indicator_normal);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    // position 位置の page を選択する
    public void setPosition(int position) {
        // position が mViewPager の範囲内にあることを確認する
        if (position < this.mNumOfViews) {
            this.mPosition = position;
            if (mViewPager != null) {
                mViewPager.setCurrentItem(mPosition);
            }
            // Redraws so the highlight moves to the new position.
            invalidate();
        }
    }

    /**
     * Takes pixels; the new gap appears on the next redraw.
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    public void showNumber() {
        isShowNumber = true;
    }

    /**
     * Until this is called the page count stays 0 and nothing is drawn. The count is read again on
     * every page selection.
     */
    public void setViewPager(final ViewPager viewPager) {
        this.mViewPager = viewPager;
        updateNumOfViews();
        this.mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (onPageChangeListener != null) onPageChangeListener.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (onPageChangeListener != null) onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // Recounts first so the bound check in setPosition uses the current adapter size.
                updateNumOfViews();
                setPosition(position);
                if (onPageChangeListener != null) onPageChangeListener.onPageSelected(position);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        IndicatorParams params = calcIndicatorParams();

        final int indicatorWidth = params.indicatorWidth;
        final int halfOfIndicatorHeight = params.halfOfIndicatorHeight;
        final float center = params.center;

        for (int i = 0; i < mNumOfViews; i++) {
            // The row is centred on center: the first slot sits (n-1)*(distance+width)/2 to its
            // left. For example, with 3 pages, width 20, distance 24 and view width 300 in bitmap
            // mode, center = (300-20)/2 = 140, so the first x = 140 - 2*(12+10) = 96, then 140 and
            // 184.
            float cx = center - (this.mNumOfViews - 1) * (distance / 2 + indicatorWidth / 2);
            cx += i * (distance + indicatorWidth);
            float cy = getHeight() / 2f;


            if (isShowNumber) {
                if (mPosition == i) {
                    // In number mode the selected page gets a filled circle behind white text; the
                    // other pages get grey text only.
                    circlePaint.setColor(ContextCompat.getColor(getContext(), R.color.iqon));
                    canvas.drawCircle(cx, cy, SHOW_NUMBER_CIRCLE_RADIUS * getResources().getDisplayMetrics().density, circlePaint);

                    textPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.white));
                    textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
                } else {
                    textPaint.setColor(ContextCompat.getColor(getContext(), R.color.text_color_gray));
                    textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
                }
                String text = String.valueOf(i + 1);
                float textWidth = textPaint.measureText(text);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                // Baseline that centres the text vertically. ascent is negative, so subtracting
                // (descent+ascent)/2 moves the baseline below the middle by half the glyph height.
                float baseY = getHeight() / 2 - (fontMetrics.descent + fontMetrics.ascent) / 2;
                canvas.drawText(text, cx - textWidth / 2, baseY, textPaint);
            } else {
                // Bitmaps are drawn from their top-left corner, so the position moves up by half
                // the height to centre them vertically; cx is already the left edge.
                cy -= halfOfIndicatorHeight;
                if (mPosition == i) {
                    canvas.drawBitmap(this.currentIndicator, cx, cy, null);
                } else {
                    canvas.drawBitmap(this.normalIndicator, cx, cy, null);
                }
            }
        }
    }

    private IndicatorParams calcIndicatorParams() {
        int indicatorWidth;
        int halfOfIndicatorHeight;
        float center;
        // In number mode cx is the circle centre, so the row centre is the view's middle. In
        // bitmap mode cx is a bitmap's left edge, so half the bitmap's width is taken off.
        if (isShowNumber) {
            indicatorWidth = SHOW_NUMBER_CIRCLE_RADIUS * 2;
            halfOfIndicatorHeight = SHOW_NUMBER_CIRCLE_RADIUS * 2;
            center = getWidth() / 2;
        } else {
            indicatorWidth = currentIndicator.getWidth();
            halfOfIndicatorHeight = currentIndicator.getHeight() / 2;
            center = (getWidth() - indicatorWidth) / 2;
        }
        return new IndicatorParams(indicatorWidth, halfOfIndicatorHeight, center);
    }

    /**
     * A pager without an adapter counts as zero pages, so onDraw draws nothing.
     */
    private void updateNumOfViews() {
        if (this.mViewPager.getAdapter() == null) {
            this.mNumOfViews = 0;
        } else {
            this.mNumOfViews = this.mViewPager.getAdapter().getCount();
        }
    }

    /**
     * Holds the layout numbers for one onDraw pass.
     */
    private static class IndicatorParams {
        public int indicatorWidth;
        public int halfOfIndicatorHeight;
        public float center;

        public IndicatorParams(int indicatorWidth, int halfOfIndicatorHeight, float center) {
            this.indicatorWidth = indicatorWidth;
            this.halfOfIndicatorHeight = halfOfIndicatorHeight;
            this.center = center;
        }
    }
}
