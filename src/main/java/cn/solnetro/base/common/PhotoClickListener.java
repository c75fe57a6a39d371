/*
 * Click listener that opens the photo gallery on the given list of paths at the given start
 * position, launching from the application context rather than the clicked view's context.
 */
package cn.solnetro.base.common;

import android.view.View;

import cn.callalin.android.album.library.activity.PhotoGalleryActivity;
import cn.callalin.android.core.config.AppConfig;

import java.util.ArrayList;

public class PhotoClickListener implements View.OnClickListener {
    private final ArrayList<String> photoPaths;
    private final int position;

    public PhotoClickListener(ArrayList<String> photoPaths, int position) {
        this.photoPaths = photoPaths;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        PhotoGalleryActivity.start(AppConfig.getApplication(), position, photoPaths);
    }
}
