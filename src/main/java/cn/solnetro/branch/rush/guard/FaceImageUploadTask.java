package cn.solnetro.branch.rush.guard;

import android.app.Activity;
import android.content.Context;

import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.api.async.d;
import cn.callalin.android.core.api.b_2;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.c;
import cn.solnetro.branch.util.DialogHelper;

/**
 * 上传人脸图片，上传结果交给 handleResult 处理。
 */
public abstract class FaceImageUploadTask<T extends Activity> extends d {
    /**
     * The array is kept by reference, not copied, so changes the caller makes to it later are seen
     * by upload().
     */
    private byte[] imageData;

    @Override
    public void a(Object o) {
        handleResult((ImageUploadResult) o);
    }

    @Override
    public Object b() throws ApiException, HttpException, InternalException {
        return upload();
    }

    public FaceImageUploadTask(T activity, byte[] imageData) {
        super(activity);
        this.imageData = imageData;
    }

    /**
     * A new client is built on every call, so nothing is shared between uploads.
     */
    public ImageUploadResult upload() throws ApiException, HttpException, InternalException {
        b_2 imageUploadClient = new b_2("YOUR_APP_ID", "YOUR_APP_SECRET");
        return imageUploadClient.a(imageData);
    }

    @Override
    public void c() {
        super.c();
        // The cast throws ClassCastException if f() returns something that is not an Activity.
        DialogHelper.showLoading((Activity) f());
    }

    @Override
    public void a(Exception e) {
        super.a(e);
        // Hides the loading dialog shown in c(). If getMessage() is null, the toast text ends in
        // "null".
        DialogHelper.hideLoading((Activity) f());
        c.a((Context) f(), "上传人脸失败:" + e.getMessage());
    }

    @Override
    public void d() {
        super.d();
    }

    /**
     * Subclasses get the upload result here.
     */
    public abstract void handleResult(ImageUploadResult data);
}
