/*
 * Draws a list of EditorItem images on a SurfaceView and lets the user select, move, resize,
 * rotate, reorder, flip and remove them, or pan and pinch-zoom all of them together. onTouchEvent
 * first feeds the ScaleGestureDetector, whose listener scales either the selected item or the
 * whole set. Otherwise a small state machine in itemControlType decides what each move does. Edits
 * end in updateLayouts, which redraws the surface and then has the owning EditorActivity save and
 * refresh its buttons, so activity must be set before items are edited. List order is drawing
 * order: later items are drawn on top and are hit first.
 */
package jp.daldalor.iqon.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import jp.daldalor.iqon.editor.EditorActivity;
import jp.daldalor.iqon.editor.EditorItem;

public class EditorCanvasView extends SurfaceView implements SurfaceHolder.Callback {

	public EditorActivity activity;
	
	// キャンバス
	public ArrayList<EditorItem> items = new ArrayList<>();
	/**
	 * Selected item, or null. It is what resize, rotate, move, flip, reorder and removal act on.
	 */
	private EditorItem targetItem;
	private EditorItemControlType itemControlType = EditorItemControlType.NONE;
    /**
     * touch is the latest pointer position and previousTouch the one before it. Move steps use
     * their difference, and neither is updated while a pinch is in progress.
     */
    private PointF previousTouch = new PointF(0f, 0f);
    private PointF touch = new PointF(0f, 0f);
	
	/**
	 * Scale factor the detector reported at the previous onScale call; reset to 1 when a pinch
	 * begins.
	 */
	private float previousScale;
	private long touchStartTime;
	/**
	 * Vertical shift of 56 dp, in pixels, that adjustInfoLayout, itemsToCenter and fit add to item
	 * centres.
	 */
	private float offsetInfoLayout;
	
	private Paint paint;
	private ScaleGestureDetector gestureDetector;
	
	private final ScaleGestureDetector.SimpleOnScaleGestureListener onScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener(){
	    public boolean onScale(ScaleGestureDetector detector){
			int canvasLength = getWidth();
					        
	        // 拡大比率
	        float scale = detector.getScaleFactor() / previousScale;
	        previousScale = detector.getScaleFactor();
	        
	        // ピンチズームの最小サイズ
			final float MIN_LENGTH = 30.0f * activity.getResources().getDisplayMetrics().density;

	        // With nothing selected, the whole set zooms about the point (width/2, width/2), with
	        // the width used for both axes.
	        if(targetItem == null){
	        	// アイテム全体のサイズを、押下時サイズの何%にしたら次にどうなるかを計算。
	        	// 一つでもだめなら全部だめ。
	        	for(EditorItem item : items){
	        		float tmpWidth = item.width * scale;
	        		float tmpHeight = item.height * scale;
	        		
	        		// These are fixed pixel bounds, not MIN_LENGTH. If one item would leave the
	        		// range 30..1000, the step is cancelled for every item, so the items keep
	        		// their relative sizes.
	        		if(tmpWidth <= 30 || tmpHeight <= 30 || tmpWidth >= 1000 || tmpHeight >= 1000){
	        			// 30px以下か1000px以上になってしまう。
	        			return super.onScale(detector);
	        		}
	        	}
				
	        	// 全体の位置を再計算
	        	for(EditorItem item : items){
	        		PointF orgCenter = new PointF(item.center.x, item.center.y);
			       	item.setWidth(item.width * scale);
			       	item.isForceLoadBitmap = true;
					
	        		// Each centre's offset from the zoom point is multiplied by the step. With
	        		// width 600, centre (300,200) and step 1.1, the offset (0,-100) becomes
	        		// (0,-110), so the centre moves to (300,190).
	        		float dw = orgCenter.x - (canvasLength / 2),
	        			  dh = orgCenter.y - (canvasLength / 2);
	        		PointF newCenter = new PointF(
	        				(canvasLength / 2) + dw * scale,
	        				(canvasLength / 2) + dh * scale);
	        		item.setCenter(newCenter);
	        	}
	        	
	        	updateLayouts();
	        }else{
	        	float tmpWidth = targetItem.width * scale;
	       		float tmpHeight = targetItem.height * scale;
	       		
	       		// サイズチェック
	       		if(tmpWidth < MIN_LENGTH && tmpHeight < MIN_LENGTH){
	       			return super.onScale(detector);
	       		}
	       		
	       		// サイズ変更。中心点を戻さないと、中心点が移動しているので。
	       		PointF orgCenter = new PointF(targetItem.center.x, targetItem.center.y);
               	targetItem.setWidth(tmpWidth);
               	targetItem.setCenter(orgCenter);
               	
               	updateLayouts();
	        }

        	return super.onScale(detector);
    	}
    	
    	public boolean onScaleBegin(ScaleGestureDetector detector){
    		previousScale = 1.0f;
			return super.onScaleBegin(detector);
		}
		
    	public void onScaleEnd(ScaleGestureDetector detector){
    		super.onScaleEnd(detector);
    	}
    };
    
