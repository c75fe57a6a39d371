package cn.callalin.android.album.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.callalin.android.album.library.model.ImageData;

/**
 * Decodes local images scaled down by a power of two, so large photos fit in memory.
 */
public class ImageDecoder {

    /**
     * Smallest power-of-two sample size that brings the longer side down to maxSide or less.
     */
    static int computeSampleSize(int width, int height, int maxSide) {
        int sample = 1;
        int longer = Math.max(width, height);
        while (maxSide > 0 && longer / sample > maxSide) {
            sample *= 2;
        }
        return sample;
    }

    public static Bitmap decodeThumbnail(String path, int maxSide) {
        return decode(path, maxSide, 0);
    }

    /**
     * Decodes for full-screen display and turns the bitmap upright by its MediaStore orientation.
     */
    public static Bitmap decodeImage(ImageData imageData, int screenHeight) {
        return decode(imageData.getPath(), screenHeight, imageData.getOrientation());
    }

    private static Bitmap decode(String path, int maxSide, int orientation) {
        if (path == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxSide);
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, options);
            if (bitmap != null && orientation % 360 != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (rotated != bitmap) {
                    bitmap.recycle();
                }
                bitmap = rotated;
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
