/*
 * A SurfaceView canvas for the template editor. It holds a list of EditorTemplateItem shapes,
 * draws them, selects placeholders on tap and passes placeholder state to the hosting
 * EditorTemplateActivity and to a search query that the activity reads. Every redraw, whether
 * started by surfaceCreated or by updateLayouts, starts a new thread that runs doDraw once;
 * updateLayouts also asks the activity to save. setItemToPlaceholder places a chosen item into the
 * best-matching placeholder in three stages. clear() frees bitmaps and sets the list, activity and
 * query to null, so methods that use them must not be called afterwards.
 */
package jp.daldalor.iqon.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.ArrayList;
import java.util.Arrays;

import jp.daldalor.iqon.editor.EditorTemplateActivity;
import jp.daldalor.iqon.editor.EditorTemplateItem;
import jp.daldalor.iqon.editor.data.EditorItemSearchQuery;
import jp.daldalor.iqon.models.Item;

public class EditorTemplateCanvasView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

    /**
     * Thread of the latest redraw; it is replaced on each redraw and never joined or stopped.
     */
    private Thread               thread;
    /**
     * Shared paint; doDraw resets its color and path effect at each step because earlier steps
     * change them.
     */
    private Paint                paint;
    /**
     * Drawn in list order, so later items appear on top; selectItem scans from the end so the top
     * item wins a tap.
     */
    public  ArrayList<EditorTemplateItem> items = new ArrayList<>();
    /**
     * Selected placeholder; set to null when a tap hits no placeholder.
     */
    public  EditorTemplateItem    targetItem;
    public  EditorTemplateActivity activity;
    /**
     * Its categoryId, contestId and themeItem are rewritten when a placeholder is tapped.
     */
    public  EditorItemSearchQuery  query = new EditorItemSearchQuery(EditorItemSearchQuery.EditorType.TEMPLATE);

    public EditorTemplateCanvasView(Context context) {
        super(context);
        // The context must be an EditorTemplateActivity, or this cast throws ClassCastException.
        this.activity = (EditorTemplateActivity) context;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(1);
        // Registering the callback makes surfaceCreated trigger the first draw.
        this.getHolder().addCallback(this);
    }

    /**
     * Bitmaps are released first, while the list still exists; after this, items is null and any
     * method that loops over it throws.
     */
    public void clear() {
        for (EditorTemplateItem item : this.items) {
            item.clearBitmaps();
        }
        this.items.clear();
        this.items = null;
        this.activity = null;
        this.query = null;
        this.targetItem = null;
        this.thread = null;
    }

    /**
     * Returns whichever of the two fixed lists contains the item's categoryId1, or an empty list.
     * For example, "13" returns the second list, while "99" returns an empty list, so the group
     * pass then matches nothing.
     */
    private ArrayList<String> getCategoryGroupList(Item item) throws Exception {
        ArrayList<String> topCategoryIds = new ArrayList<>(Arrays.asList("10", "11", "18", "21"));
        ArrayList<String> accessoryCategoryIds = new ArrayList<>(Arrays.asList("13", "14", "15", "16", "17", "19", "20"));

        ArrayList<String> categoryIds;
        if (topCategoryIds.contains(item.getCategoryId1())) {
            categoryIds = topCategoryIds;
        } else if (accessoryCategoryIds.contains(item.getCategoryId1())) {
            categoryIds = accessoryCategoryIds;
        } else {
            categoryIds = new ArrayList<>();
        }

        return categoryIds;
    }

    /**
     * The first pass accepts a placeholder whose full categoryId equals categoryId2 or whose first
     * two characters equal categoryId1, and it remembers the first placeholder as a fallback. The
     * second pass accepts any placeholder in the same category group. For placeholders "1105" and
     * "1302" and an item with categoryId1 "10", the first pass fails, while the group containing
     * "10" also contains "11", so "1105" is chosen.
     */
    public void setItemToPlaceholder(Item item) {

        EditorTemplateItem outerItem = null;
        try {
            for (EditorTemplateItem templateItem : this.items) {
                if (templateItem.type.equals("placeholder")) {
                    /* 同じカテゴリやっちゃったらそのまま設定 */
                    if (templateItem.categoryId.equals(item.getCategoryId2()) || templateItem.categoryId.substring(0, 2).equals(item.getCategoryId1())) {
                        setTargetItemWithShowingItemDetail(templateItem, item);
                        return;
                    } else if (outerItem == null) {
                        outerItem = templateItem;
                    }
                }
            }

            /* カテゴリグループから選ぶ */
            ArrayList<String> categoryIds = this.getCategoryGroupList(item);
            for (EditorTemplateItem templateItem : this.items) {
                if (templateItem.type.equals("placeholder")) {
                    String categoryId1 = templateItem.categoryId.substring(0, 2);
                    if (categoryIds.contains(categoryId1)) {
                        setTargetItemWithShowingItemDetail(templateItem, item);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            if (outerItem == null) {
                for (EditorTemplateItem templateItem : this.items) {
                    if (templateItem.type.equals("placeholder")) {
                        outerItem = templateItem;
                        break;
                    }
                }
            }
        }

        /* もし全部ダメだったら一番初めのplaceholderに表示 */
        if (outerItem != null) {
            setTargetItemWithShowingItemDetail(outerItem, item);
        }
    }

    /**
     * Selects the placeholder, stores the item id on it and opens the detail view; it does not
     * call updateLayouts, so no redraw or save starts here.
     */
    private void setTargetItemWithShowingItemDetail(EditorTemplateItem templateItem, Item item) {
        Log.v("MATCH_ITEM", templateItem.categoryId + "," + item.getCategoryId1() + "," + item.getCategoryId2());
        this.setTargetItem(templateItem);
        this.targetItem.setItemId(item.getItemId());
        this.activity.showItemDetail(item.getItemId());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        PointF currentPoint = new PointF(x, y);
        // The mask strips the pointer index bits, so only the plain action is compared; only
        // ACTION_DOWN does anything.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                this.selectItem(currentPoint);
                break;
        }

        // Returning true consumes every event, so the view keeps receiving the rest of each
        // gesture.
        return true;
    }

    private void disableAllItems() {
        for (EditorTemplateItem item : this.items) {
            item.isSelected = false;
        }
    }

    /**
     * Deselecting everything first keeps at most one item selected.
     */
    private void setTargetItem(EditorTemplateItem item) {
        this.disableAllItems();
        this.targetItem = item;
        this.targetItem.isSelected = true;
    }

    /**
     * A hit on a non-placeholder item is skipped and lower items are still tested. When no
     * placeholder is hit, targetItem becomes null but no redraw starts, so the cleared selection
     * is drawn only on the next redraw. Exceptions are printed and swallowed.
     */
    private void selectItem(PointF currentPoint) {
        try {
            this.disableAllItems();
            for (int i = this.items.size() - 1; i >= 0; i--) {
                EditorTemplateItem item = this.items.get(i);
                if (item.hitTest(currentPoint)) {
                    if (item.type.equals("placeholder")) {
                        this.setTargetItem(item);
                        // Contest fields change only when the activity has a contestId; otherwise
                        // they keep their previous values.
                        if (this.activity.contestId != null) {
                            this.query.contestId = this.activity.contestId;
                            if (item.isThemeItem) {
                                this.query.themeItem = "1";
                            } else {
                                this.query.themeItem = "0";
                            }
                        }
                        if (item.itemId != null) {
                            this.activity.showItemDetail(item.itemId);
                        } else {
                            this.activity.hideItemDetail();
                        }
                        // A missing category becomes "0". The old value is read before it is
                        // overwritten, so the activity receives both the new and the old value.
                        String newCategoryId = item.categoryId != null ? item.categoryId : "0";
                        String oldCategoryId = this.query.categoryId;
                        this.query.categoryId = newCategoryId;
                        this.activity.onClickPlaceHolder(newCategoryId, oldCategoryId);
                        // The redraw and save start only after the query and the activity have
                        // been updated.
                        this.updateLayouts();
                        return;
                    }
                }
            }
            this.targetItem = null;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * The rectangle starts empty, so the first item's rect replaces it and later rects enlarge it;
     * with no items the result stays 0,0,0,0.
     */
    private RectF getUnionRect() {
        RectF rect = new RectF();
        for (EditorTemplateItem item : this.items) {
            rect.union(item.getRect());
        }

        return rect;
    }

    /**
     * Builds a square around the center of the union, with a side equal to the larger of its two
     * dimensions. A union from (100,50) to (300,150) is 200 by 100 with center (200,100), which
     * gives a frame from (100,0) to (300,200).
     */
    private RectF getFrameRect() {
        RectF unionRect = this.getUnionRect();
        float centerX = unionRect.left + unionRect.width() / 2;
        float centerY = unionRect.top + unionRect.height() / 2;
        float frameWidth;
        float frameHeight;
        float frameLeft;
        float frameTop;
        float frameRight;
        float frameBottom;
        if (unionRect.width() >= unionRect.height()) {
            frameWidth = unionRect.width();
            frameHeight = unionRect.width();
        } else {
            frameWidth = unionRect.height();
            frameHeight = unionRect.height();
        }
        frameLeft = centerX - frameWidth / 2;
        frameRight = centerX + frameWidth / 2;
        frameTop = centerY - frameHeight / 2;
        frameBottom = centerY + frameHeight / 2;
        RectF frameRect = new RectF(frameLeft, frameTop, frameRight, frameBottom);

        return frameRect;
    }

    public void removeTargetItem() {
        if (this.targetItem != null) {
            this.targetItem.restorePlaceholder();
            this.updateLayouts();
        }
    }

    /**
     * Each call draws on a new thread, and saveLocalData runs at once on the calling thread
     * without waiting for the draw to finish.
     */
    public void updateLayouts() {
        this.thread = new Thread(this);
        this.thread.start();
        this.activity.saveLocalData();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The first draw happens here, once the surface exists and lockCanvas can return a canvas.
     */
    public void surfaceCreated(SurfaceHolder holder) {
        this.thread = new Thread(this);
        this.thread.start();
    }

    /**
     * Only the reference is dropped; a thread that is already running is not stopped.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.thread = null;
    }

    @Override
    public void run() {
        this.doDraw(this.getHolder());
    }

    private void doDraw(SurfaceHolder holder) {
        // lockCanvas returns null when the surface is not available; then nothing is drawn or
        // posted.
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            /* CLEAR CANVAS */
            this.paint.setPathEffect(null);
            this.paint.setColor(Color.WHITE);
            canvas.drawRect(0, 0, this.getWidth(), this.getHeight(), this.paint);

            /* FRAME RECT */
            this.paint.setColor(Color.rgb(170, 170, 170));
            // Dashes of 6 pixels separated by gaps of 6 pixels.
            this.paint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
            RectF frameRect = this.getFrameRect();
            // Four line segments, each given as a start point and an end point, trace the top,
            // right, bottom and left edges of the frame.
            float[] pts = new float[]{
                    frameRect.left, frameRect.top, frameRect.right, frameRect.top,
                    frameRect.right, frameRect.top, frameRect.right, frameRect.bottom,
                    frameRect.right, frameRect.bottom, frameRect.left, frameRect.bottom,
                    frameRect.left, frameRect.bottom, frameRect.left, frameRect.top
            };
            canvas.drawLines(pts, this.paint);

            /* DRAW SELECTED ITEM */
            for (EditorTemplateItem item : this.items) {
                if (item.isSelected) {
                    if (item.itemId != null) {
                        item.drawInCanvas(canvas);
                        break;
                    }
                }
            }

            /* DRAW ALL ITEMS */
            for (EditorTemplateItem item : this.items) {
                item.drawInCanvas(canvas);
            }

            // Posting the frame releases the canvas taken by lockCanvas; the two calls must always
            // come in pairs.
            holder.unlockCanvasAndPost(canvas);
        }
    }
}
