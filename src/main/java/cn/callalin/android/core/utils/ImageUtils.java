/*
 * Bitmap helpers. compressBitmap binary-searches the JPEG quality so that the output lands near a
 * byte budget. loadScaledBitmap decodes a file with a power-of-two sample size, rotates the result
 * by its EXIF orientation through getExifRotation and rotateBitmap, and then scales it down to fit
 * the requested box.
 */
package cn.callalin.android.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtils {

    public static final String TAG = ImageUtils.class.getSimpleName();

    public static byte[] compressBitmap(Bitmap bitmap, int maxLength) {
        // The default tolerance is 20 * 1024 = 20480 bytes either side of maxLength.
        return compressBitmap(bitmap, maxLength, 20 * 1024);
    }

    /**
     * 将 bitmap 压缩为 JPEG，用二分法调整品质，使之尽量达到约定大小
     */
    public static byte[] compressBitmap(Bitmap bitmap, int maxLength, int maxDifference) {

        ByteArrayOutputStream output = null;
        byte[] fallback;
        try {
            // maxLength is only the buffer's starting capacity; the stream grows past it as
            // needed.
            output = new ByteArrayOutputStream(maxLength);
            // 首先尝试不压缩
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
            byte[] data = output.toByteArray();
            fallback = data;

            LogUtils.error(TAG, "originSize:" + data.length + ",max:" + maxLength + ",maxDif:" + maxDifference);

            // Output from quality 100 that is already under maxLength is returned unchanged, with
            // no search.
            if (data.length < maxLength) {
                LogUtils.error(TAG, "small enough ,return origin.");
                return fallback;
            }

            // Searches quality over 10..100. Each step takes the rounded midpoint: center 90 gives
            // mid 55. If the result is too large, max becomes 55 and the next mid is 33; if it is
            // too small, min becomes 55 and the next mid is 78. The last compressed bytes are
            // always what gets returned.
            int min = 10;
            int max = 100;
            while (true) {

                float center = max * 1.0f - min;
                int mid = (int) ((center / 2.0f) + 0.5f) + min;
                IoUtils.closeQuietly(output);
                output = new ByteArrayOutputStream(maxLength);

                bitmap.compress(Bitmap.CompressFormat.JPEG, mid, output);
                fallback = output.toByteArray();

                int dif = fallback.length - maxLength;
                LogUtils.error(TAG, "compressed size:" + fallback.length + ",center:" + mid);
                if (Math.abs(dif) <= maxDifference) {
                    LogUtils.error(TAG, "compressed OK:" + fallback.length + ",center:" + mid + ",gap:" + dif);
                    break;
                } else if (dif > 0) {
                    // The search stops too large once mid reaches 11 or cannot move: with min 10
                    // and max 11, mid rounds to 11 and equals max.
                    if (mid > 11 && mid != max) {
                        LogUtils.error(TAG, "结果太大，降低品质,gap:" + dif + ",float " + maxDifference + ",try " + min + "-" + mid);
                        max = mid;
                    } else {
                        LogUtils.error(TAG, "已经使用最大的压缩级别，无法压缩到指定范围内，使用最低压缩级别返回,gap:"
                                + dif + ",maxDif " + maxDifference + "," + min + "-" + max);
                        break;
                    }
                } else {
                    // The search stops too small once min reaches 99 or mid equals min. The data
                    // from that last try is then returned even though it is below the tolerance.
                    if (min < 99 && min != mid) {
                        LogUtils.error(TAG, "结果太小，提高品质,gap:" + dif + ",float " + maxDifference + ",try " + mid + "-" + max);
                        min = mid;
                    } else {
                        LogUtils.error(TAG, "已经使用了最优的压缩级别，图片大小无法达到指定范围内，直接使用最优数据返回,gap:"
                                + dif + ",maxDif " + maxDifference + "," + min + "-" + max);
                        break;
                    }
                }
            }

        } finally {
            IoUtils.closeQuietly(output);
        }
        return fallback;
    }


    /**
     * 按指定宽高加载并缩放图片，并根据 exif 信息旋转
     */
    public static Bitmap loadScaledBitmap(String path, int width, int height) {

        System.gc();
        System.gc();
        System.gc();

        // The first decode reads only the dimensions, without allocating pixels.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        int w = bounds.outWidth;
        int h = bounds.outHeight;

        int rotation = getExifRotation(path);
        // For 90° and 270° rotation the dimensions are swapped so that the checks below test the
        // size the image will have after rotation.
        if (rotation == 90 || rotation == 270) {
            int temp = w;
            w = h;
            h = temp;
        }

        Bitmap bitmap = null;
        try {
            // 分别和宽高比较，取较大值
            bounds.inJustDecodeBounds = false;
            double scale = 1.0;
            if (w > width && h > height) {
                scale = Math.max(w * 1.0 / width, h * 1.0 / height);
            } else if (w > width) {
                scale = w * 1.0 / width;
            } else if (h > height) {
                scale = h * 1.0 / height;
            }

            // Finds the power of two to use as inSampleSize. tmp doubles until it exceeds scale or
            // comes within 0.1 of it, then is halved. For scale 3.0: 2 becomes 4, which is over 3,
            // so the sample size is 2. For scale 4.05: 2 becomes 4, which is within 0.1, so it is
            // halved to 2.
            if (scale > 1.0) {
                int tmp = 2;
                while (!(Math.abs(tmp - scale) < 0.1)
                        && !(tmp > scale)) { // tmp 与 scale 相差不小于0.1且不大于 scale 时，继续翻倍
                    tmp <<= 1;
                }
                tmp >>= 1; // tmp右移一位为缩放大小
                bounds.inSampleSize = tmp;
            }
            bitmap = BitmapFactory.decodeFile(path, bounds);
            if (rotation != 0) {
                bitmap = rotateBitmap(bitmap, rotation);
            }

            // The sampled bitmap can still be larger than width x height, so a uniform scale of 1
            // divided by the larger overflow ratio fits it inside. For example, 1600x900 into
            // 800x800 gives a ratio of 2, which yields 800x450.
            w = bitmap.getWidth();
            h = bitmap.getHeight();
            Matrix matrix = null;
            // 分别和宽高比较，取较大值
            if (w > width && h > height) {
                scale = Math.max(w * 1.0f / width, h * 1.0f / height);
                matrix = new Matrix();
                scale = 1.0f / scale;
                matrix.postScale((float) scale, (float) scale);
            } else if (w > width) {
                scale = w * 1.0f / width;
                matrix = new Matrix();
                scale = 1.0f / scale;
                matrix.postScale((float) scale, (float) scale);
            } else if (h > height) {
                scale = h * 1.0f / height;
                matrix = new Matrix();
                scale = 1.0f / scale;
                matrix.postScale((float) scale, (float) scale);
            }

            if (matrix != null) {
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            }
        } catch (Throwable e) {
            LogUtils.debug("默认替换", e);

            System.gc();
            System.gc();
            System.gc();
        }

        return bitmap;
    }

    /**
     * 获取 exif 中的旋转角度
     */
    public static int getExifRotation(String path) {
        // Returns 0 for the normal orientation, for a missing tag, for flip or transpose values
        // and when the file cannot be read.
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            LogUtils.debug("默认替换", e);
        }

        return degree;
    }

    /**
     * 根据角度旋转图片
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        Matrix m = new Matrix();
        m.postRotate(rotate);
        Bitmap ret = null;
        try {
            // On OutOfMemoryError, ret stays null and the unrotated bitmap is returned instead.
            ret = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        } catch (OutOfMemoryError e) {
            LogUtils.error("ESA", "rotateBitmapByDegree decodeFile OutOfMemoryError." + e.getMessage());
        }
        if (ret == null) {
            ret = bitmap;
        }
        // The source is recycled only when a new bitmap was created, so callers must stop using
        // the passed bitmap after a successful rotation.
        if (bitmap != ret) {
            bitmap.recycle();
        }
        return ret;
    }
}
