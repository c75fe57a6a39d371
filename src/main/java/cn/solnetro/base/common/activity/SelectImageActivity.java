/*
 * Subclasses the album library's image picker so that its result reaches callers by local
 * broadcast. finish reads, by reflection, the result Intent the parent set, copies its
 * "image_selected" list into a SELECTED_IMAGE broadcast, and then finishes. launch registers the
 * receiver and starts the picker from the application context with the requested count. The
 * receiver calls the listener only when a list is present, so a cancel or a reflection failure
 * produces no callback.
 */
package cn.solnetro.base.common.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.callalin.android.core.config.AppConfig;
import cn.solnetro.base.common.helper.BroadcastHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SelectImageActivity extends cn.callalin.android.album.library.activity.SelectImageActivity {

    @Override
    public void finish() {
        try {
            // The result set by the parent activity is only reachable through Activity's private field
            Field field = Activity.class.getDeclaredField("mResultData");
            field.setAccessible(true);
            Intent returnIntent = (Intent)field.get(this);
            Intent selectImage = new Intent();
            selectImage.setAction("cn.solnetro.base.SELECTED_IMAGE");
            // No result was set, so the user left without choosing; super.finish runs here and the
            // early return keeps the final super.finish from running a second time.
            if(returnIntent == null) {
                super.finish();
                BroadcastHelper.getManager().sendIntent(selectImage);
                return;
            }

            // Null if the parent set a result without this extra; the receiver then skips the
            // listener.
            ArrayList<String> list = returnIntent.getStringArrayListExtra("image_selected");
            selectImage.putExtra("image_selected", list);
            BroadcastHelper.getManager().sendIntent(selectImage);
        } catch (Exception e) {
            e.printStackTrace();
            // Without the result, send the broadcast with no extra so the once-only receiver is released.
            Intent selectImage = new Intent();
            selectImage.setAction("cn.solnetro.base.SELECTED_IMAGE");
            BroadcastHelper.getManager().sendIntent(selectImage);
        }

        // Reached after both the normal path and the catch path.
        super.finish();
    }

    public static void launch(int selectCount, @NotNull final ImageSelectListener listener) {
        BroadcastHelper.getManager().registerOnce(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing list marks a cancel or failure, and the listener is not called for it.
                if(intent.getStringArrayListExtra("image_selected") != null) {
                    listener.onImagesSelected(intent.getStringArrayListExtra("image_selected"));
                }

            }
        }, "cn.solnetro.base.SELECTED_IMAGE");
        Intent activityIntent = new Intent(AppConfig.getApplication(), SelectImageActivity.class);
        // The requested count goes to the started picker in the "image_select_count" extra.
        activityIntent.putExtra("image_select_count", selectCount);
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppConfig.getApplication().startActivity(activityIntent);
    }

    public interface ImageSelectListener {
        void onImagesSelected(List<String> images);
    }
}
