/*
 * Draws a full-window dim layer over the screen, with holes cut around the target views of a
 * TutorialGuide's overlays, and plays enter and exit animations for it. The constructor records
 * each target's screen position and, for circle overlays, a radius, then creates an offscreen
 * bitmap the size of the display. Each onDraw fills that bitmap with the guide's background
 * colour, clears a rounded rectangle or a circle for each overlay with a CLEAR-mode paint, and
 * copies the bitmap onto the view. Attaching to a window starts the enter animation. cleanUp
 * starts the exit animation, and when it ends the layout is hidden and removed from its parent.
 */
package jp.daldalor.iqon.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.Iterator;

public class TutorialGuideLayout extends FrameLayout {

    /**
     * Screen coordinates {x, y} of each overlay's target view, in the same order as overlays. They
     * are taken once in the constructor, so a target that moves later is not followed.
     */
    public int[][] pos;
    private TutorialGuide tutorialGuide;

    /**
     * Corner radius of the rectangle holes in dp; it is converted to pixels with the display
     * density below.
     */
    private final static int CORNER_RADIUS_RATE = 2;
    /**
     * Offscreen buffer that holds the dim layer and its holes. Clearing pixels in it leaves them
     * transparent, so the content beneath shows through once the bitmap is drawn.
     */
    private Bitmap eraserBitmap;
    private Canvas eraserCanvas;
    private Paint eraser;
    private RectF rectF;
    private int cornerRadius;
    /**
     * Hole radius for each overlay index; it stays 0 for rectangle overlays.
     */
    private int[] radiuses;

    public TutorialGuideLayout(TutorialGuide tutorialGuide) {
        super(tutorialGuide.activity);
        this.tutorialGuide = tutorialGuide;
        int[][] pos = new int[this.tutorialGuide.overlays.size()][2];
        for (int i = 0; i < this.tutorialGuide.overlays.size(); i++) {
            // getLocationOnScreen writes into pos[i] in place.
            tutorialGuide.overlays.get(i).targetView.getLocationOnScreen(pos[i]);
        }
        this.pos = pos;

        // A FrameLayout skips onDraw by default; without this line the dim layer would never be
        // painted.
        this.setWillNotDraw(false);

        Point size = new Point();
        tutorialGuide.activity.getWindowManager().getDefaultDisplay().getSize(size);

        // The bitmap covers the default display size, so any on-screen target position falls
        // inside it.
        this.eraserBitmap = Bitmap.createBitmap(size.x, size.y, Bitmap.Config.ARGB_8888);
        this.eraserCanvas = new Canvas(eraserBitmap);
        this.eraser = new Paint();
        this.eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.eraser.setFlags(Paint.ANTI_ALIAS_FLAG);

        this.rectF = new RectF();
        // For example, a density of 3.0 gives 2 * 3.0 = 6 px.
        this.cornerRadius = (int) (CORNER_RADIUS_RATE * tutorialGuide.activity.getResources().getDisplayMetrics().density);

        radiuses = new int[tutorialGuide.overlays.size()];
        for (int i = 0; i < radiuses.length; i++) {
            TutorialGuide.Overlay tmpOverlay = tutorialGuide.overlays.get(i);
            if (tmpOverlay.style == TutorialGuide.Overlay.Style.Circle) {
                // The radius is half of the target's larger side plus padding; for example, a
                // 100x60 view with padding 8 gets 50 + 8 = 58.
                if (tmpOverlay.targetView.getHeight() > tmpOverlay.targetView.getWidth()) {
                    radiuses[i] = tmpOverlay.targetView.getHeight() / 2 + tmpOverlay.padding;
                } else {
                    radiuses[i] = tmpOverlay.targetView.getWidth() / 2 + tmpOverlay.padding;
                }
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clearing first matters when backgroundColor is translucent, because drawColor blends
        // over the existing pixels and fills from earlier frames would otherwise stack.
        this.eraserBitmap.eraseColor(Color.TRANSPARENT);
        this.eraserCanvas.drawColor(tutorialGuide.backgroundColor);
        for (int i = 0; i < this.tutorialGuide.overlays.size(); i++) {
            // オーバレイのない
            if (this.tutorialGuide.overlays.get(i) == null) continue;

            TutorialGuide.Overlay tmpOverlay = this.tutorialGuide.overlays.get(i);
            // A rectangle hole is the target's bounds grown by padding on every side. For example,
            // pos (100, 200), size 50x40 and padding 4 give (96, 196, 154, 244).
            if (tutorialGuide.overlays.get(i).style == TutorialGuide.Overlay.Style.Rectangle) {
                int rectLeft, rectTop, rectRight, rectBottom;
                rectLeft = pos[i][0] - tmpOverlay.padding;
                rectTop = pos[i][1] - tmpOverlay.padding;
                rectRight = pos[i][0] + tmpOverlay.targetView.getWidth() + tmpOverlay.padding;
                rectBottom = pos[i][1] + tmpOverlay.targetView.getHeight() + tmpOverlay.padding;
                this.rectF.set(rectLeft, rectTop, rectRight, rectBottom);
                this.eraserCanvas.drawRoundRect(this.rectF, this.cornerRadius, this.cornerRadius, this.eraser);
            } else {
                int centerX = pos[i][0] + (tmpOverlay.targetView.getWidth() / 2);
                int centerY = pos[i][1] + (tmpOverlay.targetView.getHeight() / 2);
                this.eraserCanvas.drawCircle(centerX, centerY, this.radiuses[i], this.eraser);
            }
        }
        // The bitmap is drawn at this view's origin, with its holes placed by the screen
        // coordinates stored in pos.
        canvas.drawBitmap(this.eraserBitmap, 0, 0, null);
    }

    /**
     * Does nothing when the layout has no parent. Otherwise it starts the exit animation once for
     * each non-null overlay.
     */
    protected void cleanUp() {
        if (this.getParent() != null) {
            Iterator<TutorialGuide.Overlay> tI = this.tutorialGuide.overlays.iterator();
            while (tI.hasNext()) {
                TutorialGuide.Overlay o = tI.next();
                if (o != null) {
                    performOverlayExitAnimation();
                }
            }
        }
    }

    /**
     * Loads exitAnimationId. When that animation ends, the layout is hidden and removed from its
     * parent, which has to still be a ViewGroup at that point.
     */
    private void performOverlayExitAnimation() {

        final FrameLayout layout = this;

        Animation exit = AnimationUtils.loadAnimation(this.tutorialGuide.activity.getApplicationContext(), this.tutorialGuide.exitAnimationId);
        exit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                layout.setVisibility(View.GONE);
                ((ViewGroup) layout.getParent()).removeView(layout);
            }
        });

        this.startAnimation(exit);
    }

    private void startAnimation(@NonNull View view, int animId) {
        Animation anim = AnimationUtils.loadAnimation(this.tutorialGuide.activity.getApplicationContext(), animId);
        view.startAnimation(anim);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The enter animation runs only when the overlays list is non-null.
        if (this.tutorialGuide.overlays != null) {
            startAnimation(this, this.tutorialGuide.enterAnimationId);
        }
    }
}
