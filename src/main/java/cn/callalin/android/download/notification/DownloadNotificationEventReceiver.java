/*
 * Reacts to taps and dismissals of download notifications posted by DownloadNotificationManager,
 * whose PendingIntents carry the action strings and the serialized "download_entity" extra read
 * here. A tap drives the download through DownloadManager according to the status stored in that
 * entity. A dismissal drops the cached notification, so a later update builds a fresh one.
 */
package cn.callalin.android.download.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.DownloadUtils;
import cn.callalin.android.download.client.DownloadCallback;
import cn.callalin.android.download.client.DownloadManager;

public class DownloadNotificationEventReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null)
            return;

        // The entity is the snapshot serialized when the PendingIntent was last created with
        // FLAG_UPDATE_CURRENT, so its status reflects the notification as last drawn, not
        // necessarily the live task.
        if ("cn.callalin.android.core.download.notification.clicked".equalsIgnoreCase(intent.getAction())) {
            DownloadEntity downloadEntity = (DownloadEntity) intent.getSerializableExtra("download_entity");
            if (downloadEntity == null) {
                return;
            }

            // Statuses map to the button the manager shows for them: 0, 1, 2 and 8 get the pause
            // icon and pause here; 4, 16, 64 and 256 get the start icon and resume; 128 and 512
            // restart; any other value does nothing.
            switch (downloadEntity.getDownloadStatus()) {
                case 0:
                case 1:
                case 2:
                case 8:
                    DownloadManager.getInstance().pause(downloadEntity.getId());
                    break;
                case 4:
                case 16:
                case 64:
                case 256:
                    DownloadManager.getInstance().resume(downloadEntity.getId());
                    break;
                case 32:
                    // Download completed: install the package if it can be parsed
                    final Context appContext = context.getApplicationContext();
                    // Re-queries the task because the snapshot may be stale, and installs only if
                    // the current record still has status 32.
                    DownloadManager.getInstance().queryById(downloadEntity.getId(), new DownloadCallback<DownloadEntity>() {
                        @Override
                        public void onResult(DownloadEntity result) {
                            if (result == null || result.getDownloadStatus() != 32) {
                                return;
                            }
                            String storePath = result.getStorePath();
                            String packageName = DownloadUtils.getApkPackageName(appContext, storePath);
                            if (!TextUtils.isEmpty(packageName)) {
                                DownloadUtils.installApk(appContext, packageName, storePath);
                            } else {
                                // When no package name can be read from the stored file, the task
                                // is removed and the user is told instead of attempting an
                                // install.
                                DownloadManager.getInstance().remove(result.getId());
                                ToastUtils.showToast("安装包异常，无法安装。");
                            }
                        }
                    });
                    break;
                case 128:
                case 512:
                    DownloadManager.getInstance().restart(downloadEntity.getId());
                    break;
            }
        } else if ("cn.callalin.android.core.download.notification.deleted".equalsIgnoreCase(intent.getAction())) {
            DownloadEntity downloadEntity = (DownloadEntity) intent.getSerializableExtra("download_entity");
            if (downloadEntity != null) {
                DownloadNotificationManager.getInstance().removeNotification(downloadEntity.getId());
            }
        }
    }
}
