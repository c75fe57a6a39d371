/*
 * Opens a titled screen that hosts PhotoGalleryFragment for viewing a list of photos. The static
 * start method packs a start position and a list of photo strings into intent extras. onCreate
 * hands those extras unchanged to the fragment as its arguments.
 */
package cn.callalin.android.album.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.callalin.android.album.library.fragment.PhotoGalleryFragment;
import cn.callalin.android.ui.framework.activity.BaseTitleActivity;

import java.util.ArrayList;

public class PhotoGalleryActivity extends BaseTitleActivity {

    private PhotoGalleryFragment galleryFragment;

    /**
     * 查看图片
     */
    public static void start(Context activity, int defaultPosition, ArrayList<String> photoList) {
        Intent intent = new Intent(activity, PhotoGalleryActivity.class);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity.
        if (!(activity instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Bundle bundle = new Bundle();
        bundle.putInt("default_position", defaultPosition);
        bundle.putStringArrayList("uri_list", photoList);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getTitleShadow().setVisibility(View.INVISIBLE);

        // With no intent the fragment is created with null arguments.
        Bundle extras = getIntent() != null ? getIntent().getExtras() : null;
        galleryFragment = (PhotoGalleryFragment) Fragment.instantiate(this, PhotoGalleryFragment.class.getName(), extras);
        replaceFragment(galleryFragment);
    }

    @Override
    protected String getPageTitle() {
        return "查看大图片";
    }
}
