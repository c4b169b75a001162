/*
 * Each frame interpolates the angle and builds a Y-axis rotation with a Camera into the
 * transformation matrix. The matrix is then shifted so that the turn pivots on the given centre.
 */
package jp.daldalor.iqon.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Rotates a view around the Y axis through the given centre. The view is pushed back by depthZ
 * as it turns, or brought forward from depthZ when reverse is true.
 */
public class UIRotate3dAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depthZ;
    private final boolean reverse;
    private Camera camera;

    public UIRotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depthZ, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depthZ = depthZ;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is made here, so applyTransformation relies on initialize running first.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: 0 to 90 degrees at time 0.5 gives 45.
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        final Matrix matrix = t.getMatrix();

        // save and restore keep each frame's translation and rotation from building up on the
        // camera.
        camera.save();
        camera.translate(0.0f, 0.0f, depthZ * (reverse ? 1.0f - interpolatedTime : interpolatedTime));
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Moving the centre to the origin before the rotation and back after makes it the pivot.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
