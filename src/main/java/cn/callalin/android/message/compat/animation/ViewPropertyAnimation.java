/*
 * Emulates view alpha and translation on platforms without those properties. It attaches a
 * zero-length, fill-after Animation to the view, and that animation's transformation carries the
 * values. obtain keeps one instance per view in a weak map and replaces it when the view's current
 * animation is something else. Each setter stores its value and invalidates the affected area, and
 * applyTransformation then applies the alpha and the matrix built by applyMatrix whenever the view
 * is drawn.
 */
package cn.callalin.android.message.compat.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class ViewPropertyAnimation extends Animation {
    /**
     * True below API level 11, parsed from the string SDK field.
     */
    public static final boolean LEGACY_MODE = Integer.valueOf(Build.VERSION.SDK).intValue() < 11;

    private static final WeakHashMap<View, ViewPropertyAnimation> animations = new WeakHashMap<View, ViewPropertyAnimation>();

    public static ViewPropertyAnimation obtain(final View view) {
        ViewPropertyAnimation animation = animations.get(view);
        // A cached instance is reused only while it is still the view's active animation. If
        // something else replaced it, a new one is made and attached.
        if (animation == null || animation != view.getAnimation()) {
            animation = new ViewPropertyAnimation(view);

            animations.put(view, animation);
        }

        return animation;
    }

    private final Camera camera = new Camera();
    private final WeakReference<View> viewRef;

    private float alpha = 1;

    private float translationX;
    private float translationY;

    private float scaleX = 1;
    private float scaleY = 1;

    private float pivotX;
    private float pivotY;
    private boolean hasPivot;

    private float rotationX;
    private float rotationY;
    private float rotationZ;

    private final RectF previousBounds = new RectF();
    private final RectF currentBounds = new RectF();
    private final Matrix matrix = new Matrix();

    private ViewPropertyAnimation(View view) {
        this.setDuration(0);
        // Zero duration with fill-after makes the transformation take effect at once and stay
        // after the animation ends.
        this.setFillAfter(true);

        view.setAnimation(this);

        this.viewRef = new WeakReference<View>(view);
    }

    public void setAlpha(float alpha) {
        if (this.alpha == alpha) {
            return;
        }

        this.alpha = alpha;

        View view = viewRef.get();
        if (view != null) {
            view.invalidate();
        }
    }

    public void setTranslationX(float translationX) {
        if (this.translationX == translationX) {
            return;
        }

        // Bounds are captured before the change, so the redrawn area covers both the old and new
        // positions. For example, a view at left 10 and width 100 moved from translationX 0 to 30
        // spans 10..110 and then 40..140, so 10..140 is invalidated on the parent.
        updatePreviousBounds();

        this.translationX = translationX;

        invalidateBounds();
    }

    public void setTranslationY(float translationY) {
        if (this.translationY == translationY) {
            return;
        }

        updatePreviousBounds();

        this.translationY = translationY;

        invalidateBounds();
    }

    private void updatePreviousBounds() {
        View view = viewRef.get();
        if (view != null) {
            calculateBounds(previousBounds, view);
        }
    }

    private void invalidateBounds() {
        View view = viewRef.get();
        if (view != null && view.getParent() != null) {
            RectF bounds = this.currentBounds;
            calculateBounds(bounds, view);
            bounds.union(previousBounds);

            View parent = (View) view.getParent();
            // Floor and ceil round outward, so partly covered pixels are included.
            parent.invalidate(
                    (int) Math.floor(bounds.left),
                    (int) Math.floor(bounds.top),
                    (int) Math.ceil(bounds.right),
                    (int) Math.ceil(bounds.bottom));
        }
    }

    private void calculateBounds(RectF bounds, View view) {
        bounds.set(0, 0, view.getWidth(), view.getHeight());

        Matrix matrix = this.matrix;
        matrix.reset();
        applyMatrix(matrix, view);
        matrix.mapRect(bounds);

        bounds.offset(view.getLeft(), view.getTop());

        // Swaps the edges if mapping left them reversed, keeping left <= right and top <= bottom.
        if (bounds.right < bounds.left) {
            float f = bounds.right;
            bounds.right = bounds.left;
            bounds.left = f;
        }

        if (bounds.bottom < bounds.top) {
            float f = bounds.top;
            bounds.top = bounds.bottom;
            bounds.bottom = f;
        }
    }

    private void applyMatrix(Matrix matrix, View view) {
        float width = view.getWidth();
        float height = view.getHeight();
        // Without an explicit pivot, the centre of the view is used.
        float pivotX = this.hasPivot ? this.pivotX : width / 2;
        float pivotY = this.hasPivot ? this.pivotY : height / 2;
        float rotationX = this.rotationX;
        float rotationY = this.rotationY;
        float rotationZ = this.rotationZ;

        if (rotationX != 0 || rotationY != 0 || rotationZ != 0) {
            Camera camera = this.camera;

            camera.save();
            camera.rotateX(rotationX);
            camera.rotateY(rotationY);
            camera.rotateZ(-rotationZ);
            camera.getMatrix(matrix);
            camera.restore();

            // Translating by the pivot before and after makes the rotation turn about the pivot
            // instead of the top-left corner.
            matrix.preTranslate(-pivotX, -pivotY);
            matrix.postTranslate(pivotX, pivotY);
        }

        float scaleX = this.scaleX;
        float scaleY = this.scaleY;
        if (scaleX != 1 || scaleY != 1) {
            matrix.postScale(scaleX, scaleY);
            // For example, width 100, pivot 50 and scaleX 2 scale 0..100 to 0..200, then shift by
            // -(50/100)*(200-100) = -50, giving -50..150, which is centred on the pivot.
            matrix.postTranslate(
                    -(pivotX / width) * ((scaleX * width) - width),
                    -(pivotY / height) * ((scaleY * height) - height));
        }

        matrix.postTranslate(translationX, translationY);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        View view = viewRef.get();
        if (view != null) {
            // Runs each time the view is drawn. Because fill-after keeps the animation applied,
            // the stored values stay in effect between setter calls.
            transformation.setAlpha(alpha);

            applyMatrix(transformation.getMatrix(), view);
        }
    }
}
