/*
 * Starts ClipActivity through the ResultLauncher relay under the fixed request code 1989, and
 * turns the relayed broadcast into a ClipResult. The result's file is the cropped image, or null
 * on cancel or failure. The base constructor calls configureFilter, and the receiver calls
 * parseResult, which runs through createClipResult and parseClipFile.
 */
package cn.callalin.android.image.avatar.picker;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.image.avatar.activity.ClipActivity;
import cn.callalin.android.image.avatar.result.ClipResult;

import java.io.File;

public class ClipLauncher extends ResultLauncher {
    @Override
    protected Object parseResult(int resultCode, Intent data) {
        return createClipResult(resultCode, data);
    }

    /**
     * Does nothing when there is no current activity. ClipActivity uses the "__image_url__" path
     * because this Intent carries no data Uri.
     */
    public void launchClip(File sourceFile, String leftPhotoText) {
        Activity activity = AppConfig.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, ClipActivity.class);
            intent.putExtra("__image_url__", sourceFile.getAbsolutePath());
            intent.putExtra("__extra_left_photo_text__", leftPhotoText);
            super.startForResult(1989, intent);
        }
    }

    /**
     * Only request code 1989 with RESULT_OK yields a file. The data Uri path wins over the
     * "__image_url__" extra, and an empty path gives null.
     */
    private File parseClipFile(int requestCode, int resultCode, Intent data) {
        File file = null;
        switch (requestCode) {
            case 1989:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        if (data != null) {
                            Uri dataUri = data.getData();
                            String path;
                            if (dataUri != null) {
                                path = dataUri.getPath();
                            } else {
                                path = data.getStringExtra("__image_url__");
                            }
                            file = StringUtils.isEmpty(path) ? null : new File(path);
                        }
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        return file;
    }

    @Override
    protected void configureFilter(IntentFilter filter) {
        super.configureFilter(filter);
        // Broadcasts carrying a file Uri, or no data Uri at all (cancel or failure), reach this
        // launcher.
        filter.addDataScheme("file");
        filter.addDataScheme("");
    }

    protected ClipResult createClipResult(int resultCode, Intent data) {
        // The code is fixed here because ResultLauncher has already matched the broadcast's
        // request code before parseResult runs.
        File file = parseClipFile(1989, resultCode, data);
        ClipResult result = new ClipResult();
        result.setFile(file);
        return result;
    }
}
