/*
 * Picks an avatar with AvatarPicker, converts it to bytes within a byte limit and uploads it with
 * ImageUploadClient. start records the activity and starts picking. The picked file goes to
 * uploadFile, which shows a progress dialog and runs the upload through AppConfig.runTask. Success
 * or failure is posted to the UploadCallback through ToastUtils.post. Every upload attempt ends
 * with reset, which clears the activity and stops the picker, so each start covers one
 * pick-and-upload cycle.
 */
package cn.callalin.android.image.avatar;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.callalin.android.core.api.ImageUploadClient;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AvatarUploader {

    private final ImageUploadClient uploader;
    private final AvatarPicker picker;
    private Activity activity;// 保持当前的Activity
    private long maxFileBytes;// 图像的最大字节数限制
    private int maxDimension;// 图片的最大分辨率限制
    private AvatarUploader.UploadCallback callback;// 上传回调

    public interface UploadCallback {
        void onSuccess(ImageUploadResult result);

        void onError(Throwable e);
    }

    /**
     * 上传一张图像
     */
    private void uploadFile(final File file) {
        if (activity == null) {
            return;
        }

        // The dialog is shown before the task is queued, and it is dismissed only in the task's
        // finally block.
        final ProgressDialog dialog = DialogUtils.showProgressDialog(activity, "正在上传...");
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null file returns early with no callback, but the finally block still
                    // dismisses the dialog and resets.
                    if (file == null) {
                        return;
                    }
                    if (!file.exists()) {
                        DialogUtils.showToast("找不到要上传的头像");
                        return;
                    }

                    byte[] data = loadImageBytes(file);
                    final ImageUploadResult result = uploader.uploadImage(data);
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onSuccess(result);
                            }
                        }
                    });
                } catch (HttpException e) {
                    // The specific exception types are caught before the general Exception, so
                    // their messages win. The RuntimeException from an undecodable image lands in
                    // the last branch.
                    reportError("网络超时", e);
                } catch (ApiException e) {
                    reportError(e.getMessage(), e);
                } catch (Exception e) {
                    reportError("上传失败", e);
                } finally {
                    // The finally block runs on every path, including the early returns, so the
                    // dialog never stays open and the session state is always cleared.
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    reset();
                }
            }
        });
    }

    /**
     * Reports the error to the callback through ToastUtils.post and also shows reason as a toast.
     * An ApiException's own message is used as that reason.
     */
    private void reportError(String reason, final Throwable e) {
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(e);
                }
            }
        });
        DialogUtils.showToast(reason);
    }

    /**
     * 启动头像图片选择流程
     *
     * @param activity 当前的Activity
     */
    public void start(Activity activity) {
        if (activity == null) {
            return;
        }
        this.activity = activity;
        // The picker callback is replaced on every start. A cancel from the picker becomes onError
        // with a RuntimeException whose message is "cancel".
        this.picker.setCallback(new AvatarPicker.PickCallback() {
            @Override
            public void onPicked(File file) {
                uploadFile(file);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onError(new RuntimeException("cancel"));
                }
            }
        });
        picker.pickImage(activity);
    }

    public void setCallback(UploadCallback callback) {
        this.callback = callback;
    }

    private byte[] loadImageBytes(File file) throws IOException {
        final byte[] ret;
        // Only files over the limit are re-encoded. With the defaults, a 50,000-byte image exceeds
        // 300 bytes and is scaled, while a 200-byte file is sent as is.
        if (file.length() > maxFileBytes) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                throw new RuntimeException();
            }

            // Width and height are both set to maxDimension, so the result is always square
            // whatever the source proportions.
            Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, maxDimension, maxDimension, true);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            // JPEG at quality 100 is used, so the output size is not bounded by maxFileBytes.
            dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bo);
            ret = bo.toByteArray();
        } else {
            ret = readFileBytes(file);
        }

        return ret;
    }

    /**
     * Copies in 2048-byte chunks until read returns -1. Errors from closing the input are
     * swallowed. The nested finally closes the output even if closing the input failed, and errors
     * from closing the output propagate.
     */
    private void copyStream(InputStream input, OutputStream output, boolean closeInputStream, boolean closeOutputStream) throws IOException {
        try {
            byte[] buffer = new byte[2048];
            int c;
            while ((c = input.read(buffer)) != -1) {
                output.write(buffer, 0, c);
            }
        } finally {
            try {
                if (input != null && closeInputStream) {
                    input.close();
                }
            } catch (Exception e) {
                // 关闭输入流失败时忽略
            } finally {
                if (output != null && closeOutputStream) {
                    output.close();
                }
            }
        }
    }

    private byte[] readFileBytes(File file) throws IOException {
        InputStream input = new FileInputStream(file);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        // Both streams are closed after the copy.
        copyStream(input, bo, true, true);

        return bo.toByteArray();
    }

    /**
     * 构造一个头像上传工具类，指定最大尺寸和最大字节数的限制
     *
     * @param maxDimension 最大图像尺寸
     * @param maxFileBytes 最大图像字节数限制
     */
    public AvatarUploader(int maxDimension, long maxFileBytes) {
        this.maxFileBytes = maxFileBytes;
        this.maxDimension = maxDimension;
        this.picker = new AvatarPicker();
        this.uploader = new ImageUploadClient("user-avatar", "UPLOAD_SECRET_PLACEHOLDER");
    }

    /**
     * 构造一个头像上传工具类，最大尺寸为512，最大字节数为300
     */
    public AvatarUploader() {
        // The defaults are 512 for the dimension and 300 for the byte limit.
        this(512, 300L);
    }

    public void reset() {
        // Stops both launchers in the picker and drops the activity. uploadFile returns early
        // until start sets the activity again.
        picker.reset();
        activity = null;
    }
}
