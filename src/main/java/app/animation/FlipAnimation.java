/*
 * Rotates a view about its vertical axis through 180 degrees and swaps which of two views is
 * visible at the midpoint. initialize stores the view's center. applyTransformation turns a Camera
 * rotation into a matrix pivoted on that center. reverse swaps the two views and negates the angle
 * on the frames that follow.
 */
package app.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over around its vertical axis: halfway through, the face is hidden and the back
 * shown (or the other way round once reversed).
 */
public class FlipAnimation extends Animation {

    private final Camera camera = new Camera();
    private View fromView;
    private View toView;
    private float centerX;
    private float centerY;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        forward = false;
        View swap = toView;
        toView = fromView;
        fromView = swap;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // From halfway on, 180 is subtracted so the second view turns in from the far edge. At
        // time 0.25 the angle is 45; at 0.75 it is 135 - 180 = -45, reaching 0 at the end.
        float degrees = (float) (180.0 * interpolatedTime);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (!forward) degrees = -degrees;
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Camera rotates about the origin, so shifting by the center before and after pivots the
        // turn on the middle of the view.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
