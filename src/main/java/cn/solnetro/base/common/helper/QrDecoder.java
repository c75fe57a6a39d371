/*
 * Hands an image path to BarcodeCreator on a background task. A non-null File result is reported
 * twice on the main thread: at once through onDecoded, and again through onResultDelayed after a
 * delay. decodeAsync fixes that delay at 60000 ms, one minute. A null result produces no callback
 * at all.
 */
package cn.solnetro.base.common.helper;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.message.barcode.BarcodeCreator;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 *  二维码解码助手
 */
public class QrDecoder {

    public interface ResultCallback {

        void onDecoded(File result);

        void onResultDelayed(File result);

    }

    public static void decodeAsync(final String qrImagePath, final ResultCallback callback) {
        decodeWithTimeout(qrImagePath, callback, 60000L);
    }

    /**
     * 得到结果后立即回调 onDecoded，并在 timeout 毫秒后回调 onResultDelayed；
     * onResultDelayed 只通过弱引用持有回调对象（调用方不再另外持有它，所以 onDecoded 前不能只靠弱引用）。
     */
    public static void decodeWithTimeout(final String qrImagePath, final ResultCallback callback, final long timeout) {
        // Only the delayed call goes through this weak reference. If the callback has been
        // collected by then, onResultDelayed is skipped.
        final WeakReference<ResultCallback> callbackRef = new WeakReference<>(callback);
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                BarcodeCreator.create(qrImagePath, new cn.callalin.android.message.barcode.ResultCallback<File>() {
                    @Override
                    public void onResult(final File file) {
                        if (file != null) {
                            ToastUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    // This runnable holds the callback strongly, so the callback
                                    // stays reachable at least until onDecoded runs.
                                    callback.onDecoded(file);
                                }
                            });
                            // The delay counts from when the result arrives. With a 60000 timeout,
                            // the second call comes about one minute after decoding finishes, not
                            // after decodeWithTimeout was called.
                            ToastUtils.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (callbackRef != null) {
                                        ResultCallback resultCallback = callbackRef.get();
                                        if (resultCallback != null) {
                                            resultCallback.onResultDelayed(file);
                                        }
                                    }
                                }
                            }, timeout);
                        }
                    }
                });

            }
        });
    }
}