    // コンストラクタ
    public EditorCanvasView(Context context) {
        super(context);
        
        gestureDetector = new ScaleGestureDetector(context, onScaleGestureListener);

		paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1);
		
		// dpからpxへの単位変換
		final float scale = getResources().getDisplayMetrics().density;
		// Example: at density 3 this is 168 px.
		offsetInfoLayout = 56 * scale;
		
		// Callbackを有効に
		getHolder().addCallback(this);
    }
    
    /**
     * Releases everything the view holds, including all item bitmaps. Afterwards items, paint,
     * activity and the detector are null, so this must be the last call made on the view.
     */
    public void clear(){
	    activity = null;
	    itemControlType = null;
	    targetItem = null;
	    previousTouch = null;
	    touch = null;
	    paint = null;
	    gestureDetector = null;
	    	
    	clearAllItems();
	}
	
    public void clearAllItems(){
    	for(EditorItem editorItem : items){
    		editorItem.clearBitmaps();
    	}
    	
    	items.clear();
    	items = null;
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try{
	        gestureDetector.onTouchEvent(event);
	
	    	// While a pinch runs, single-finger handling is skipped, so touch and previousTouch
	    	// stay unchanged.
	    	if(gestureDetector.isInProgress()) return true;
	
	        float x = event.getX(), y = event.getY();
	        previousTouch = touch;
	        touch = new PointF(x, y);
	
	        switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            // タッチ開始
	            case MotionEvent.ACTION_DOWN: {
	            	touchStartTime = event.getEventTime();
	        
	            	itemControlType = EditorItemControlType.NONE;
	                	
	            	if(targetItem == null) {
	            		// 選択されたアイテムが無い場合は、移動の準備のみする。
		                itemControlType = EditorItemControlType.NEW_TRANSLATE;
		                
		                // Returning here skips updateLayouts, so a down with nothing selected
		                // neither redraws nor saves.
		                return true;
	            	}else{
	            		// hitTest on the selected item decides whether this touch grabs one of its
	            		// handles or its body.
	            		itemControlType = targetItem.hitTest(touch);
	            		
	              		if(itemControlType == EditorItemControlType.NONE){
	              			// 範囲外の場合、移動の準備をする
	              			itemControlType = EditorItemControlType.NEW_TRANSLATE;
	              		}
	            	}
	                 
	            	break;
	            }
	            case MotionEvent.ACTION_MOVE: {
	            	if(itemControlType == EditorItemControlType.RESIZE){
	                    // 三平方の定理から、ベクトル変化量を求める
		            	double previousDistance = getDistance(targetItem.center, previousTouch);
		            	// The change in distance from the item centre, times √2, becomes the width
		            	// change: moving 10 px further out grows the width by about 14.1 px.
		            	// Widths under 50 px are refused.
		            	float dw = (float)((getDistance(targetItem.center, touch) - previousDistance) * Math.sqrt(2));
	            		float newWidth = targetItem.width + dw;
	
	            		int minimumLength = 50;
	            		if(targetItem != null && newWidth >= minimumLength){
	            			targetItem.setWidth(newWidth);
	            		}
	            	}else if(itemControlType == EditorItemControlType.ROTATE){
	            		// 回転
	            		float degree = (float) ((180 / Math.PI) * Math.atan2(touch.y - targetItem.center.y, touch.x - targetItem.center.x)
	                                  - (180 / Math.PI) * Math.atan2(previousTouch.y - targetItem.center.y, previousTouch.x - targetItem.center.x));
	                    if(targetItem != null) targetItem.rotate(degree);
	            	}else if(itemControlType == EditorItemControlType.TRANSLATE){
	                    // 移動
	                    float diffX = touch.x - previousTouch.x;
	                    float diffY = touch.y - previousTouch.y;
	                    if(targetItem != null) targetItem.translate(diffX, diffY);
	            	}else if(itemControlType == EditorItemControlType.NEW_TRANSLATE){
	                    // 移動（選択変更）
	                    itemControlType = EditorItemControlType.TRANSLATE;
	                    selectItem(touch);
	            	}else if(itemControlType == EditorItemControlType.CANVAS_TRANSLATE){
	                    // キャンバス移動
	            		float diffX = touch.x - previousTouch.x;
	                    float diffY = touch.y - previousTouch.y;
	                    for(EditorItem item : items){
	                    	item.translate(diffX, diffY);
	                    }
	                }else if(itemControlType == EditorItemControlType.EXIT_MULTI_TOUCH){
	                    // マルチタッチ終了後の移動はキャンバス移動にする
	                    itemControlType = EditorItemControlType.CANVAS_TRANSLATE;
	                }
	            	
            		break;
	            }
	            case MotionEvent.ACTION_POINTER_UP:{
	            	// マルチタッチ終了
	                itemControlType = EditorItemControlType.EXIT_MULTI_TOUCH;
	           		break;
	            }
	            case MotionEvent.ACTION_UP:{
	            	// 短いタップと判断
	            	if(event.getEventTime() - touchStartTime <= 330){
	                	// アイテムを選択する
	                	selectItem(touch);
	                	return true;
	            	}
	           		break;
	            }
	        }
	
            updateLayouts();
		}catch (Exception e){
			e.printStackTrace();
		}
	        
        return true;
	}
    
     
    // 全てのアイテムを未選択にセット
    public void disableAllItems(){
    	for(EditorItem item : items){
    		item.isSelected = false;
    	}
	    activity.hideItemDetail();
	    activity.hideEditMenu();
    }
    
    /**
     * item must be non-null. Selects it, then asks the activity to show its detail by itemId and
     * to show the edit menu.
     */
    public void setTargetItem(EditorItem item){
        disableAllItems();
        targetItem = item;
		item.isSelected = true;

		// アイテム詳細画面の表示
		activity.showItemDetail(item.itemId);

		// アイテムに対する編集ボタン群の表示
		activity.showEditMenu();
    }
    
    private void selectItem(PointF touch){
    	disableAllItems();

    	// Walks from the end of the list, so the topmost drawn item wins when several overlap.
    	for(int i = items.size() - 1; i >= 0; i--){
    		EditorItem item = items.get(i);
    		itemControlType = item.hitTest(touch);
    		if(itemControlType != EditorItemControlType.NONE){
    			setTargetItem(item);
    			updateLayouts();
    			return;
    		}
    	}

    	// Nothing was hit: the selection is cleared and later moves pan the whole set.
    	targetItem = null;
    	itemControlType = EditorItemControlType.CANVAS_TRANSLATE;
    	updateLayouts();
    }

    public double getDistance(PointF a, PointF b) {
        float diffX = a.x - b.x;
        float diffY = a.y - b.y;

        return Math.sqrt(diffX * diffX + diffY * diffY);
    }
    
    /**
     * Starts from an empty RectF, which RectF.union replaces with the first item's rect. With no
     * items the result stays (0,0,0,0).
     */
    private RectF getUnionRect(){
    	RectF rect = new RectF();
    	for(EditorItem item : items){
    		rect.union(item.getRect());
    	}
    	
    	return rect;
    }
    
    /**
     * Builds the smallest square around all items, centred on their union. A union from (10,20) to
     * (110,80) gives side 100 and the square (10,0)-(110,100).
     */
    private RectF getFrameRect(){
    	RectF rect = getUnionRect();
    	
    	// centerの計算
    	float centerX = rect.left + rect.width() / 2;
    	float centerY = rect.top + rect.height() / 2;
    	
    	// frameのサイズの計算
    	float frameLength;
    	if(rect.width() >= rect.height()){
    		frameLength = rect.width();
    	}else{
    		frameLength = rect.height();
    	}
    	
    	float left = centerX - frameLength / 2;
    	float right = centerX + frameLength / 2;
    	float top = centerY - frameLength / 2;
    	float bottom = centerY + frameLength / 2;
    	
    	return new RectF(left, top, right, bottom);
    }
    
    private RectF getCanvasRect() {
    	RectF canvasRect = new RectF(getLeft(), getTop(), getRight(), getBottom());
    	return canvasRect;
    }
    
    /**
     * Shifts every item down by offsetInfoLayout and redraws.
     */
    public void adjustInfoLayout(){
    	for(EditorItem item : items){
    		item.center.y += offsetInfoLayout;
    	}
    	
    	updateLayouts();
    }

    /**
     * Moves the union centre to (width/2, width/2), then down by offsetInfoLayout.
     */
    private void itemsToCenter(){
    	RectF unionRect = getUnionRect();
    	PointF unionCenter = new PointF(unionRect.left + unionRect.width() / 2, unionRect.top + unionRect.height() / 2);
    	float unionCenterDx = unionCenter.x - getWidth() / 2, unionCenterDy = unionCenter.y - getWidth() / 2;
    	
    	for(EditorItem item : items){
    		item.center.x -= unionCenterDx;
    		item.center.y -= unionCenterDy;
    		item.center.y += offsetInfoLayout;
    	}
    	
    	updateLayouts();
    }
	
    //　アイテム全部がキャンバスに収まるようにするし、中心に寄せる。
    public void fit(){
    	itemsToCenter();
   		
   		// Scales the set so the square frame spans the width less 10 px: width 600 and frame side
   		// 295 give scale 2. Centres scale about (width/2, width/2 + offsetInfoLayout), the point
   		// itemsToCenter just moved the union centre to, so the set stays centred.
   		float canvasLength = getWidth() - 10;
   		
   		RectF frameRect = getFrameRect();
   		float scale = canvasLength / frameRect.width();
   		
	    for(EditorItem item : items){
	       	item.setWidth(item.width * scale);
	    	   
    		float dw = item.center.x - (getWidth() / 2),
    			  dh = item.center.y - (getWidth() / 2);
    		item.center.x = (getWidth() / 2) + dw * scale;
	    	item.center.y = (getWidth() / 2) + (dh - offsetInfoLayout) * scale + offsetInfoLayout;
    		item.isForceLoadBitmap = true;
	    }
    	
	   	updateLayouts();
    }
    
    public void flipTargetItem(){
    	if(targetItem != null){
	   		targetItem.flip();
	      	updateLayouts();
    	}
    }
    
    public void flopTargetItem(){
    	if(targetItem != null){
    		targetItem.flop();
    		updateLayouts();
    	}
    }



    /**
     * Moves the target one step toward the start of the list, so it is drawn behind the item
     * before it. At index 0 nothing changes.
     */
    public void downTargetItem(){
    	if(targetItem != null){
    		int index = items.indexOf(targetItem) - 1;
    		if(index >= 0){
    			items.remove(targetItem);
    			items.add(index, targetItem);
    			updateLayouts();
    		}
    	}
    }

    /**
     * Moves the target one step toward the end, so it is drawn in front of the next item. If it is
     * already last, nothing changes.
     */
    public void upTargetItem(){
    	if(targetItem != null){
    		int index = items.indexOf(targetItem) + 1;
    		if(index < items.size()){
    			items.remove(targetItem);
    			items.add(index, targetItem);
    			updateLayouts();
    		}
    	}
    }

    /**
     * Drops the item from the list, frees its bitmaps and clears the selection.
     */
    public void removeTargetItem(){
    	if(targetItem != null){
    		items.remove(targetItem);
    		targetItem.clearBitmaps();
    		targetItem = null;
    		updateLayouts();
    	}
    }

    /**
     * Selects the new item and appends it, so it is drawn on top.
     */
    public void addItem(EditorItem item){
    	setTargetItem(item);
    	items.add(item);
    	updateLayouts();
    }
	
	/**
	 * Selects the new item and inserts it at index 0, so it is drawn beneath all others.
	 */
	public void addItemAtFirst(EditorItem item){
		setTargetItem(item);
		items.add(0, item);
		updateLayouts();
	}
	
    
	/**
	 * Redraws, then has the activity save its local data and refresh its button states. Edits call
	 * this so the saved data follows each change.
	 */
	public void updateLayouts(){
	    doDraw(getHolder());
	    activity.saveLocalData();

	    activity.detectEnableButton();
	}
	
    /**
     * NEW_TRANSLATE waits for the first move to pick an item. EXIT_MULTI_TOUCH marks that a finger
     * has lifted, so the next move becomes CANVAS_TRANSLATE.
     */
    public enum EditorItemControlType {
        NONE,
        TRANSLATE,
        NEW_TRANSLATE,
        ROTATE,
        RESIZE,
        CANVAS_TRANSLATE,
        EXIT_MULTI_TOUCH,
    }
    
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		doDraw(getHolder());
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
    	doDraw(getHolder());
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}
	
	/**
	 * lockCanvas returns null while the surface is not ready, so drawing before surfaceCreated
	 * does nothing. Draws a white background, then a dashed grey square from getFrameRect around
	 * the items, then the items in list order.
	 */
	private void doDraw(SurfaceHolder holder){
		Canvas canvas = holder.lockCanvas();
		if(canvas == null) return;
		
		paint.setColor(0xFFFFFFFF);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		
		paint.setColor(Color.rgb(0xAA, 0xAA, 0xAA));
		paint.setPathEffect(new DashPathEffect(new float[]{6, 6}, 0));
		
		RectF rect = getFrameRect();
		
		float[] arr = {
				rect.left, rect.top, rect.right, rect.top,
				rect.right, rect.top, rect.right, rect.bottom,
				rect.right, rect.bottom, rect.left, rect.bottom,
				rect.left, rect.bottom, rect.left, rect.top};
		canvas.drawLines(arr, paint);
		
		for(EditorItem item : items){
			item.drawInCanvas(canvas);
		}
		
		holder.unlockCanvasAndPost(canvas);
	}
}
