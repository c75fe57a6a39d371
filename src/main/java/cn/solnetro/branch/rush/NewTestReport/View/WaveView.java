package cn.solnetro.branch.rush.NewTestReport.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    /**
     * Lifetime of one ripple in milliseconds, from creation to removal.
     */
    private long duration = 2000;
    private float initialRadius;
    private float maxRadius;
    /**
     * Set by `setMaxRadius`; once true, size changes no longer recompute `maxRadius`.
     */
    private boolean speedFixed;
    /**
     * Delay in milliseconds between new ripples.
     */
    private int speed = 800;
    /**
     * Share of the smaller view side used as the circle's diameter when `maxRadius` is derived
     * from the size.
     */
    private float max_radius_rate = 0.85f;
    private List<Ripple> ripples = new ArrayList<Ripple>();

    private boolean running;

    private Runnable spreadTask = new Runnable() {

        @Override
        public void run() {
            if (running) {
                addRipple();
                postDelayed(this, speed);
            }
        }
    };

    private Interpolator interpolator = new LinearInterpolator();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private class Ripple {

        private long createTime;

        Ripple() {
            createTime = System.currentTimeMillis();
        }

        int computeAlpha() {

            float diffRadius = maxRadius - initialRadius;

            float rate = (computeRadius() - initialRadius) / diffRadius;

            // Fades from 255 to 0 as the radius nears its maximum; with a linear interpolator, a
            // ripple halfway out gives 255 − 0.5 × 255 → 127.
            return (int) (255 - interpolator.getInterpolation(rate) * 255);
        }

        float computeRadius() {

            // Fraction of the lifetime elapsed; `onDraw` only draws ripples younger than
            // `duration`, so the value stays below 1 when drawn.
            float rate = (System.currentTimeMillis() - createTime) * 1.f / duration;

            float diffRadius = maxRadius - initialRadius;

            return initialRadius + interpolator.getInterpolation(rate) * (diffRadius);
        }
    }

    public WaveView(Context context) {
        super(context);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (!speedFixed) {
            // For a 400×300 view at rate 0.85, this gives 300 × 0.85 / 2 = 127.5 pixels.
            maxRadius = Math.min(w, h) * max_radius_rate / 2;
        }
    }

    /**
     * Takes effect only on the next size change.
     */
    public void setMaxRadiusRate(float maxRadiusRate) {
        this.max_radius_rate = maxRadiusRate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        if (!running) {
            running = true;
            // Runs the first spawn immediately instead of waiting one `speed` interval.
            spreadTask.run();
        }
    }

    public void stop() {
        // Only stops new ripples; `spreadTask` sees the flag on its next run and does not post
        // itself again.
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        Iterator<Ripple> iterator = ripples.iterator();

        while (iterator.hasNext()) {

            Ripple ripple = iterator.next();

            float radius = ripple.computeRadius();

            if (System.currentTimeMillis() - ripple.createTime < duration) {

                paint.setAlpha(ripple.computeAlpha());

                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {

                iterator.remove();
            }

        }

        if (ripples.size() > 0) {
            // Keeps the animation going at about 100 frames per second until the list empties.
            postInvalidateDelayed(10);
        }
    }

    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    public void setDuration(long durationMillis) {
        this.duration = durationMillis;
    }

    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        this.speedFixed = true;
    }

    public void setSpeed(int millisecond) {
        this.speed = millisecond;
    }

    private long lastSpawnTime;

    private void addRipple() {

        long now = System.currentTimeMillis();

        // A spawn sooner than `speed` ms after the last one is skipped, so a quick `stop` followed
        // by `start` cannot double the spawn rate.
        if (now - lastSpawnTime >= speed) {
            Ripple ripple = new Ripple();

            ripples.add(ripple);

            invalidate();

            lastSpawnTime = now;
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;

        // Null falls back to linear, because both ripple calculations call the interpolator
        // without a null check.
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }
}
