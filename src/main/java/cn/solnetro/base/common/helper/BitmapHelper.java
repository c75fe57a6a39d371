package cn.solnetro.base.common.helper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

/**
 * 上传前整理图片
 */
public class BitmapHelper {

    /**
     * Prepares a bitmap for JPEG compression: JPEG has no alpha, so transparent parts would turn
     * black; a bitmap with alpha is drawn onto white first. A bitmap without alpha (or null) is
     * returned as it is.
     */
    public static Bitmap adjust(Bitmap bitmap) {
        if (bitmap == null || !bitmap.hasAlpha()) {
            return bitmap;
        }
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return result;
    }
}
