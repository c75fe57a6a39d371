package cn.callalin.android.core.ui;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 翻转动画
 *
 */
public class FlipAnimation extends Animation {

    /**
     * Pivot point X of the flip center.
     */
    private float pivotX;

    /**
     * Pivot point Y of the flip center.
     */
    private float pivotY;

    private final boolean reverse;

    private Camera camera;
    private InterpolatedTimeListener listener;

    /**
     * Construct an animation which rotates a view on the Y axis. This animation also adds
     * a translation on the Z axis (depth) to improve the effect.
     *
     * @param pivotX pivot point X of the flip center
     * @param pivotY pivot point Y of the flip center
     * @param reverse true to rotate from 0 to 180 degrees, false to rotate from 360 to 180 degrees
     */
    public FlipAnimation(float pivotX, float pivotY, boolean reverse) {
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.reverse = reverse;

        // The default length is 1500 ms. Calling setDuration afterwards overrides it.
        setDuration(1500);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The Camera is created here, so applyTransformation needs initialize to have run first.
        camera = new Camera();
    }

    /**
     * Interface to expose the interpolatedTime.
     */
    public interface InterpolatedTimeListener {
        public void onInterpolatedTime(float interpolatedTime);
    }

    /**
     * Set the listener for interpolated time.
     */
    public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (listener != null) {
            listener.onInterpolatedTime(interpolatedTime);
        }

        final float fromDegrees
                = reverse ? 0 : 360;
        final float toDegrees
                = 180;
        // With reverse true and t=0.25 this gives 45 degrees. With reverse false and t=0.25 it
        // gives 360 - 45 = 315.
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);

        final float centerX = pivotX;
        final float centerY = pivotY;
        final Matrix matrix = t.getMatrix();

        boolean isHalf = interpolatedTime > 0.5f;

        // Past halfway, 180 is subtracted so the back half faces the viewer again. For example,
        // reverse true at t=0.75 gives 135, which becomes -45.
        degrees = isHalf ? degrees - 180f : degrees;

        // Depth is 0 at both ends and peaks at 155 when t=0.5. At t=0.25 it is 310 * 0.25 = 77.5.
        float depth = 310 * (0.5f - Math.abs(interpolatedTime - 0.5f));
        // save/restore keeps translations and rotations from piling up across frames.
        camera.save();
        camera.translate(0.0f, 0.0f, depth);
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting to the origin and back makes the rotation turn around the pivot point, not the
        // view's corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
