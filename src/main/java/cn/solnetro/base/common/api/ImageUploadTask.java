/*
 * Runs image uploads through a WeakTask bound to an activity and shows a waiting dialog while they
 * run. call uploads the paths with ImageUploader, and onSuccess passes the returned URLs to the
 * subclass's onUploaded. An error shows a toast with the message and closes the dialog.
 */
package cn.solnetro.base.common.api;

import android.app.Activity;

import cn.callalin.android.core.api.async.WeakTask;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.solnetro.base.common.helper.DialogHelper;

import java.util.List;

public abstract class ImageUploadTask<T extends Activity> extends WeakTask {

    private String imagePath;
    private List<String> imagePaths;


    @Override
    public void onSuccess(Object result) {
        // The cast matches what call returns, the List<String> from uploadImages.
        List<String> imageTokens = (List<String>) result;
        onUploaded(imageTokens);
    }

    @Override
    public Object call() throws ApiException, HttpException, InternalException {
        return uploadImages();
    }

    public ImageUploadTask(T activity, List<String> imagePaths) {
        super(activity);
        this.imagePaths = imagePaths;
    }

    public List<String> uploadImages() throws ApiException, HttpException, InternalException {
        // A null or empty list falls back to the single-path overload, which returns an empty list
        // for a null or blank path.
        return ListUtils.isNotEmpty(imagePaths) ?
                new ImageUploader().upload(imagePaths) :
                new ImageUploader().upload(imagePath);

    }

    @Override
    public void onStart() {
        // getTarget is cast to Activity; the constructor only accepts a T that extends Activity.
        DialogHelper.showWaiting((Activity) getTarget());
    }

    @Override
    public void onError(Exception e) {
        DialogUtils.showToast("图片上传出现了一个问题:" + e.getMessage());
        DialogHelper.dismissDialog((Activity) getTarget());
    }

    @Override
    public void onFinish() {
        DialogHelper.dismissDialog((Activity) getTarget());
    }

    /**
     * The list holds ImageUploader's URLs, one per non-blank path, in input order.
     */
    public abstract void onUploaded(List<String> imagePaths);

}
