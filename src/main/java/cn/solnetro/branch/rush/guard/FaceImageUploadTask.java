/*
 * Uploads face image bytes as an abstract task tied to an Activity and leaves the use of the
 * result to subclasses. onStart shows a loading dialog on the target and call runs upload.
 * onSuccess casts the returned object to ImageUploadResult and hands it to handleResult. onError
 * hides the dialog and posts a toast with the exception message.
 */
package cn.solnetro.branch.rush.guard;

import android.app.Activity;
import android.content.Context;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.ImageUploadClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.branch.util.DialogHelper;

/**
 * 上传人脸图片，上传结果交给 handleResult 处理。
 */
public abstract class FaceImageUploadTask<T extends Activity> extends WeakTask {
    /**
     * Stored as the caller's array reference with no copy, so changing that array before the
     * upload runs changes what is sent.
     */
    private byte[] imageData;

    @Override
    public void onSuccess(Object o) {
        // Nothing in this class hides the loading dialog on success, so handleResult is where a
        // subclass can dismiss it.
        handleResult((ImageUploadResult) o);
    }

    @Override
    public Object call() throws ApiException, HttpException, InternalException {
        return upload();
    }

    public FaceImageUploadTask(T activity, byte[] imageData) {
        super(activity);
        this.imageData = imageData;
    }

    public ImageUploadResult upload() throws ApiException, HttpException, InternalException {
        // A new client is built on each upload call rather than shared between tasks.
        ImageUploadClient imageUploadClient = new ImageUploadClient("YOUR_APP_ID", "YOUR_APP_SECRET");
        return imageUploadClient.uploadImage(imageData);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The cast throws ClassCastException if getTarget() returns something that is not an Activity.
        DialogHelper.showLoading((Activity) getTarget());
    }

    @Override
    public void onError(Exception e) {
        super.onError(e);
        DialogHelper.hideLoading((Activity) getTarget());
        DialogUtils.postToast((Context) getTarget(), "上传人脸失败:" + e.getMessage());
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

    public abstract void handleResult(ImageUploadResult data);
}
