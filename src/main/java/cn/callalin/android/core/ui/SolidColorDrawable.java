/*
 * Fills a strip as wide as the display and as tall as the status bar with a solid color, whatever
 * its own bounds are. Alpha and color filter calls are ignored.
 */
package cn.callalin.android.core.ui;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.FileUtils;

public class SolidColorDrawable extends Drawable {
    private Paint paint;

    public SolidColorDrawable(int color) {
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRect(0, 0, FileUtils.getDisplayMetrics().widthPixels, DeviceUtils.getStatusBarHeight(), paint);
    }

    @Override
    public void setAlpha(int i) {
        // do nothing
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // do nothing
    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }
}
