/*
 * Opens SelectImageActivity through the ResultLauncher relay with a generated request code, and
 * wraps the returned "image_selected" path list in a SelectResult.
 */
package cn.callalin.android.image.avatar.picker;

import android.app.Activity;
import android.content.Intent;

import cn.callalin.android.album.library.activity.SelectImageActivity;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.image.avatar.result.SelectResult;

import java.util.ArrayList;

public class SelectLauncher extends ResultLauncher {
    @Override
    protected Object parseResult(int resultCode, Intent data) {
        return createSelectResult(resultCode, data);
    }

    private Intent buildSelectIntent(int displayPageCount, ArrayList<String> selectedImages) {
        Intent imageSelIntent = null;
        // Returns null when there is no current activity.
        Activity activity = AppConfig.getActivity();
        if (activity != null) {
            imageSelIntent = new Intent(activity, SelectImageActivity.class);
            imageSelIntent.putExtra("image_select_count", displayPageCount);
            // The count stored is how many images are left to pick: for example, 9 with 2 already
            // selected gives 7.
            imageSelIntent.putExtra("image_select_count",
                    displayPageCount - (selectedImages == null ? 0 : selectedImages.size()));
            if (selectedImages != null) {
                imageSelIntent.putStringArrayListExtra("image_selected", selectedImages);
            }
        }
        return imageSelIntent;
    }

    public void launchSelect(int displayPageCount, ArrayList<String> selectedImages) {
        super.start(buildSelectIntent(displayPageCount, selectedImages));
    }

    protected SelectResult createSelectResult(int resultCode, Intent data) {
        // EmptyResultActivity copied this list from the picker's result into the relayed
        // broadcast's extras.
        ArrayList<String> paths = data.getStringArrayListExtra("image_selected");
        return new SelectResult(paths);
    }
}
