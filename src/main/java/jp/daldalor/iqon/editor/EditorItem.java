/*
 * Represents one item image placed on the editor canvas. It downloads the item's clipped image in
 * the background and keeps the item's size, center and an affine matrix. It draws the transformed
 * image and, when selected, an outline with four corner buttons. Layouts can be restored from
 * JSON, where positions are scaled from a 480-pixel-wide reference unless the data is local. Size
 * setters and setCenter recompute the four transformed corner points through updateCoordinate,
 * which drawing, hit testing and getRect all read. When the download ends, updateBitmap replaces
 * the placeholder, sizes the item and asks the canvas view to relayout, or calls its
 * removeTargetItem if the download failed.
 */
package jp.daldalor.iqon.editor;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.AsyncTask;

import java.util.Arrays;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.editor.ui.EditorCanvasView;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorItem {
    private final EditorActivity editorActivity;
    public String itemId;
    public float width = 0;
    public float height = 0;
    public float initLength = 0;
    /**
     * Height divided by width. setWidth uses it to keep the aspect ratio, and it is reset from
     * each new bitmap and from JSON layouts.
     */
    private float ratio = 1;
    /**
     * The unrotated box around center, recomputed by updateCoordinate from center, width and
     * height.
     */
    private float left;
    private float top;
    private float right;
    private float bottom;
    public Bitmap originalBitmap;
    /**
     * originalBitmap scaled to width×height and transformed by bitmapMatrix. It may be the same
     * object as originalBitmap when building the transformed copy failed.
     */
    public Bitmap rotatedBitmap;
    public PointF center;
    public boolean isSelected;
    /**
     * bitmapMatrix transforms the image about its own origin. buttonMatrix carries the same
     * rotation for the corner buttons, plus an offset of half a button so each button image is
     * centered on its corner.
     */
    private Matrix bitmapMatrix;
    private Matrix buttonMatrix;
    /**
     * Shared by all items. sharedInit resets it to 150 density-independent pixels, for example 450
     * px at density 3.
     */
    public static float defaultWidth = 150;
    private Bitmap rotateButtonBitmap;
    private Bitmap zoomButtonForLeftTopBitmap;
    private Bitmap zoomButtonForRightBottomBitmap;
    private Bitmap zoomButtonForLeftBottomBitmap;
    public String categoryId;

    /**
     * Forces one rebuild of rotatedBitmap on the next draw; drawInCanvas clears it afterwards.
     */
    public boolean isForceLoadBitmap;

    /**
     * Corners of the transformed box in canvas coordinates. Only updateCoordinate assigns them.
     */
    private PointF leftTop;
    private PointF rightTop;
    private PointF leftBottom;
    private PointF rightBottom;

    /**
     * Starts the asynchronous download first, then shows an ALPHA_8 placeholder square of
     * defaultWidth until updateBitmap replaces it.
     */
    public EditorItem(EditorActivity editorActivity, String itemId) {
        this.editorActivity = editorActivity;
        this.itemId = itemId;
        downloadBitmap();
        setBitmap(Bitmap.createBitmap((int) defaultWidth, (int) defaultWidth, Bitmap.Config.ALPHA_8));
        sharedInit();
    }

    public EditorItem(EditorActivity editorActivity, JSONObject layoutJson, Boolean isLocal) {
        this.editorActivity = editorActivity;

        float ratio = 1f;
        // Remote layouts are stored for a 480-pixel-wide canvas. On a 1080-pixel-wide screen the
        // ratio is 2.25, so a left of 100 becomes 225.
        if (!isLocal) {
            ratio = editorActivity.getResources().getDisplayMetrics().widthPixels / 480f;
        }

        try {
            itemId = layoutJson.getString("id");
            // The download runs asynchronously. sharedInit, which follows, must run before the
            // matrix code below because it creates bitmapMatrix, buttonMatrix and the button
            // bitmaps that code reads.
            downloadBitmap();
            // init
            sharedInit();

            left = (float) layoutJson.getDouble("left") * ratio;
            top = (float) layoutJson.getDouble("top") * ratio;

            width = (float) layoutJson.getDouble("width") * ratio;
            height = (float) layoutJson.getDouble("height") * ratio;
            right = left + width;
            bottom = top + height;

            this.ratio = height / width;
            center = new PointF(left + width / 2, top + height / 2);
            // category_id2 takes precedence over category_id1. If both are null, categoryId stays
            // unset.
            if (!layoutJson.isNull("category_id2")
                    && layoutJson.getString("category_id2") != null) {
                categoryId = layoutJson.getString("category_id2");
            } else if (!layoutJson.isNull("category_id1")
                    && layoutJson.getString("category_id1") != null) {
                categoryId = layoutJson.getString("category_id1");
            }
            // initLength keeps the layout height so updateBitmap can restore this size after the
            // downloaded bitmap resets width and height.
            if (this.ratio > 0) {
                initLength = height;
            } else {
                initLength = width;
            }

            // The JSON array holds an affine transform as [a, b, c, d, tx, ty], mapping x' = a·x +
            // c·y + tx and y' = b·x + d·y + ty. It is copied into Android's 3×3 layout with a
            // fixed last row of 0, 0, 1, and missing entries stay 0.
            JSONArray matrixJson = layoutJson.getJSONArray("matrix");
            float matrix[] = new float[6];
            for (int i = 0; i < matrixJson.length(); i++) {
                matrix[i] = (float) matrixJson.getDouble(i);
            }

            float[] matrix2 = new float[9];
            matrix2[Matrix.MSCALE_X] = matrix[0];
            matrix2[Matrix.MSKEW_X] = matrix[2];
            matrix2[Matrix.MSKEW_Y] = matrix[1];
            matrix2[Matrix.MSCALE_Y] = matrix[3];
            matrix2[Matrix.MTRANS_X] = matrix[4];
            matrix2[Matrix.MTRANS_Y] = matrix[5];
            matrix2[Matrix.MPERSP_0] = 0f;
            matrix2[Matrix.MPERSP_1] = 0f;
            matrix2[Matrix.MPERSP_2] = 1f;
            bitmapMatrix.setValues(matrix2);
            buttonMatrix.setValues(matrix2);
            // setValues discarded the half-button offset from sharedInit, so it is applied again.
            // It is applied before the layout transform so the offset turns with the buttons.
            buttonMatrix.preTranslate(-(float) zoomButtonForLeftBottomBitmap.getWidth() / 2,
                    -(float) zoomButtonForLeftBottomBitmap.getHeight() / 2);

            // Recomputes the box and corner points from the restored center, size and matrix.
            updateCoordinate();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    /**
     * Creates the matrices and button bitmaps, so it must run before anything that uses them. It
     * also resets center to the origin and sets defaultWidth for this screen's density.
     */
    private void sharedInit() {
        center = new PointF(0, 0);
        defaultWidth = 150 * editorActivity.getResources().getDisplayMetrics().density;
        final Resources res = editorActivity.getResources();

        rotateButtonBitmap = BitmapFactory.decodeResource(res, R.drawable.editor_rotate_button);
        zoomButtonForLeftTopBitmap = BitmapFactory.decodeResource(res, R.drawable.editor_zoom_button_left_top);
        zoomButtonForRightBottomBitmap = BitmapFactory.decodeResource(res, R.drawable.editor_zoom_button_right_bottom);
        zoomButtonForLeftBottomBitmap = BitmapFactory.decodeResource(res, R.drawable.editor_zoom_button_left_bottom);
        bitmapMatrix = new Matrix();
        buttonMatrix = new Matrix();
        // Shifts buttons by half the left-bottom button's size, used for all four, so a later
        // postTranslate to a corner centers the button on that corner.
        buttonMatrix.postTranslate(-(float) zoomButtonForLeftBottomBitmap.getWidth() / 2, -(float) zoomButtonForLeftBottomBitmap.getHeight() / 2);
    }

    private void downloadBitmap() {
        // The task downloads in the background and calls updateBitmap on completion.
        UpdateItemImageTask task = new UpdateItemImageTask(Util.getItemImageUrl(itemId, "_clip.png"));
        task.execute();
    }

    /**
     * Keeps the aspect ratio: with ratio 2, setWidth(100) gives a height of 200.
     */
    public void setWidth(float width) {
        height = ratio * width;
        this.width = width;

        updateCoordinate();
    }

    /**
     * Scales width by the same factor as height. For example, width 100 and height 200 with
     * setHeight(300) gives width 150. Needs a nonzero current height.
     */
    public void setHeight(float height) {
        width = width * height / this.height;
        this.height = height;

        updateCoordinate();
    }

    /**
     * The button bitmaps are recycled here and only sharedInit loads them, so the selection
     * buttons cannot be drawn again afterwards.
     */
    public void clearBitmaps() {
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap = null;
        }
        clearRotatedBitmap();
        clearButtonBitmaps();
    }

    public void clearButtonBitmaps() {
        if (rotateButtonBitmap != null && !rotateButtonBitmap.isRecycled()) {
            rotateButtonBitmap.recycle();
            rotateButtonBitmap = null;
        }
        if (zoomButtonForLeftTopBitmap != null && !zoomButtonForLeftTopBitmap.isRecycled()) {
            zoomButtonForLeftTopBitmap.recycle();
            zoomButtonForLeftTopBitmap = null;
        }
        if (zoomButtonForRightBottomBitmap != null && !zoomButtonForRightBottomBitmap.isRecycled()) {
            zoomButtonForRightBottomBitmap.recycle();
            zoomButtonForRightBottomBitmap = null;
        }
        if (zoomButtonForLeftBottomBitmap != null && !zoomButtonForLeftBottomBitmap.isRecycled()) {
            zoomButtonForLeftBottomBitmap.recycle();
            zoomButtonForLeftBottomBitmap = null;
        }
    }

    /**
     * Leaves rotatedBitmap alone when it is the same object as originalBitmap, which
     * getRotatedBitmap returns on failure, so the source image is not recycled here.
     */
    public void clearRotatedBitmap() {
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled() && rotatedBitmap != originalBitmap) {
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
    }

    /**
     * Null is ignored. Width, height and ratio are reset to the bitmap's pixel size, so any
     * earlier size is lost and callers resize afterwards.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            if (originalBitmap != null && !originalBitmap.isRecycled() && originalBitmap != bitmap) {
                originalBitmap.recycle();
                originalBitmap = null;
            }

            originalBitmap = bitmap;
            width = originalBitmap.getWidth();
            height = originalBitmap.getHeight();
            ratio = height / width;
        }
    }

    /**
     * On OutOfMemoryError it requests a garbage collection and tries once more; a second failure
     * propagates.
     */
    private void loadRotatedBitmap() {
        clearRotatedBitmap();

        try {
            rotatedBitmap = getRotatedBitmap();
        } catch (OutOfMemoryError e) {
            System.gc();
            rotatedBitmap = getRotatedBitmap();
        }
    }

    /**
     * Scales the source to the current width×height, then applies bitmapMatrix, so the result is
     * the bounding box of the transformed image. For example, 100×200 rotated 90° gives 200×100.
     * Any exception falls back to the unscaled original.
     */
    private Bitmap getRotatedBitmap() {
        Bitmap bitmap;
        try {
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) width, (int) height, true);
            bitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, (int) width, (int) height, getMatrix(), true);
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = originalBitmap;
        }
        return bitmap;
    }

    /**
     * While the item is selected, the transformed bitmap is rebuilt on every draw, so size and
     * rotation changes show at once. Otherwise the cached copy is reused unless it is missing or
     * forced.
     */
    public void drawInCanvas(Canvas canvas) {
        if (originalBitmap != null) {
            if (isSelected || rotatedBitmap == null || isForceLoadBitmap) {
                loadRotatedBitmap();
            }

            // The image is centered on center whatever its rotated size. These locals shadow the
            // left and top fields.
            float left = center.x - rotatedBitmap.getWidth() / 2;
            float top = center.y - rotatedBitmap.getHeight() / 2;

            RectF distRect = new RectF(left, top, left + rotatedBitmap.getWidth(), top + rotatedBitmap.getHeight());

            rotatedBitmap.setHasAlpha(true);
            try {
                canvas.drawBitmap(rotatedBitmap, new Rect(0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight()), distRect, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            isForceLoadBitmap = false;
        }

        // The outline joins the four corners. Buttons sit where hitTest looks for them: rotate at
        // the right-top corner, zoom at the other three.
        if (isSelected) {
            Paint lPaint = new Paint();
            lPaint.setStrokeWidth(1.0f);
            lPaint.setAntiAlias(true);
            lPaint.setColor(Color.rgb(250, 70, 100));
            canvas.drawLine(leftTop.x, leftTop.y, rightTop.x, rightTop.y, lPaint);
            canvas.drawLine(rightTop.x, rightTop.y, rightBottom.x, rightBottom.y, lPaint);
            canvas.drawLine(rightBottom.x, rightBottom.y, leftBottom.x, leftBottom.y, lPaint);
            canvas.drawLine(leftBottom.x, leftBottom.y, leftTop.x, leftTop.y, lPaint);

            // Each button gets a fresh copy of buttonMatrix, so translating it to one corner does
            // not move the next.
            Matrix matrix = getCornerButtonBaseMatrix();
            matrix.postTranslate(rightTop.x, rightTop.y);
            canvas.drawBitmap(rotateButtonBitmap, matrix, lPaint);

            matrix = getCornerButtonBaseMatrix();
            matrix.postTranslate(leftTop.x, leftTop.y);
            canvas.drawBitmap(zoomButtonForLeftTopBitmap, matrix, lPaint);

            matrix = getCornerButtonBaseMatrix();
            matrix.postTranslate(rightBottom.x, rightBottom.y);
            canvas.drawBitmap(zoomButtonForRightBottomBitmap, matrix, lPaint);

            matrix = getCornerButtonBaseMatrix();
            matrix.postTranslate(leftBottom.x, leftBottom.y);
            canvas.drawBitmap(zoomButtonForLeftBottomBitmap, matrix, lPaint);
        }
    }

    public Matrix getMatrix() {
        return bitmapMatrix;
    }

    private Matrix getCornerButtonBaseMatrix() {
        return new Matrix(buttonMatrix);
    }

    /**
     * Corners are taken relative to center, mapped through bitmapMatrix so they turn and mirror
     * with the image, then moved back. Example: width 100, height 200, center (300, 400) and a 90°
     * rotation. Left-top (−50, −100) maps to (100, −50), giving (400, 350).
     */
    private void updateCoordinate() {
        left = center.x - width / 2;
        right = center.x + width / 2;
        top = center.y - height / 2;
        bottom = center.y + height / 2;

        // ボタン座標変換
        float[] corners = {
                left - center.x, top - center.y,
                right - center.x, top - center.y,
                right - center.x, bottom - center.y,
                left - center.x, bottom - center.y
        };
        float[] converted = new float[8];
        // mapPoints applies the whole matrix, including any translation restored from JSON.
        getMatrix().mapPoints(converted, corners);

        leftTop = new PointF(converted[0] + center.x, converted[1] + center.y);
        rightTop = new PointF(converted[2] + center.x, converted[3] + center.y);
        rightBottom = new PointF(converted[4] + center.x, converted[5] + center.y);
        leftBottom = new PointF(converted[6] + center.x, converted[7] + center.y);
    }

    /**
     * Returns the axis-aligned bounds of the four transformed corners. For the 90° example above,
     * it spans x 200–400 and y 350–450.
     */
    public RectF getRect() {
        updateCoordinate();

        float[] array = new float[]{leftTop.x, rightTop.x, rightBottom.x, leftBottom.x};
        Arrays.sort(array);
        final float minX = array[0];
        final float maxX = array[array.length - 1];
        array = new float[]{leftTop.y, rightTop.y, rightBottom.y, leftBottom.y};
        Arrays.sort(array);
        final float minY = array[0];
        final float maxY = array[array.length - 1];
        return new RectF(minX, minY, maxX, maxY);
    }

    public void setCenter(PointF newCenter) {
        center = newCenter;
        updateCoordinate();
    }

    /**
     * Only moves center. The corner points are refreshed later, when setCenter, a size setter,
     * getRect or hitTest calls updateCoordinate.
     */
    public void translate(float diffX, float diffY) {
        center.x += diffX;
        center.y += diffY;
    }

    /**
     * Both matrices rotate about their origin, so the image and its buttons turn together.
     */
    public void rotate(float degrees) {
        bitmapMatrix.postRotate(degrees);
        buttonMatrix.postRotate(degrees);
    }

    /**
     * The image mirrors in its own axes (pre) and the buttons after their current transform
     * (post). flip mirrors vertically and flop horizontally.
     */
    public void flip() {
        bitmapMatrix.preScale(1, -1);
        buttonMatrix.postScale(1, -1);
    }

    public void flop() {
        bitmapMatrix.preScale(-1, 1);
        buttonMatrix.postScale(-1, 1);
    }

    /**
     * Checks in priority order. A touch within 30 dp of the right-top corner rotates, and within
     * 30 dp of any other corner it resizes. Inside the transformed outline it translates, else the
     * result is NONE. Where corners lie close together, the earlier check wins.
     */
    public EditorCanvasView.EditorItemControlType hitTest(PointF point) {
        updateCoordinate();

        EditorCanvasView.EditorItemControlType controlType;
        final float RANGE = 30 * editorActivity.getResources().getDisplayMetrics().density;

        if (getDistance(point, rightTop) <= RANGE) {
            controlType = EditorCanvasView.EditorItemControlType.ROTATE;
        } else if (getDistance(point, leftTop) <= RANGE) {
            controlType = EditorCanvasView.EditorItemControlType.RESIZE;
        } else if (getDistance(point, rightBottom) <= RANGE) {
            controlType = EditorCanvasView.EditorItemControlType.RESIZE;
        } else if (getDistance(point, leftBottom) <= RANGE) {
            controlType = EditorCanvasView.EditorItemControlType.RESIZE;
        } else {
            Path path = new Path();
            path.moveTo(leftTop.x, leftTop.y);
            path.lineTo(rightTop.x, rightTop.y);
            path.lineTo(rightBottom.x, rightBottom.y);
            path.lineTo(leftBottom.x, leftBottom.y);
            path.lineTo(leftTop.x, leftTop.y);
            path.close();
            // Region.setPath needs a clip region. This one is the unrotated box padded by one
            // width and one height on each side, and touches outside it give NONE.
            Region clipedRegion = new Region((int) (left - width), (int) (top - height), (int) (right + width), (int) (bottom + height));
            Region clipRegion = new Region();
            clipRegion.setPath(path, clipedRegion);
            // The touch point is truncated to whole pixels for the region test.
            controlType = clipRegion.contains((int) point.x, (int) point.y) ? EditorCanvasView.EditorItemControlType.TRANSLATE : EditorCanvasView.EditorItemControlType.NONE;
        }
        return controlType;
    }

    /**
     * Straight-line distance between two points.
     */
    final static double getDistance(PointF point0, PointF point1) {
        final float dx = point0.x - point1.x;
        final float dy = point0.y - point1.y;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Called when the download ends; null means failure and the canvas view's removeTargetItem
     * runs. Otherwise a restored layout's initLength is applied once as the height, then cleared.
     * A new item instead gets defaultWidth on its longer side, so a 450×600 bitmap with
     * defaultWidth 450 becomes 337.5×450.
     */
    protected void updateBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            editorActivity.canvasView.removeTargetItem();
            editorActivity.canvasView.updateLayouts();
        } else {
            setBitmap(bitmap);

            if (initLength > 0) {
                if (ratio > 0) {
                    setHeight(initLength);
                } else {
                    setWidth(initLength);
                }
                initLength = 0;
            } else {
                if (bitmap.getHeight() >= bitmap.getWidth()) {
                    setHeight(defaultWidth);
                } else {
                    setWidth(defaultWidth);
                }
            }

            updateCoordinate();
            editorActivity.canvasView.updateLayouts();
        }
    }

    /**
     * Downloads one image in the background and passes the result to updateBitmap in
     * onPostExecute.
     */
    public class UpdateItemImageTask extends AsyncTask<Void, Void, Bitmap> {
        String imageUrl;

        public UpdateItemImageTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap;
            // Every item locks the same activity, so downloads for items of one activity never
            // overlap.
            synchronized (editorActivity) {
                try {
                    // Any failure yields null, which updateBitmap treats as a failed download.
                    bitmap = ImageViewUpdater.getBitmapFromURL(editorActivity, imageUrl);
                } catch (Exception e) {
                    bitmap = null;
                }
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // 幅をdefaultWidthに合わせ、縦横比を保って拡縮
            try {
                // With defaultWidth 450, a 900×1200 bitmap gives ratio 0.5 and becomes 450×600. A
                // null bitmap is passed on to updateBitmap as a failed download.
                if (bitmap == null) {
                    updateBitmap(null);
                    return;
                }
                float ratio = EditorItem.defaultWidth / bitmap.getWidth();
                // The scaled height is truncated to whole pixels.
                updateBitmap(Bitmap.createScaledBitmap(bitmap, (int) EditorItem.defaultWidth, (int) (bitmap.getHeight() * ratio), true));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
