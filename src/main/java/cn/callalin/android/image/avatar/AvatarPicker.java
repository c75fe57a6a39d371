/*
 * Runs a two-step avatar flow: select a single image, then crop it. pickImage starts the select
 * launcher. The select callback passes the first chosen path to the clip launcher, and the clip
 * callback reports the cropped file or a cancel to the PickCallback. Both launcher callbacks are
 * wired in the constructor, so every instance is ready to use after construction.
 */
package cn.callalin.android.image.avatar;

import android.app.Activity;
import android.os.Build;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.image.avatar.picker.ClipLauncher;
import cn.callalin.android.image.avatar.picker.ResultLauncher;
import cn.callalin.android.image.avatar.picker.SelectLauncher;
import cn.callalin.android.image.avatar.result.ClipResult;
import cn.callalin.android.image.avatar.result.SelectResult;

import java.io.File;
import java.util.ArrayList;

/**
 * 头像选择工具，提供一个完成的选择头像流程。
 *
 */
public class AvatarPicker {

    /**
     * This launcher is created by its field initializer, so it already exists when the constructor
     * sets its callback. The constructor creates selector itself.
     */
    private ClipLauncher imagePicker = new ClipLauncher();
    private SelectLauncher selector;
    private PickCallback callback;

    public void pickImage(Activity activity) {
        // The activity is used only for this validity check. isDestroyed is checked only on API 17
        // and above.
        if (activity == null || isActivityInvalid(activity)) {
            return;
        }
        // Requests exactly one image, with no preselected paths.
        selector.launchSelect(1, (ArrayList<String>) null);
    }

    private boolean isActivityInvalid(Activity activity) {
        return activity == null
                || activity.isFinishing()
                || (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    public void setCallback(final PickCallback callback) {
        this.callback = callback;
    }

    public void reset() {
        selector.stop();
        imagePicker.stop();
    }

    public AvatarPicker() {
        imagePicker.setCallback(new ResultLauncher.Callback<ClipResult>() {
            @Override
            public void onResult(ClipResult result) {
                if (callback != null) {
                    // A null result, a missing file or a file that no longer exists on disk are
                    // all reported as a cancel.
                    if (result == null || result.getFile() == null || !result.getFile().exists()) {
                        callback.onCancel();
                    } else {
                        callback.onPicked(result.getFile());
                    }
                }
            }
        });

        selector = new SelectLauncher();
        selector.setCallback(new ResultLauncher.Callback<SelectResult>() {
            @Override
            public void onResult(SelectResult result) {
                // Only the first selected path is cropped. An empty or null selection goes
                // straight to onCancel.
                if (result != null && ListUtils.isNotEmpty(result.getPathList())) {
                    imagePicker.launchClip(new File(result.getPathList().get(0)), "取消");
                } else {
                    if (callback != null) {
                        callback.onCancel();
                    }
                }
            }
        });
    }

    public interface PickCallback {
        void onPicked(File file);

        void onCancel();
    }
}
