/*
 * Turns a bitmap into a square ARGB_8888 bitmap whose side is min(outWidth, outHeight). The source
 * is scaled to cover that square, centred, and drawn through a circular mask, so only the pixels
 * inside the circle remain. Working and output bitmaps are taken from the Glide BitmapPool when it
 * has one and created otherwise. A converted copy of the source is handed back to the pool after
 * drawing. All drawing runs under one static lock, which is a real ReentrantLock only for one
 * model string at API 22 and a lock that does nothing elsewhere.
 */
package cn.callalin.android.image.circle;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 将位图绘制为圆形
 */

public final class CircleCrop {
    private static final Paint bitmapPaint;
    private static final Paint maskPaint;
    /**
     * Shared by every transform call on every thread, so on the locked configuration all circle
     * drawing is serialised.
     */
    private static final Lock drawLock;
    private static final Paint xferPaint;

    static {
        bitmapPaint = new Paint(6);
        maskPaint = new Paint(7);
        // 仅在特定机型上对绘制加锁，其余情况使用不加锁的实现
        drawLock = "".equals(android.os.Build.MODEL) && Build.VERSION.SDK_INT == 22 ? new ReentrantLock() : new CircleCrop.NoOpLock();
        xferPaint = new Paint(7);
        // SRC_IN keeps the source only where the destination is already painted, which is inside
        // the mask circle, so the corners stay transparent.
        xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    public static Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int size = Math.min(outWidth, outHeight);
        float radius = (float)size / 2.0F;
        // Taking the larger ratio makes the scaled image cover the square in both directions. For
        // example, a 200x100 source and a size of 100 give scale = max(0.5, 1) = 1, a destination
        // of 200x100 and left = -50, so 50 px are cut from each side.
        float scale = Math.max((float)size / (float)toTransform.getWidth(), (float)size / (float)toTransform.getHeight());
        float scaledWidth = (float)toTransform.getWidth() * scale;
        float scaledHeight = (float)toTransform.getHeight() * scale;
        float left = ((float)size - scaledWidth) / 2.0F;
        float top = ((float)size - scaledHeight) / 2.0F;
        RectF destination = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // Returns the same instance when the source is already ARGB_8888, otherwise a pooled copy
        // that is returned to the pool below.
        Bitmap toTransformed = toArgb8888(pool, toTransform);

        Bitmap square = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if(square == null) {
            square = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        // The output must be flagged as having alpha, or the transparent corners could not be
        // kept.
        setBitmapAlpha(square, true);

        drawLock.lock();
        try {
            Canvas canvas = new Canvas(square);
            // The circle has to be drawn first, because the SRC_IN bitmap draw on the next line
            // only keeps pixels where it is.
            canvas.drawCircle(radius, radius, radius, maskPaint);
            canvas.drawBitmap(toTransformed, null, destination, xferPaint);
            // Detaching leaves the canvas with no reference to the bitmap that is returned to the
            // caller.
            detachBitmap(canvas);
        } finally {
            drawLock.unlock();
        }

        // Only a copy made by toArgb8888 goes back to the pool; the caller's own bitmap is never
        // put there.
        if(!toTransformed.equals(toTransform)) {
            pool.put(toTransformed);
        }

        return square;
    }

    @TargetApi(12)
    private static void setBitmapAlpha(Bitmap bitmap, boolean hasAlpha) {
        // setHasAlpha exists only from API 12, so the call is skipped on older versions and when
        // the bitmap is null.
        if(Build.VERSION.SDK_INT >= 12 && bitmap != null) {
            bitmap.setHasAlpha(hasAlpha);
        }

    }

    private static Bitmap toArgb8888(@NonNull BitmapPool pool, @NonNull Bitmap bitmap) {
        if(Bitmap.Config.ARGB_8888.equals(bitmap.getConfig())) {
            return bitmap;
        } else {
            // Any other config is redrawn at the origin into an ARGB_8888 bitmap of the same size,
            // which the caller then owns.
            Bitmap toReuse = pool.get(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            if(toReuse == null) {
                toReuse = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(toReuse);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, (Paint)null);
            return toReuse;
        }
    }

    private static void detachBitmap(Canvas canvas) {
        canvas.setBitmap((Bitmap)null);
    }

    /**
     * Every method returns at once and tryLock always reports success, so the lock and unlock
     * calls in transform cost nothing; newCondition throws.
     */
    private static final class NoOpLock implements Lock {
        @Override
        public void lock() {
        }
        @Override
        public void lockInterruptibly() {
        }
        @Override
        public boolean tryLock() {
            return true;
        }
        @Override
        public boolean tryLock(long time, @NonNull TimeUnit unit) {
            return true;
        }
        @Override
        public void unlock() {
        }
        @NonNull
        @Override
        public Condition newCondition() {
            throw new UnsupportedOperationException("Should not be called");
        }
    }
}
