package cn.callalin.android.message.barcode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes frames off the main thread. Its handler takes 1 (a preview frame: obj bytes, arg1/arg2
 * size), 6 (a Bitmap) and 4 (quit); it answers the scanner's handler with 3 (obj = Result) or 2
 * (nothing found, ask for the next frame).
 */
final class DecodeThread extends Thread {

    private final CaptureActivity activity;
    private final Map<DecodeHintType, Object> hints;
    private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    private Handler handler;

    DecodeThread(CaptureActivity activity, Collection<BarcodeFormat> decodeFormats,
                 ResultPointCallback resultPointCallback, String characterSet) {
        this.activity = activity;
        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.CODE_128);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        if (resultPointCallback != null) {
            hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
        }
    }

    Handler getHandler() {
        try {
            handlerInitLatch.await();
        } catch (InterruptedException ie) {
            // continue
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
                    case 1:
                        decodeFrame(reader, (byte[]) message.obj, message.arg1, message.arg2);
                        break;
                    case 6:
                        answer(BitmapDecoder.decode((Bitmap) message.obj));
                        break;
                    case 4:
                        Looper.myLooper().quit();
                        break;
                    default:
                        break;
                }
            }
        };
        handlerInitLatch.countDown();
        Looper.loop();
    }

    private void decodeFrame(MultiFormatReader reader, byte[] data, int width, int height) {
        Result result = null;
        if (data != null && activity.getCameraManager() != null) {
            PlanarYUVLuminanceSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
            try {
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // nothing in this frame
            } finally {
                reader.reset();
            }
        }
        answer(result);
    }

    private void answer(Result result) {
        Handler target = activity.getHandler();
        if (target == null) {
            return;
        }
        if (result != null) {
            Message.obtain(target, 3, result).sendToTarget();
        } else {
            Message.obtain(target, 2).sendToTarget();
        }
    }
}
