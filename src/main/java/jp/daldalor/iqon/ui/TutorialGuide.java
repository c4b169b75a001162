/*
 * Shows a tutorial overlay over an activity's content: a full-screen TutorialGuideLayout plus, for
 * each overlay that has a popup drawable, a popup image placed at an offset from that overlay's
 * target position as reported by the layout. playOn stores the overlays and builds the views.
 * Tapping the layout or any popup calls cleanUp, which runs the layout's own cleanup, fades out
 * and removes the popups, and notifies the listener. cleanUpLock makes cleanUp take effect once
 * per playOn.
 */
package jp.daldalor.iqon.ui;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

import jp.daldalor.iqon.R;

/**
 * チュートリアルガイド
 *
 * チュートリアルガイドを画面表示する。
 * 実際にガイドを表示するために使用するべきクラス
 *
 */
public class TutorialGuide {
    public Activity activity;
    public ArrayList<Overlay> overlays;
    public int enterAnimationId = R.anim.common_fadein;
    public int exitAnimationId = R.anim.common_fadeout;
    public int popUpAnimationId = R.anim.tutorial_step_image;
    /**
     * Created anew on each playOn; its pos array is read in setup and indexed by overlay position.
     */
    private TutorialGuideLayout tutorialGuideLayout;
    private ViewGroup contentArea;
    private OnOverlayCleanUpListener onOverlayCleanUpListener;
    public int backgroundColor;
    /**
     * Set by the first cleanUp so that further taps on the layout or popups do nothing until the
     * next playOn.
     */
    private boolean cleanUpLock = false;

    public TutorialGuide(Activity activity, int backgroundColor) {
        this.activity = activity;
        this.backgroundColor = backgroundColor;
    }

    public void playOn(ArrayList<Overlay> overlays) {
        this.overlays = overlays;
        // The lock is reset so that a guide that has already been cleaned up can be shown again.
        cleanUpLock = false;
        setup();
    }

