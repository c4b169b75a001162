/*
 * Shows a set's thumbnail and, when it is tapped, swaps it for a container holding one image view
 * per item of the set; each view starts at the item's place in the set layout and animates into a
 * square grid cell. The close button animates the views back and then restores the thumbnail. Item
 * positions come from the set's layout JSON, whose coordinates are scaled from a 480-wide canvas
 * to the display width. setDisplayWidth and setOnClickSplitItemListener must be called before the
 * first tap, because prepareItemImages fixes item geometry and listeners when it builds the items,
 * and it does so once. Tapping an item opens its detail screen through IntentController.
 */
package jp.daldalor.iqon.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.ArrayList;

import jp.daldalor.iqon.R;
import jp.daldalor.iqon.commons.IntentController;
import jp.daldalor.iqon.libs.ImageViewUpdater;
import jp.daldalor.iqon.libs.Util;
import jp.daldalor.iqon.models.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class SetSplitItemsView implements View.OnClickListener {

    /**
     * Callback with no arguments, copied into each item when the items are built and fired when an
     * item is tapped, before the detail screen opens.
     */
    public interface OnClickSplitItemListener {
        void onClick();
    }

    /**
     * Width of the coordinate space the layout JSON uses; setLayout multiplies coordinates by
     * displayWidth / 480, so with a 720-pixel display a left of 240 becomes 360.
     */
    private static final float canvasSize = 480.0f;

    private RelativeLayout containerLayout;

    /**
     * Set once prepareItemImages has built the items; it stops a second tap from adding duplicate
     * image views and keeps loadImages a no-op before then.
     */
    private boolean isPreparedImageView;
    private ArrayList<SplitItem> items;
    private Set set;
    private String splitWhere;
    private View.OnClickListener clickListener;
    /**
     * Number of grid columns, chosen in prepareItemImages before any item computes its grid cell
     * from it.
     */
    private int splitColumnCount;
    private int displayWidth;
    private RelativeLayout splitItemLayout;
    private ImageView thumbnailImageView;
    /**
     * Whether the items are at their grid positions; open and close ignore repeated calls through
     * it.
     */
    private boolean isOpen = false;
    /**
     * Animation length in milliseconds, used by both open and close.
     */
    private int duration = 500;
    private OnClickSplitItemListener splitItemListener;

    /**
     * Starts in thumbnail mode with the item container hidden; taps on both the thumbnail and the
     * close button are routed to onClick here.
     */
    public SetSplitItemsView(Context context, Set s) {
        set = s;
        splitItemLayout = (RelativeLayout)LayoutInflater.from(context)
                .inflate(R.layout.set_split, null);
        containerLayout = (RelativeLayout)splitItemLayout.findViewById(R.id.split_container);
        thumbnailImageView = (ImageView)splitItemLayout.findViewById(R.id.sets_thumbnail);
        showSetThumbnail();

        thumbnailImageView.setOnClickListener(this);
        splitItemLayout.findViewById(R.id.split_close_button).setOnClickListener(this);
        ImageViewUpdater.updateImageView(
                context,
                thumbnailImageView,
                Util.getSetsImageUrl(s.getSetId(), "_org.webp"));

        items = new ArrayList<SplitItem>();
        isPreparedImageView = false;
    }

    public void setSplitWhere(String splitWhere) {
        this.splitWhere = splitWhere;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setOnClickSplitItemListener(OnClickSplitItemListener listener) {
        this.splitItemListener = listener;
    }

    /**
     * Builds one SplitItem per layout entry, in array order, and adds each view to the container;
     * the index picks the grid cell, filled row by row. More than 15 entries gives 5 columns,
     * otherwise 4, so with 16 entries the last one (index 15) goes to row 3, column 0. An
     * exception while reading the array propagates to the caller, and onClick then skips opening.
     */
    public void prepareItemImages() throws Exception {
        if(!isPreparedImageView) {
            JSONArray layouts = set.getLayoutJSONArray();
            // TODO マジックナンバーをどうにかする
            if(layouts.length() > 15) {
                splitColumnCount = 5;
            } else {
                splitColumnCount = 4;
            }
            for(int i = 0; i < layouts.length(); i++) {
                JSONObject layout = layouts.getJSONObject(i);
                SplitItem item = new SplitItem(containerLayout.getContext());
                // setLayout must run before putItemImage, which sizes and places the view from the
                // coordinates setLayout computes.
                item.setLayout(layout, i);
                items.add(item);
                item.putItemImage();
                // The listener is copied into the item here, so a listener set later never reaches
                // items that already exist.
                item.setOnClickSplitItemListener(splitItemListener);
            }
            isPreparedImageView = true;
        }
    }

    /**
     * Fetches only after the items exist; each item skips the fetch if its view already shows an
     * image.
     */
    public void loadImages() {
        if(isPreparedImageView) {
            for(SplitItem item : items)
                item.loadImage();
        }
    }

    public void setDisplayWidth(int width) {
        displayWidth = width;
    }

    public RelativeLayout getSplitItemLayout() {
        return splitItemLayout;
    }

    @Override
    public void onClick(View v) {
        // A thumbnail tap builds the items once, starts their image loads, animates them out and
        // then notifies the outer listener. A failure while building skips the rest of these
        // steps, so the view stays on the thumbnail.
        int id = v.getId();
        switch (id) {
            case R.id.sets_thumbnail:
                try {
                    prepareItemImages();
                    loadImages();
                    open();
                    if (clickListener != null)
                        clickListener.onClick(v);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.split_close_button:
                close();
                break;
        }
    }

    /**
     * Starts each item's open animation and swaps the thumbnail for the container at once, so the
     * items are seen moving out of their layout positions.
     */
    public void open() {
        if(!isOpen) {
            for (SplitItem item : items) {
                item.open();
            }
            isOpen = true;
            hideSetThumbnail();
        }
    }

    /**
     * Only starts the reverse animations; the thumbnail comes back when each item's animation
     * ends, through the listener in SplitItem.close.
     */
    public void close() {
        if(isOpen) {
            for (SplitItem item : items) {
                item.close();
            }
            isOpen = false;
        }
    }

    private void showSetThumbnail() {
        thumbnailImageView.setVisibility(View.VISIBLE);
        containerLayout.setVisibility(View.GONE);
    }

    private void hideSetThumbnail() {
        thumbnailImageView.setVisibility(View.GONE);
        containerLayout.setVisibility(View.VISIBLE);
    }

    public ImageView getThumbnailImageView() {
        return thumbnailImageView;
    }

    /**
     * One item of the set: its image view, its scaled box in the set layout (org fields) and its
     * target grid cell (dst fields). open and close animate translation and scale between the two,
     * so the view keeps its layout params and only its transform changes.
     */
    class SplitItem implements View.OnClickListener {

        private ImageView imageView;
        private Matrix matrix;
        private float orgX;
        private float orgY;
        private float orgWidth;
        private float orgHeight;
        private float dstWidth;
        private float dstHeight;
        private float dstX;
        private float dstY;
        private String itemId;
        private OnClickSplitItemListener splitItemListener;

        public SplitItem(Context context) {
            imageView = new ImageView(context);
            // Pivot near the top-left corner, so scaling keeps that corner where the translation
            // puts it, at (dstX, dstY), instead of growing around the center.
            imageView.setPivotX(1);
            imageView.setPivotY(1);
            // Affine transform read from the layout JSON and applied to the downloaded bitmap in
            // loadImage.
            matrix = new Matrix();
        }

        public void setOnClickSplitItemListener(OnClickSplitItemListener listener) {
            splitItemListener = listener;
        }

        /**
         * Places the view at its layout box, using its size and its left and top margins in the
         * container, from values setLayout has already computed.
         */
        public void putItemImage() {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int)orgWidth,
                    (int)orgHeight
            );
            params.setMargins(
                    (int)orgX,
                    (int)orgY,
                    0,
                    0
            );
            imageView.setLayoutParams(params);
            containerLayout.addView(imageView);
        }

        /**
         * Returns a copy in which each pixel exactly equal to opaque white becomes fully
         * transparent, so a white background disappears while near-white pixels keep their color.
         * The copy is ARGB_8888, so it can hold alpha whatever the source config.
         */
        private Bitmap convertTransparentBitmap(Bitmap srcBmp) {
            int w = srcBmp.getWidth();
            int h = srcBmp.getHeight();
            int pixels[] = new int[w * h];

            Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

            srcBmp.getPixels(pixels, 0, w, 0, 0, w, h);

            for (int y = 0; y < h; ++y) {
                for (int x = 0; x < w; ++x) {
                    if (pixels[y * w + x] == Color.WHITE)
                        pixels[y * w + x] = Color.TRANSPARENT;
                }
            }

            //w跟h为源图的宽跟高。
            bmp.eraseColor(Color.argb(0, 0, 0, 0));
            bmp.setPixels(pixels, 0, w, 0, 0, w, h);

            return bmp;
        }

        /**
         * Skipped when a drawable is already set, so reopening does not fetch again. On success
         * the bitmap is made transparent where it is white and then transformed by the layout
         * matrix; the result is the bounding box of the transformed image, which the view scales
         * into its box. A null bitmap or an error leaves the view empty.
         */
        public void loadImage() {
            if(imageView.getDrawable() == null) {
                ImageViewUpdater.updateImageView(
                        imageView.getContext(),
                        imageView,
                        Util.getItemImageUrl(itemId, "_clip_jpg_160.jpg"),
                        new ImageLoader.ImageListener() {
                            @Override
                            public void onResponse(ImageLoader.ImageContainer imageContainer, boolean b) {
                                Bitmap originalBitmap = imageContainer.getBitmap();
                                if(originalBitmap != null) {
                                    Bitmap tmpBitmap = convertTransparentBitmap(originalBitmap);
                                    Bitmap bitmap = Bitmap.createBitmap(
                                            tmpBitmap,
                                            0,
                                            0,
                                            tmpBitmap.getWidth(),
                                            tmpBitmap.getHeight(),
                                            matrix,
                                            false
                                    );
                                    imageView.setImageBitmap(bitmap);
                                }
                            }

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                            }
                        },
                        false
                );
            }
        }

        /**
         * Animates from the layout box (no translation, scale 1) to the grid cell, translating by
         * the offset between the two top-left corners and scaling by the size ratios; for example,
         * orgWidth 50 and dstWidth 80 give scaleX 1.6.
         */
        public void open() {
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", 0, dstX - orgX);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", 0, dstY - orgY);
            PropertyValuesHolder holderWidth = PropertyValuesHolder.ofFloat("scaleX", 1, dstWidth / orgWidth);
            PropertyValuesHolder holderHeight = PropertyValuesHolder.ofFloat("scaleY", 1, dstHeight / orgHeight);
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(imageView, holderX, holderY, holderWidth, holderHeight);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(duration);
            animator.start();
        }
        /**
         * Plays the transform back to translation 0 and scale 1; showSetThumbnail runs when each
         * animation ends, so the container stays visible until the animations finish.
         */
        public void close() {
            PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat("translationX", dstX - orgX, 0);
            PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat("translationY", dstY - orgY, 0);
            PropertyValuesHolder holderWidth = PropertyValuesHolder.ofFloat("scaleX", dstWidth / orgWidth, 1);
            PropertyValuesHolder holderHeight = PropertyValuesHolder.ofFloat("scaleY", dstWidth / orgWidth, 1);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(imageView,holderX, holderY, holderWidth, holderHeight);
            objectAnimator.setDuration(duration);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    showSetThumbnail();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            objectAnimator.start();
        }

        /**
         * Fits the item into a square grid cell of side (displayWidth - 10) / splitColumnCount,
         * keeping its aspect ratio and centering it along the shorter side. With displayWidth 490
         * and 4 columns the side is 120, and index 5 is column 1, row 1. A 60 x 90 item scales by
         * 120/90 to 80 x 120 and lands at dstX 120 + 20 = 140, dstY 120.
         */
        private void initDstData(int index) {
            int size = (displayWidth - 10) / splitColumnCount;
            int marginX = index % splitColumnCount;
            int marginY = index / splitColumnCount;
            // Taller items fill the cell height and are centered horizontally; all others, squares
            // included, fill the width and are centered vertically.
            if (orgHeight > orgWidth) {
                float ratio = size / orgHeight;
                dstHeight = size;
                dstWidth = orgWidth * ratio;
                dstX = size * marginX + (size - dstWidth) / 2;
                dstY = size * marginY;
            } else {
                float ratio = size / orgWidth;
                dstHeight = orgHeight * ratio;
                dstWidth = size;
                dstX = size * marginX;
                dstY = size * marginY + (size - dstHeight) / 2;
            }
        }

        @Override
        public void onClick(View view) {
            // The tag passed to the detail screen is item_split, with _ and splitWhere appended
            // when splitWhere is set.
            String innerTag = "item_split";
            if(splitWhere != null) {
                innerTag += "_" + splitWhere;
            }
            if(splitItemListener != null) {
                splitItemListener.onClick();
            }
            IntentController controller = new IntentController(view.getContext());
            controller.intentToItemDetail(itemId, innerTag);
        }

        /**
         * Reads the item id and box from one layout entry, scaled by displayWidth / 480, so
         * displayWidth must be set first. A missing key or bad value is caught and printed, which
         * leaves later fields at their defaults and the view without a click listener.
         */
        public void setLayout(JSONObject layout, int index) {
            try {
                float canvasRatio = displayWidth / canvasSize;

                itemId = layout.getString("id");
                orgX = (float) layout.getDouble("left") * canvasRatio;
                orgY = (float) layout.getDouble("top") * canvasRatio;
                orgWidth = (float) layout.getDouble("width") * canvasRatio;
                orgHeight = (float) layout.getDouble("height") * canvasRatio;

                // The six JSON values a, b, c, d, e, f fill the row-major 3x3 Matrix so that x' =
                // a*x + c*y + e and y' = b*x + d*y + f, with a fixed bottom row of 0, 0, 1. With
                // fewer than six values the rest stay 0; more than six throw, and the exception is
                // caught below.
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
                matrix.setValues(values);

                // A new view's own matrix is the identity, so this block runs only when the layout
                // transform is not the identity. Transforming a blank bitmap of the box size
                // yields the bounding box of the transformed box; the box is then resized to it
                // and shifted to keep the same center. For example, a 100 x 50 box rotated 90
                // degrees becomes 50 x 100, with orgX + 25 and orgY - 25.
                if (!imageView.getMatrix().equals(matrix)) {
                    Bitmap orgBmp = Bitmap.createBitmap(
                            (int)orgWidth,
                            (int)orgHeight,
                            Bitmap.Config.ARGB_4444
                    );
                    Bitmap bitmap = Bitmap.createBitmap(
                            orgBmp,
                            0,
                            0,
                            orgBmp.getWidth(),
                            orgBmp.getHeight(),
                            matrix,
                            false
                    );
                    orgX += (orgWidth - bitmap.getWidth()) / 2;
                    orgY += (orgHeight - bitmap.getHeight()) / 2;
                    orgHeight = bitmap.getHeight();
                    orgWidth = bitmap.getWidth();
                }
                // Runs after the box is final, so the grid scaling uses the transformed size.
                initDstData(index);
                imageView.setOnClickListener(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
}
