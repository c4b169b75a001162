/*
 * Holds the palette color codes from ColorPalletManager as ArrayAdapter items and defines
 * RoundView, a view that paints one color code as a rounded rectangle. A RoundView keeps its color
 * code in its view tag, and onDraw reads the tag back on every draw. Codes are hex strings without
 * '#', which is added before parsing.
 */
package jp.daldalor.iqon.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import jp.daldalor.iqon.commons.ColorPalletManager;

public class ColorPalletAdapter extends ArrayAdapter<String> {

    protected HashMap<String, Integer> facetColorMapForColorCode;

    public ColorPalletAdapter(Context context) {
        // A mutable ArrayList is passed because ArrayAdapter.addAll needs a modifiable backing
        // list to append the palette codes.
        super(context, 0, new ArrayList<>());
        String[] colors = ColorPalletManager.getColors();
        addAll(colors);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        return null;
    }

    public void setFacetColorMap(HashMap<String, Integer> facetColorMapForColorCode) {
        this.facetColorMapForColorCode = facetColorMapForColorCode;
    }

    public class RoundView extends View {

        private Paint paint;
        private RectF rectF;

        public RoundView(Context context, String newColorCode) {
            super(context);

            // The color code is stored as the view tag, and onDraw casts the tag back to String,
            // so the tag must stay a String color code.
            setTag(newColorCode);

            paint = new Paint();
            rectF = new RectF(0, 0, getWidth(), getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            String tag = (String) getTag();

            // White ("ffffff") is drawn as a grey rounded rectangle with a white one inset by 1px
            // on top, which leaves a 1px grey outline with 10px corner radii. The rectangle is
            // rebuilt from the current size on each draw because the constructor runs before
            // layout, when getWidth and getHeight are still 0.
            if (tag.equals("ffffff")) {
                paint.setColor(Color.parseColor("#bababa"));
                rectF.set(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(rectF, 10, 10, paint);

                paint.setColor(Color.WHITE);
                rectF.set(1, 1, getWidth() - 1, getHeight() - 1);
                canvas.drawRoundRect(rectF, 10, 10, paint);
            } else {

                // Other codes are first mapped to their display color, which must be bare hex
                // because '#' is prepended; Color.parseColor throws IllegalArgumentException on a
                // code it cannot parse.
                String displayColorCode = ColorPalletManager.getDisplayColor(tag);
                paint.setColor(Color.parseColor("#" + displayColorCode));
                rectF.set(0, 0, getWidth(), getHeight());
                canvas.drawRoundRect(rectF, 10, 10, paint);
            }
        }
    }
}
