/*
 * Keeps one Android notification per download task, keyed by task id, and redraws its custom
 * RemoteViews layout as DownloadListener callbacks arrive. Notifications are built once by
 * getOrCreateNotification and cached in a concurrent map. Later refreshes mutate the cached
 * object's contentView and re-post it under the task id cast to int. Only updateNotification adds
 * cache entries, so progress and status events change nothing for a task until it has been called
 * once; onRemoved and the delete intent drop entries.
 */
package cn.callalin.android.download.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.DownloadUtils;
import cn.callalin.android.download.client.DownloadCallback;
import cn.callalin.android.download.client.DownloadListener;
import cn.callalin.android.download.client.DownloadManager;
import cn.callalin.android.framework.core.R;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DownloadNotificationManager implements DownloadListener {
    /**
     * Task id to the notification built for it; the same object is reused on every redraw so a
     * task keeps a single posted notification.
     */
    private final Map<Long, Notification> notifications = new ConcurrentHashMap<Long, Notification>();

    private DownloadNotificationManager() {
    }

    public static DownloadNotificationManager getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Request code is the task id, and FLAG_UPDATE_CURRENT replaces the extras of an existing
     * matching PendingIntent, so each redraw makes the tap carry the latest entity snapshot. The
     * clicked and deleted intents share the request code but differ in action, so they remain
     * separate PendingIntents.
     */
    private PendingIntent createClickedIntent(DownloadEntity downloadEntity) {
        Intent intent = new Intent("cn.callalin.android.core.download.notification.clicked");
        intent.putExtra("download_entity", downloadEntity);
        return PendingIntent.getBroadcast(
                AppConfig.getApplication(),
                downloadEntity.getId().intValue(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Fires when the user swipes the notification away; the receiver then removes the cache entry.
     */
    private PendingIntent createDeletedIntent(DownloadEntity downloadEntity) {
        Intent intent = new Intent("cn.callalin.android.core.download.notification.deleted");
        intent.putExtra("download_entity", downloadEntity);
        return PendingIntent.getBroadcast(
                AppConfig.getApplication(),
                downloadEntity.getId().intValue(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Built only on a cache miss. The title and icon in the remote view are fixed at creation, so
     * a later title change is not shown until the entry is removed; the icon falls back to the
     * system default when getAppIcon returns null.
     */
    private Notification getOrCreateNotification(DownloadEntity downloadEntity) {
        Notification notification = notifications.get(downloadEntity.getId());
        if (notification == null) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppConfig.getApplication());
            builder.setContentTitle("下载");
            builder.setContentText("下载");
            builder.setSmallIcon(android.R.mipmap.sym_def_app_icon);
            builder.setPriority(Notification.PRIORITY_HIGH);

            RemoteViews remoteView = new RemoteViews(AppConfig.getPackageName(), R.layout.download__notification_remote_view);
            remoteView.setTextViewText(R.id.remote_title, "下载 " + downloadEntity.getTitle());
            Bitmap icon = DownloadUtils.getAppIcon(AppConfig.getApplication());
            if (icon == null) {
                remoteView.setImageViewResource(R.id.remote_image, android.R.mipmap.sym_def_app_icon);
            } else {
                remoteView.setImageViewBitmap(R.id.remote_image, icon);
            }
            builder.setContent(remoteView);
            builder.setWhen(System.currentTimeMillis());
            builder.setDeleteIntent(createDeletedIntent(downloadEntity));

            notification = builder.build();
            notifications.put(downloadEntity.getId(), notification);
        }
        return notification;
    }

    /**
     * Posts or re-posts the notification in full, including click behaviour and flags, and is the
     * only method that creates a missing notification. Any exception while building or posting is
     * logged at debug level and swallowed, so callers never see a failure.
     */
    public void updateNotification(DownloadEntity downloadEntity) {
        if (downloadEntity == null) {
            return;
        }

        try {
            Notification notification = getOrCreateNotification(downloadEntity);
            PendingIntent contentIntent = createClickedIntent(downloadEntity);

            // 32: download completed
            if (downloadEntity.getDownloadStatus() == 32) {
                // When complete, the action button is hidden and the whole notification becomes
                // the tap target, with FLAG_AUTO_CANCEL so tapping it also dismisses it.
                notification.contentView.setTextViewText(R.id.remote_desc, "下载完成，点击安装。");
                notification.contentView.setProgressBar(R.id.remote_progress, 100, 100, false);
                notification.contentView.setOnClickPendingIntent(R.id.remote_action, null);
                notification.contentView.setViewVisibility(R.id.remote_action, View.INVISIBLE);
                notification.contentIntent = contentIntent;
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                notification.contentView.setTextViewText(R.id.remote_desc, "正在下载");
                // Percentage by integer division, guarded against a zero content length: 512 of
                // 2048 bytes gives 512*100/2048 = 25.
                int progress = downloadEntity.getContentLength() == 0 ? 0 : (int) (downloadEntity.getDownloadedLength() * 100 / downloadEntity.getContentLength());
                notification.contentView.setProgressBar(R.id.remote_progress, 100, progress, false);
                // While not complete, only the action button reacts: the body has no content
                // intent and auto-cancel is cleared, so tapping pause leaves the notification in
                // place.
                notification.contentView.setOnClickPendingIntent(R.id.remote_action, contentIntent);
                notification.contentView.setViewVisibility(R.id.remote_action, View.VISIBLE);
                notification.contentView.setImageViewResource(R.id.remote_action, R.drawable.download__notification_pause);
                notification.contentIntent = null;
                notification.flags = (notification.flags & ~Notification.FLAG_AUTO_CANCEL);
            }

            NotificationManager manager = (NotificationManager) AppConfig.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(downloadEntity.getId().intValue(), notification);
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
        }
    }

    /**
     * Lighter redraw used by listener callbacks. It ignores tasks with no cached notification and
     * never changes the flags, so auto-cancel stays as updateNotification last set it.
     */
    private void refreshNotificationView(DownloadEntity downloadEntity) {
        Notification notification = notifications.get(downloadEntity.getId());
        if (notification == null) {
            return;
        }

        // The action icon follows the same status groups the receiver uses: the pause icon where a
        // tap pauses, and the start icon where a tap resumes or restarts. Unlisted statuses keep
        // the previous icon and text, though progress and intents below still update.
        switch (downloadEntity.getDownloadStatus()) {
            case 0:
            case 1:
            case 2:
            case 8:
                notification.contentView.setViewVisibility(R.id.remote_action, View.VISIBLE);
                notification.contentView.setImageViewResource(R.id.remote_action, R.drawable.download__notification_pause);
                notification.contentView.setTextViewText(R.id.remote_desc, "正在下载");
                break;
            case 4:
            case 16:
                notification.contentView.setViewVisibility(R.id.remote_action, View.VISIBLE);
                notification.contentView.setImageViewResource(R.id.remote_action, R.drawable.download__notification_start);
                notification.contentView.setTextViewText(R.id.remote_desc, "下载暂停");
                break;
            case 64:
            case 256:
                notification.contentView.setViewVisibility(R.id.remote_action, View.VISIBLE);
                notification.contentView.setImageViewResource(R.id.remote_action, R.drawable.download__notification_start);
                notification.contentView.setTextViewText(R.id.remote_desc, "下载异常");
                break;
            case 128:
            case 512:
                notification.contentView.setViewVisibility(R.id.remote_action, View.VISIBLE);
                notification.contentView.setImageViewResource(R.id.remote_action, R.drawable.download__notification_start);
                notification.contentView.setTextViewText(R.id.remote_desc, "下载失败");
                break;
            case 32:
                notification.contentView.setViewVisibility(R.id.remote_action, View.INVISIBLE);
                notification.contentView.setTextViewText(R.id.remote_desc, "下载完成，点击安装。");
                break;
        }

        // Same percentage formula as updateNotification; the downloaded length may have been
        // overwritten by dispatchProgress from a progress event.
        int progress = downloadEntity.getContentLength() == 0 ? 0 : (int) (downloadEntity.getDownloadedLength() * 100 / downloadEntity.getContentLength());
        notification.contentView.setProgressBar(R.id.remote_progress, 100, progress, false);

        // Matches createClickedIntent in action and request code, so it refreshes that
        // PendingIntent's extras rather than creating a second one.
        Intent intent = new Intent("cn.callalin.android.core.download.notification.clicked");
        intent.putExtra("download_entity", downloadEntity);
        PendingIntent contentIntent = PendingIntent.getBroadcast(
                AppConfig.getApplication(),
                downloadEntity.getId().intValue(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (downloadEntity.getDownloadStatus() == 32) {
            notification.contentView.setOnClickPendingIntent(R.id.remote_action, null);
            notification.contentIntent = contentIntent;
        } else {
            notification.contentView.setOnClickPendingIntent(R.id.remote_action, contentIntent);
            notification.contentIntent = null;
        }

        NotificationManager manager = (NotificationManager) AppConfig.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(downloadEntity.getId().intValue(), notification);
    }

    /**
     * Each progress entry triggers an asynchronous lookup of the full entity. The entity's
     * downloaded length is replaced with the value from the event before redrawing, so the bar
     * shows the reported progress even if the looked-up record holds another value. Null entries
     * are skipped.
     */
    private void dispatchProgress(List<DownloadProgress> progressList) {
        if (ListUtils.isNotEmpty(progressList)) {
            for (final DownloadProgress progress : progressList) {
                if (progress == null) {
                    continue;
                }

                DownloadManager.getInstance().queryById(progress.taskId, new DownloadCallback<DownloadEntity>() {
                    @Override
                    public void onResult(DownloadEntity result) {
                        if (result == null) {
                            return;
                        }
                        result.setDownloadedLength(progress.downloadedLength);
                        refreshNotificationView(result);
                    }
                });
            }
        }
    }

    @Override
    public void onProgress(List<DownloadProgress> progressList) {
        dispatchProgress(progressList);
    }

    @Override
    public void onStatusChanged(final DownloadStatusChange statusChange) {
        if (statusChange != null) {
            // Status 32 is skipped here; completion is drawn by onDownloadComplete through
            // updateNotification, which also sets the content intent and the auto-cancel flag.
            if (statusChange.status != 32) {
                DownloadManager.getInstance().queryById(statusChange.taskId, new DownloadCallback<DownloadEntity>() {
                    @Override
                    public void onResult(DownloadEntity result) {
                        if (result == null) {
                            return;
                        }
                        refreshNotificationView(result);
                    }
                });
            }
        }
    }

    @Override
    public void onDownloadComplete(long taskId) {
        DownloadManager.getInstance().queryById(taskId, new DownloadCallback<DownloadEntity>() {
            @Override
            public void onResult(DownloadEntity result) {
                // Only tasks flagged for notification get the toast and a notification, and this
                // is where one is created if it was never posted.
                if (result != null && result.isNotification()) {
                    ToastUtils.showToast(result.getTitle() + " 下载完成");
                    DownloadNotificationManager.getInstance().updateNotification(result);
                }
            }
        });
    }

    @Override
    public void onRemoved(long taskId) {
        // Drops the cache entry so a later update would build a new notification, then cancels
        // using the same int id that notify used.
        removeNotification(taskId);
        NotificationManager manager = (NotificationManager) AppConfig.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel((int) taskId);
    }

    public void removeNotification(long taskId){
        notifications.remove(taskId);
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and class
     * initialisation makes that happen once.
     */
    private static class InstanceHolder {
        static DownloadNotificationManager instance = new DownloadNotificationManager();
    }
}
