package cn.callalin.android.message.barcode;

import android.graphics.Bitmap;
import android.graphics.Color;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.LogUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Draws text as a QR code into a PNG file in the app's cache folder (one file per text) and hands
 * the file to the callback on the calling thread; the callback gets null when the text is empty or
 * the image can't be written.
 */
public class BarcodeCreator {

    private static final int SIZE = 400;

    public static void create(String content, ResultCallback<File> callback) {
        callback.onResult(createFile(content));
    }

    static File createFile(String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        FileOutputStream out = null;
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            File dir = new File(AppConfig.getApplication().getCacheDir(), "barcode");
            if (!dir.exists() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, Integer.toHexString(content.hashCode()) + ".png");
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return file;
        } catch (WriterException | java.io.IOException e) {
            LogUtils.debug("BarcodeCreator", e);
            return null;
        } finally {
            IoUtils.closeQuietly(out);
        }
    }
}
