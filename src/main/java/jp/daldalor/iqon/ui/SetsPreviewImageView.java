/*
 * Draws a static preview of a set by painting its item images onto this view's canvas. setLayouts
 * parses layout entries keyed by integer strings, finds their combined bounding box and scales it
 * into a square with displayWidth sides, centered along the shorter side; each SplitItem then
 * starts its own background download. Until its download arrives, an item draws an empty ALPHA_8
 * placeholder of its box size, and each finished download invalidates the view so that onDraw
 * redraws every item. setDisplayWidth must be called before setLayouts, since it sets the target
 * size and seeds the bounding-box minimums.
 */
package jp.daldalor.iqon.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetsPreviewImageView extends ImageView {

    JSONArray layouts;
    int displayWidth;
    int layoutWidth;
    int layoutHeight;
    ArrayList<SplitItem> splitItems = new ArrayList<SplitItem>();
    boolean isDrawing = false;
    /**
     * Smallest top and left over all entries; setDisplayWidth seeds them to displayWidth and
     * setLayouts only lowers them.
     */
    int minTop;
    int minLeft;
    /**
     * Largest bottom and right over all entries, grown from 0 by setLayouts.
     */
    int maxBottom = 0;
    int maxRight = 0;

    public SetsPreviewImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        layouts = null;
        splitItems.clear();
        splitItems = new ArrayList<SplitItem>();
        super.onDetachedFromWindow();
    }

    public void setDisplayWidth(int w) {
        displayWidth = w;
        minTop = w;
        minLeft = w;
    }
    /**
     * Keys are parsed as integers and sorted numerically, so entry 10 comes after entry 9 and is
     * drawn later, on top. A non-integer key or malformed JSON is caught and printed, and no items
     * are added. The first pass only gathers bounds; the items are built in a second pass because
     * each one needs the final layoutWidth and layoutHeight.
     */
    public void setLayouts(String l) {
        try {
            JSONObject layoutsJson = new JSONObject(l);
            Iterator<String> keys = layoutsJson.keys();
            ArrayList<Integer> keysAL = new ArrayList<Integer>();
            while (keys.hasNext()) {
                String key = keys.next();
                keysAL.add(Integer.parseInt(key));
            }
            Collections.sort(keysAL);
            JSONObject layout = null;
            for (Integer key : keysAL) {
                layout = layoutsJson.getJSONObject(key.toString());
                Log.v("JSON", layout.toString());
                int top = (int)layout.getDouble("top");
                int left = (int)layout.getDouble("left");
                // Bottom and right add the integer height and width to the truncated top and left,
                // so a top of 10.7 with height 20 gives bottom 30.
                int bottom = (int)layout.getDouble("top") + layout.getInt("height");
                int right = (int)layout.getDouble("left") + layout.getInt("width");

                if(minTop > top) minTop = top;
                if(minLeft > left) minLeft = left;
                if(maxBottom < bottom) maxBottom = bottom;
                if(maxRight < right) maxRight = right;
            }

            layoutWidth = maxRight - minLeft;
            layoutHeight = maxBottom - minTop;

            int i = 0;
            SplitItem splitItem;
            for (Integer key : keysAL) {
                splitItem = new SplitItem();
                splitItem.setLayout(layoutsJson.getJSONObject(key.toString()), i);
                splitItems.add(splitItem);
                i++;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for(SplitItem item : splitItems) {
            try {
                item.drawInit(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDraw(canvas);
    }

    /**
     * One layout entry: its scaled box, center and affine matrix, and a bitmap that starts as a
     * placeholder and is replaced when the download finishes.
     */
    class SplitItem {
        private Paint mPaint;
        private Matrix bitmapMatrix;
        private float orgX;
        private float orgY;
        private float orgWidth;
        private float orgHeight;
        private Bitmap originalBitmap;
        private String itemId;
        private PointF center;

        public SplitItem() {
            bitmapMatrix = new Matrix();
            mPaint = new Paint();
        }

        /**
         * Scales the bitmap to the box, applies the matrix and draws the result centered on the
         * box's center, so a rotated or skewed item stays centered where its untransformed box
         * was. Both bitmaps are rebuilt on every draw.
         */
        public void drawInit(Canvas canvas) {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, (int)orgWidth, (int)orgHeight, true);
            Bitmap bitmap = Bitmap.createBitmap(
                    resizedBitmap,
                    0,
                    0,
                    (int)orgWidth,
                    (int)orgHeight,
                    bitmapMatrix,
                    true
            );
            float x = center.x - bitmap.getWidth() / 2;
            float y = center.y - bitmap.getHeight() / 2 ;
            RectF dist = new RectF(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
            try {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, src, dist, mPaint);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Scales by displayWidth over the longer side of the bounding box and centers the shorter
         * side. For example, a 400 x 200 bounding box with displayWidth 800 gives a ratio of 2 and
         * marginY (800 - 400) / 2 = 200; the entry's left and top are shifted by minLeft and
         * minTop so the bounding box starts at the view's edge. A square bounding box takes the
         * else branch and gets no margin.
         */
        public void setLayout(JSONObject layout, int index) {
            int marginX = 0;
            int marginY = 0;
            float canvasRatio;
            try {
                if (layoutWidth > layoutHeight) {
                    canvasRatio = (float)displayWidth / (float)layoutWidth;
                    if(layoutHeight * canvasRatio < displayWidth) {
                        marginY = (int)(displayWidth - layoutHeight * canvasRatio) / 2;
                    }
                } else {
                    canvasRatio = (float)displayWidth / (float)layoutHeight;
                    if(layoutWidth * canvasRatio < displayWidth) {
                        marginX = (int)(displayWidth - layoutWidth * canvasRatio) / 2;
                    }
                }

                itemId = layout.getString("id");
                // With inner_item, the drawn box is the inner item's offset and size within the
                // entry.
                if(!layout.isNull("inner_item")) {
                    JSONObject innerItemJSON = layout.getJSONObject("inner_item");
                    orgX = (float)(layout.getDouble("left") + innerItemJSON.getInt("left")) * canvasRatio - minLeft * canvasRatio + marginX;
                    orgY = (float)(layout.getDouble("top") + innerItemJSON.getInt("top")) * canvasRatio - minTop * canvasRatio + marginY;
                    orgWidth = (float)innerItemJSON.getInt("width") * canvasRatio;
                    orgHeight = (float)innerItemJSON.getInt("height") * canvasRatio;
                } else {
                    orgX = (float)layout.getDouble("left") * canvasRatio - minLeft * canvasRatio + marginX;
                    orgY = (float)layout.getDouble("top") * canvasRatio - minTop * canvasRatio + marginY;
                    orgWidth = (float)layout.getDouble("width") * canvasRatio;
                    orgHeight = (float)layout.getDouble("height") * canvasRatio;
                }

                center = new PointF(
                        orgX + orgWidth / 2,
                        orgY + orgHeight / 2
                );

                // execute runs onPreExecute at once, so the placeholder, sized from this box,
                // exists before this method returns.
                UpdateItemImageTask task = new UpdateItemImageTask(
                        Util.getItemImageUrl(itemId, "_clip.png")
                );
                task.execute();

                // Six values a, b, c, d, e, f map to the row-major 3x3 Matrix so that x' = a*x +
                // c*y + e and y' = b*x + d*y + f.
                JSONArray matrixArray = layout.getJSONArray("matrix");
                float[] tmpValues = new float[6];
                for (int i = 0; i < matrixArray.length(); i++) {
                    tmpValues[i] = (float) matrixArray.getDouble(i);
                }
                float[] values = new float[9];
                values[0] = tmpValues[0];
                values[3] = tmpValues[1];
                values[1] = tmpValues[2];
                values[4] = tmpValues[3];
                values[2] = tmpValues[4];
                values[5] = tmpValues[5];
                values[6] = 0;
                values[7] = 0;
                values[8] = 1;

                bitmapMatrix.setValues(values);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class UpdateItemImageTask extends AsyncTask<Void, Void, Bitmap> {
            String imageUrl;

            public UpdateItemImageTask(String u) {
                imageUrl = u;
            }

            @Override
            protected void onPreExecute() {
                // Empty ALPHA_8 bitmap the size of the box, so drawInit has something to scale
                // before the download completes.
                originalBitmap = Bitmap.createBitmap(
                        (int)orgWidth,
                        (int)orgHeight,
                        Bitmap.Config.ALPHA_8
                );
            }

            @Override
            protected Bitmap doInBackground(Void... voids) {
                // Locks on the context, so the downloads of all tasks sharing that context run one
                // at a time.
                synchronized(getContext()) {
                    Bitmap bitmap = null;
                    try {
                        bitmap = ImageViewUpdater.getBitmapFromURL(getContext(), imageUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return bitmap;
                }
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                try {
                    if (result != null) {
                        originalBitmap = result;
                    }
                    if(!isDrawing) invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