    /**
     * setup
     *
     * オーバーレイとポップアップの表示
     */
    private void setup() {
        this.tutorialGuideLayout = new TutorialGuideLayout(this);
        tutorialGuideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanUp();
            }
        });
        // action_barまでの高さを取得
        contentArea = (ViewGroup)activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int[] pos = new int[2];
        // pos[1] is the content area's top on the screen, used below both to lift the overlay
        // layout and to shift popup positions.
        contentArea.getLocationOnScreen(pos);

        // タブまでの高さを考慮したレイアウトを生成
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The negative top margin moves the layout up by the content area's offset so it covers
        // the screen from its top edge.
        layoutParams.setMargins(0, -pos[1], 0, 0);
        contentArea.addView(tutorialGuideLayout, layoutParams);

        // targetPos is read with the same index as overlays, so it needs at least one x/y row per
        // overlay.
        int[][] targetPos = tutorialGuideLayout.pos;
        for(int i = 0; i < overlays.size(); i++) {
            final Overlay tmpOverlay = overlays.get(i);
            // A drawable id of 0 means the overlay has no popup, and the loop adds nothing for it.
            if(tmpOverlay.popupImageDrawableId != 0) {
                // ポップアップ画像をセット
                tmpOverlay.popupImage = new ImageView(activity);
                tmpOverlay.popupImage.setImageResource(tmpOverlay.popupImageDrawableId);
                // The popup sits at the target position plus the overlay's offset; subtracting the
                // content top moves y into the content area, so a target y of 500, offset 40 and
                // content top 200 give a top margin of 340.
                int popupImageX = targetPos[i][0] + tmpOverlay.relativeDistX;
                int popupImageY =  targetPos[i][1] + tmpOverlay.relativeDistY - pos[1];
                // popupLayoutParams is created by setPopupImage, so a popup drawable id must be
                // set through that method.
                tmpOverlay.popupLayoutParams.setMargins(
                        popupImageX,
                        popupImageY,
                        0,
                        0
                );
                contentArea.addView(tmpOverlay.popupImage, tmpOverlay.popupLayoutParams);
                // アニメーションの設定
                startAnimation(tmpOverlay.popupImage, enterAnimationId);
                startAnimation(tmpOverlay.popupImage, popUpAnimationId);
                // ポップアップクリックでクリーンアップ
                tmpOverlay.popupImage.setOnClickListener(view -> cleanUp());
            }
        }
    }

    /**
     * cleanUp
     *
     * オーバーレイとポップアップの削除
     */
    public void cleanUp() {
        if(!cleanUpLock) {
            cleanUpLock = true;
            tutorialGuideLayout.cleanUp();
            // Only overlays that received a popup image in setup are animated out.
            for(final Overlay overlay: overlays) {
                if(overlay.popupImage != null) {
                    performOverlayExitAnimation(overlay);
                }
            }
            // The listener is called right away, without waiting for the exit animations to
            // finish.
            if(onOverlayCleanUpListener != null)
                onOverlayCleanUpListener.onCleanUp();
        }
    }

    /**
     * Calls the cleanup listener without removing any views and without checking or setting the
     * lock.
     */
    public void publishForceOnCleanUp() {
        if(onOverlayCleanUpListener != null)
            onOverlayCleanUpListener.onCleanUp();
    }

    public void startAnimation(@NonNull View view, int animId) {
        // A new Animation is loaded on every call, so views never share an animation instance.
        Animation animation = AnimationUtils.loadAnimation(activity.getApplicationContext(), animId);
        view.startAnimation(animation);
    }

    private void performOverlayExitAnimation(final Overlay overlay) {
        // The image is captured here so that onAnimationEnd removes this exact view even if a
        // later playOn puts a new image into overlay.popupImage.
        final ImageView pointerToImageView = overlay.popupImage;
        Animation exitAnimation = AnimationUtils.loadAnimation(activity.getApplicationContext(), exitAnimationId);
        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The popup is removed from the content area only when its exit animation ends.
                contentArea.removeView(pointerToImageView);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // The popup is set GONE just before its exit animation starts.
        overlay.popupImage.setVisibility(View.GONE);
        overlay.popupImage.startAnimation(exitAnimation);
    }

    public void setEnterAnimation(int enterAnimationId) {
        this.enterAnimationId = enterAnimationId;
    }

    public void setExitAnimation(int exitAnimationId) {
        this.exitAnimationId = exitAnimationId;
    }

    public void setPopUpAnimationId(int popUpAnimationId) { this.popUpAnimationId = popUpAnimationId; }

    public void setOnOverlayCleanUpListener(OnOverlayCleanUpListener onOverlayCleanUpListener) {
        this.onOverlayCleanUpListener = onOverlayCleanUpListener;
    }

    public interface OnOverlayCleanUpListener {
        public void onCleanUp();
    }


    /**
     * Overlay
     *
     * オーバーレイ画像を表現する
     * オーバーレイと同時に表示するポップアップ画像も表現する
     */
    public static class Overlay {
        /**
         * Style
         *
         * 切り抜きで表示するオーバーレイの形
         *
         * Circle:    円
         * Rectangle: 四角形
         */
        public enum Style {
            Circle,
            Rectangle
        }

        // 切り抜く対象のView
        public View targetView;
        // 切り抜きスタイル
        public Style style;
        // 切り抜きの際に対象Viewにどの程度余裕を持たせるか
        public int padding;

        // ポップアップに使うイメージ
        public int popupImageDrawableId;
        // Overlayのどの方向にどれだけ離れた位置にポップアップを表示するか
        public int relativeDistX, relativeDistY;
        // ポップアップのレイアウトパラメータ
        public FrameLayout.LayoutParams popupLayoutParams;
        /**
         * Created in setup only when popupImageDrawableId is not 0; it stays null otherwise.
         */
        public ImageView popupImage;

        /**
         * Overlay
         *
         * @param targetView 切り抜きの対象のView
         * @param style オーバーレイに表示する切り抜きの形
         * @param padding 切り抜きの際に対象Viewにどの程度余裕を持たせるか
         */
        public Overlay(View targetView, Style style, int padding) {
            this.targetView = targetView;
            this.style = style;
            this.padding = padding;
        }

        /**
         * setPopupImage
         *
         * ポップアップを表示するためのデータ設定
         *
         * @param popupImageDrawableId ポップアップに表示する画像
         * @param deltaX viewからポップアップまでの位置をX軸で表現
         * @param deltaY viewからポップアップまでの位置をY軸で表現
         */
        public void setPopupImage(int popupImageDrawableId, int deltaX, int deltaY) {
            // The offsets are only stored here; setup turns them into margins relative to the
            // target's position.
            this.popupImageDrawableId = popupImageDrawableId;
            this.relativeDistX = deltaX;
            this.relativeDistY = deltaY;
            // Wrap-content params are created here, and setup later fills in their margins.
            this.popupLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
    }
}
