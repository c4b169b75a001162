/*
 * Static helpers that animate an ImageView: a decelerating 3D spin about the view's centre, and a
 * fade-in of a newly set bitmap that keeps the view INVISIBLE until the fade ends.
 */
package jp.daldalor.iqon.commons;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import jp.daldalor.iqon.ui.UIRotate3dAnimation;

/**
 * Animationユーティリティー
 */
public class iQONAnimation {

    /**
     * ImageView を3D回転させる
     */
    public static void rotateImageView3D(ImageView imageView) {

        // The pivot uses the current size, so a view not yet laid out has width and height 0 and
        // spins about its top-left corner.
        final float centerX = imageView.getWidth() / 2.0f;
        final float centerY = imageView.getHeight() / 2.0f;

        // 3D Animation
        final float fromDegrees = 0.0f;
        // 1080 degrees is three full turns, all within the 500 ms duration and slowing toward the
        // end.
        final float toDegrees = 1080.0f;
        final float depthZ = 0;
        final long duration = 500;
        UIRotate3dAnimation rotate3dAnim = new UIRotate3dAnimation(fromDegrees, toDegrees, centerX, centerY, depthZ, true);
        rotate3dAnim.setInterpolator(new DecelerateInterpolator());
        rotate3dAnim.setDuration(duration);
        imageView.startAnimation(rotate3dAnim);
    }

    /**
     * ImageViewにBitmapを更新する
     */
    public static void setBitmapToImageViewWithAlphaAnimation(final ImageView imageView, Bitmap bitmap, int duration) {
        // The view is hidden before the bitmap is swapped in and is set VISIBLE only in
        // onAnimationEnd.
        imageView.setVisibility(View.INVISIBLE);
        imageView.setImageBitmap(bitmap);
        // Alpha goes from 0 to 1 over the caller's duration, in milliseconds.
        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                imageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        alpha.setDuration(duration);
        imageView.startAnimation(alpha);
    }


}
