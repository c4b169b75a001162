/*
 * Models one slot of an editor template and draws it on the editor canvas. The constructor reads
 * position, size, category and a six-value affine matrix from a layout JSON object, and scales
 * coordinates from a 480-pixel-wide reference when the data is not local. The slot then shows
 * either a generated placeholder or an image downloaded in the background, which updateBitmap fits
 * to the slot before asking the activity's canvas view to relayout. drawInCanvas builds a
 * transformed copy of the bitmap through the shared matrix only when needed and centers it on
 * center. updateCoordinate derives the edges and the four mapped corners from center, width,
 * height and the matrix, and getRect and hitTest call it before they use those corners.
 */
package jp.daldalor.iqon.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditorTemplateItem {
    private final EditorTemplateActivity editorActivity;
    /**
     * Display density, used for the default width and for stroke widths.
     */
    private float density;

    /**
     * Edges are rederived from center by updateCoordinate, so after construction center and the
     * size decide where the slot is.
     */
    private float top;
    private float left;
    private float right;
    private float bottom;

    public float width;
    public float height;

    /**
     * Corners in canvas coordinates after mapping through bitmapMatrix about center; they stay
     * null until updateCoordinate first runs.
     */
    private PointF rightBottom;
    private PointF leftBottom;
    private PointF rightTop;
    private PointF leftTop;
    public String categoryLabel;

    /**
     * Setting an id also starts a download of that item's "_clip.png" image, which replaces the
     * current bitmap when it arrives.
     */
    public void setItemId(String itemId) {
        this.itemId = itemId;
        downloadBitmap();
    }

    public String itemId;
    public String categoryId;
    public boolean isSelected;
    /**
     * True means rotatedBitmap is stale; setBitmap sets it and loadRotatedBitmap clears it after
     * rebuilding the copy.
     */
    public boolean hasNewBitmap = true;
    public Bitmap bitmap;
    public Bitmap rotatedBitmap;

    /**
     * One matrix transforms both the bitmap in loadRotatedBitmap and the corner points in
     * updateCoordinate, so the outline and hit area follow the drawn image.
     */
    private Matrix bitmapMatrix;
    public boolean faceExistFlag;
    public boolean isThemeItem = false;
    public String type;
    public String index;
    public PointF center;


    public float getLeft(){
        return left;
    }
    public float getTop() {
        return top;
    }

    /**
     * Returns the theme-item flag as the string "1" or "0".
     */
    public String getThemeItemFlag() {
        return isThemeItem ? "1" : "0";
    }

    public EditorTemplateItem(EditorTemplateActivity editorActivity,JSONObject layoutJson,boolean isLocalData) {
        this.editorActivity = editorActivity;
        this.density = editorActivity.getResources().getDisplayMetrics().density;
        sharedInit();

        // Remote layouts are scaled to the screen width, e.g. a 1080-pixel-wide screen gives 1080
        // / 480 = 2.25, so left 100 becomes 225; local data is used unscaled.
        float scale = 1;
        if( !isLocalData ){
            scale = editorActivity.getResources().getDisplayMetrics().widthPixels / 480f;
        }

        try{
            index = String.valueOf(layoutJson.getInt("index"));
            left = (float) layoutJson.getDouble("left") * scale;
            top  = (float) layoutJson.getDouble("top") * scale;
            width  = (float) layoutJson.getDouble("width") * scale;
            height = (float)layoutJson.getDouble("height") * scale;
            right = left + width;
            bottom = top + height;
            center = new PointF(left + width / 2f, top + height / 2f);

            type = layoutJson.getString("type");
            // category_id2 wins over category_id1; a null, "0" or empty value counts as absent,
            // and if both are absent categoryId stays null.
            if(!layoutJson.isNull("category_id2")&&!layoutJson.optString("category_id2").equals("0") && !layoutJson.optString("category_id2").equals("")) {
                categoryId = layoutJson.optString("category_id2");
            } else if (!layoutJson.isNull("category_id1") && !layoutJson.optString("category_id1").equals("0")&& !layoutJson.optString("category_id1").equals("")){
                categoryId = layoutJson.optString("category_id1");
            }

            if(!layoutJson.isNull("label")){
                categoryLabel = layoutJson.getString("label");
            }
            if (!layoutJson.isNull("face_exist_flag")) {
                faceExistFlag = layoutJson.getInt("face_exist_flag") == 1;
            } else {
                faceExistFlag = false;
            }

            if (!layoutJson.isNull("theme_item")) {
                isThemeItem = layoutJson.getInt("theme_item") == 1 ?  true : false;
            } else {
                isThemeItem = false;
            }

            // A missing or "0" id marks an empty slot that gets a placeholder; this runs after the
            // label and size are read because the placeholder draws categoryLabel at width by
            // height.
            if(layoutJson.isNull("id") || layoutJson.optString("id").equals("0")){
                restorePlaceholder();
            } else {
                setItemId(layoutJson.optString("id"));
            }

            // The six JSON values go in order to scale-x, skew-y, skew-x, scale-y, translate-x and
            // translate-y, with the perspective row fixed at 0, 0, 1; e.g. [1,0,0,1,0,0] gives the
            // identity.
            JSONArray matrixJson = layoutJson.getJSONArray("matrix");
            float m2[] = new float[6];
            for (int i = 0; i < matrixJson.length(); i++) {
                m2[i] = (float) matrixJson.getDouble(i);
            }
            float[] m4 = new float[9];
            m4[Matrix.MSCALE_X] = m2[0];
            m4[Matrix.MSKEW_Y]  = m2[1];
            m4[Matrix.MSKEW_X]  = m2[2];
            m4[Matrix.MSCALE_Y] = m2[3];
            m4[Matrix.MTRANS_X] = m2[4];
            m4[Matrix.MTRANS_Y] = m2[5];
            m4[Matrix.MPERSP_0] = 0;
            m4[Matrix.MPERSP_1] = 0;
            m4[Matrix.MPERSP_2] = 1;
            bitmapMatrix.setValues(m4);
            // Runs last because the corners depend on the matrix just set.
            updateCoordinate();
         } catch(JSONException e){
             e.printStackTrace();
         }
    }

    /**
     * The download runs off the main thread, and its result reaches updateBitmap through
     * onPostExecute.
     */
    private void downloadBitmap(){
        UpdateItemImageTask task =new UpdateItemImageTask(Util.getItemImageUrl(itemId,"_clip.png"));
        task.execute();
    }

    private void sharedInit(){
        center = new PointF(0, 0);
        // defaultWidth is static, so each new item sets it for all instances to 150 dp in pixels,
        // e.g. 300 at density 2.
        defaultWidth = 150 * density;
        bitmapMatrix = new Matrix();
    }

    public void clearBitmap(){
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    public void clearRotatedBitmap(){
        if (rotatedBitmap != null && !rotatedBitmap.isRecycled()) {
            rotatedBitmap.recycle();
            rotatedBitmap = null;
        }
    }

    public void clearBitmaps() {
        clearBitmap();
        clearRotatedBitmap();
    }

    /**
     * The previous bitmap is recycled before it is replaced, so callers must not keep drawing it;
     * the rotated copy is marked stale.
     */
    public void setBitmap(Bitmap aBitmap) {
        clearBitmap();
        this.bitmap = aBitmap;
        hasNewBitmap = true;
    }

    /**
     * Draws a translucent grey box of the slot's size with a dashed border and the centered
     * category label, and clears itemId; width and height must cast to at least 1 pixel or
     * createBitmap throws.
     */
    public void restorePlaceholder() {
        DisplayMetrics metrics = editorActivity.getResources().getDisplayMetrics();
        // 13 sp converted to pixels.
        float textSize = 13 * metrics.scaledDensity;
        itemId = null;

        Bitmap newImage =   Bitmap.createBitmap((int)width,(int)height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(newImage);
        Paint p = new Paint();

        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.parseColor("#EEEEEE"));
        // Alpha 185 of 255 keeps the fill partly transparent.
        p.setAlpha(185);
        c.drawRect(0, 0, (int) width ,(int) height, p);

        Paint paintBorder = new Paint();
        RectF rectF = new RectF();
        rectF.set(0, 0, width, height);
        paintBorder.setColor(Color.parseColor("#AAAAAA"));
        paintBorder.setAntiAlias(true);
        paintBorder.setStrokeWidth(1.5f * density);
        paintBorder.setStyle(Paint.Style.STROKE);

        // Dashes are 6 pixels on and 6 off, without density scaling.
        paintBorder.setPathEffect(new DashPathEffect(new float[] {6, 6}, 0 ));

        rectF.set( 1, 1 ,width -1 , height -1 );
        c.drawRect(0, 0, width ,height, paintBorder);

        if(categoryLabel != null){
            Paint sPaint = new Paint();
            sPaint.setAntiAlias(true);
            sPaint.setColor(Color.parseColor("#444444"));
            sPaint.setTextSize(textSize);
            sPaint.setTypeface(Typeface.DEFAULT_BOLD);
            sPaint.setShadowLayer(1f, 2f, 2f, -1);
            Rect rect = new Rect();
            String txt = categoryLabel;
            sPaint.getTextBounds(txt, 0, txt.length(),  rect);

            Paint.FontMetrics fm = sPaint.getFontMetrics();
            // Text wider than the slot is shrunk, e.g. width 100 and text 200 give r = 100 / 200 ×
            // 0.8 = 0.4, drawn 80 wide from x = (100 − 80) / 2 = 10; narrower text keeps r = 1.
            int mtw = (int)sPaint.measureText(txt);
            float r = 1;
            if(mtw > width) {
                r = (float)width / mtw * 0.8f;
            }
            sPaint.setTextSize(textSize * r);
            c.drawText(txt, (width - (mtw*r)) / 2, (height)/2 + fm.bottom, sPaint);
        }
        setBitmap(newImage);
    }

    /**
     * The transformed copy is rebuilt only after a new bitmap; "item" slots read exactly width by
     * height because updateBitmap scaled them to that size, while other types use the whole fitted
     * bitmap, which may be smaller.
     */
    private void loadRotatedBitmap() {
        if (hasNewBitmap) {
            clearRotatedBitmap();
            if(!type.equals("item")){
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), getMatrix(), true);
            } else {
                rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0,(int)width,(int)height, getMatrix(), true);
            }
            hasNewBitmap = false;
        }
    }

    /**
     * The selection outline is drawn even when there is no bitmap yet.
     */
    public void drawInCanvas(Canvas canvas) {
        if (bitmap != null) {
            try {
                try {
                    loadRotatedBitmap();
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    System.gc();
                    loadRotatedBitmap();
                }

                // The transformed copy grows with rotation, so it is centered on center, e.g.
                // center (200, 150) and a 120 × 80 copy draw from (140, 110).
                float rotatedLeft = center.x - rotatedBitmap.getWidth()/2;
                float rotatedTop = center.y -  rotatedBitmap.getHeight()/2;
                RectF distRect = new RectF(rotatedLeft, rotatedTop, (rotatedLeft + rotatedBitmap.getWidth()), rotatedTop + rotatedBitmap.getHeight());
                Rect srcRect = new Rect(0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight());
                rotatedBitmap.setHasAlpha(true);
                canvas.drawBitmap(rotatedBitmap, srcRect, distRect, null);

            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        if (isSelected) {
            Paint paint = new Paint();
            float w = 1.5f * density;
            paint.setStrokeWidth(w);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.rgb(250, 70, 100));

            // leftTop is added twice so the outline closes.
            List<PointF> points = new ArrayList<>();
            points.add(leftTop);
            points.add(rightTop);
            points.add(rightBottom);
            points.add(leftBottom);
            points.add(leftTop);

            Path path = new Path();
            boolean first = true;
            for (PointF point : points) {
                if (first) {
                    first = false;
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
            }
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Returns the live matrix; changes made through it move the corners at once, but the drawn
     * copy follows only after hasNewBitmap is set again.
     */
    public Matrix getMatrix() {
        return bitmapMatrix;
    }

    /**
     * Corner offsets from center go through the matrix and are shifted back, so it acts about
     * center; e.g. values [0,1,-1,0,0,0] with width 100 and height 50 map leftTop's offset (−50,
     * −25) to (25, −50).
     */
    private void updateCoordinate() {
        left = center.x  - width / 2;
        right = center.x  + width / 2;
        top = center.y - height / 2;
        bottom =center.y + height / 2;

        float[] src = { left - center.x, top - center.y, right - center.x, top - center.y, right - center.x, bottom - center.y, left - center.x, bottom - center.y };
        float[] dst = new float[8];
        getMatrix().mapPoints(dst, src);

        leftTop = new PointF(dst[0] + center.x, dst[1] + center.y);
        rightTop = new PointF(dst[2] + center.x, dst[3] + center.y);
        rightBottom = new PointF(dst[4] + center.x, dst[5] + center.y);
        leftBottom = new PointF(dst[6] + center.x, dst[7] + center.y);
    }

    /**
     * Axis-aligned bounds of the four transformed corners; sorting gives the minimum and maximum
     * on each axis.
     */
    public RectF getRect(){

        updateCoordinate();
        float[] xList = {leftTop.x, rightTop.x, rightBottom.x, leftBottom.x};
        Arrays.sort(xList);
        float left =  xList[0];
        float right = xList[xList.length-1];

        float[]  yList = { leftTop.y, rightTop.y, rightBottom.y, leftBottom.y};
        Arrays.sort(yList);
        float top = yList[0];
        float bottom = yList[yList.length-1];

        return new RectF(left, top, right, bottom);
    }

    /**
     * Starting value, replaced with a density-scaled width by sharedInit.
     */
    public static float defaultWidth = 150.0f;
    /**
     * Builds a polygon from the transformed corners, turns it into a region clipped to a box one
     * width and height beyond the edges, and tests the point truncated to whole pixels.
     */
    public boolean hitTest(PointF point) {
        updateCoordinate();
        Path path = new Path();
        path.moveTo(leftTop.x, leftTop.y);
        path.lineTo(rightTop.x, rightTop.y);
        path.lineTo(rightBottom.x, rightBottom.y);
        path.lineTo(leftBottom.x, leftBottom.y);
        path.lineTo(leftTop.x, leftTop.y);
        path.close();
        Region clipedRegion = new Region( (int)(left - width),(int) (top - height), (int)(right +width), (int) (bottom + height));
        Region clipRegion = new Region();
        clipRegion.setPath(path, clipedRegion);

        return clipRegion.contains((int) point.x, (int) point.y);
    }

    /**
     * doInBackground locks the activity, so downloads started by these tasks run one at a time.
     */
    public class UpdateItemImageTask extends AsyncTask<Void, Void, Bitmap> {
        String imageUrl;
        public UpdateItemImageTask(String url){
            imageUrl = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            synchronized (editorActivity) {
                Bitmap bitmap = null;
                try {
                    bitmap = ImageViewUpdater.getBitmapFromURL(editorActivity, imageUrl);
                } catch (Exception e) {
                }
                return bitmap;
            }
        }

        @Override
        protected void onPostExecute(Bitmap newBitmap) {
            updateBitmap(newBitmap);
        }
    }

    /**
     * Non-"item" types are scaled uniformly to fit inside the slot, e.g. a 400 × 300 image in a
     * 200 × 100 slot first gets r = 0.5, its height 150 exceeds 100, so r = 1/3 and the result is
     * 133 × 100; "item" types are stretched to width by height.
     */
    protected void updateBitmap(Bitmap newBitmap){
        if(newBitmap != null) {
            try {
                Bitmap resizedBitmap = null;
                if(!type.equals("item")){
                    float origW = newBitmap.getWidth();
                    float origH = newBitmap.getHeight();
                    float r = 1;
                    if ( origW < origH ) {
                        r = (float) height / origH;
                        if ( width < r * origW ) { // 横が負ける場合
                            r = (float) width / origW;
                        }
                    }
                    else {
                        r = (float) width / origW;
                        if ( height < r * origH ) { // 縦が負ける場合
                            r = (float) height / origH;
                        }
                    }
                    Matrix matrix = new Matrix();
                    matrix.postScale(r, r);
                    resizedBitmap = Bitmap.createBitmap(  newBitmap, 0, 0, (int)origW, (int)origH , matrix, true);
                } else {
                    resizedBitmap = Bitmap.createScaledBitmap(newBitmap,(int)width,(int)height,true);
                }

                setBitmap(resizedBitmap);
                // After the swap the corners are recomputed and the canvas is asked to lay out
                // again.
                updateCoordinate();
                editorActivity.canvasView.updateLayouts();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
