/*
 * Downloads one URL into a target file on a background thread. Progress is reported both as a
 * local "update_progress" broadcast and as a custom-layout notification rebuilt on the main thread
 * through ToastUtils.post. When the stream ends, it clears the notification, removes its own entry
 * from ApkDownloadHelper and opens the file with the package installer. On an exception, it clears
 * the notification and removes the entry without installing. cancel only sets a flag that the read
 * loop checks after each read, and both streams are closed in finally on every exit.
 */
package cn.solnetro.base.common.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.data.params.ResponseData;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 *  下载apk并在完成后打开安装
 */
public class DownloadThread extends Thread {
    private String url;
    private File targetFile;
    /**
     * Holds the next progress threshold in percent. It steps by 5, so updates go out at about
     * every 5% rather than on every 1 KB chunk.
     */
    private int lastProgress;
    /**
     * The field is volatile so that a cancel from another thread is seen by the read loop.
     */
    private volatile boolean cancelled = false;
    private int notificationId;
    private NotificationManager notificationManager;

    public DownloadThread(String url, File targetFile) {
        this.url = url;
        this.targetFile = targetFile;
        lastProgress = 0;
        // The id also serves as the PendingIntent request code below. Casting the millisecond time
        // to int keeps its low 32 bits.
        this.notificationId = (int) System.currentTimeMillis();
        this.notificationManager = (NotificationManager) AppConfig.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void run() {
        FileOutputStream fileOut = null;
        InputStream in = null;
        try {
            ResponseData responseData = HttpClientWrapper.getInstance().request(url);
            long totalLength = responseData.getContentLength();
            in = responseData.getStream();
            fileOut = new FileOutputStream(targetFile);
            byte[] buf = new byte[1024];
            int count = 0;
            long process = 0;
            lastProgress = 0;
            while ((count = in.read(buf)) != -1) {
                // A cancelled download returns before writing the chunk just read, and no install
                // is started.
                if (cancelled) {
                    return;
                }
                fileOut.write(buf, 0, count);
                process = (process + count);
                // Computes percent done from the bytes so far; an unknown or zero length gives 0.
                // Example: 512000 of 2048000 bytes gives 25.
                final int progress = totalLength > 0 ? (int) (process * 100 / totalLength) : 0;
                // Example: with lastProgress 25 and progress 27, the broadcast carries 25 and the
                // threshold becomes 30, so chunks reaching 28 or 29 send nothing. A chunk sends at
                // most one update even if progress jumped past several thresholds.
                if (progress >= lastProgress) {
                    Intent intent = new Intent("update_progress");
                    intent.putExtra("progress", lastProgress);
                    BroadcastHelper.getManager().sendIntent(intent);
                    lastProgress += 5;
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            ApplicationInfo appInfo = AppConfig.getApplication().getApplicationInfo();
                            // The notification shows this chunk's computed progress, while the
                            // broadcast above carries the threshold value.
                            RemoteViews rv = new RemoteViews(AppConfig.getPackageName(), R.layout.core__progress_bar);
                            rv.setProgressBar(R.id.progress_bar, 100, progress, false);
                            rv.setImageViewResource(R.id.icon, appInfo.icon);
                            rv.setTextViewText(R.id.description, String.format(AppConfig.getApplication().getString(R.string.core__download_name), DeviceUtils.getAppName()));

                            // Tapping the notification sends this broadcast, carrying the URL and
                            // notification id as extras for whichever receiver handles the action.
                            Intent intent = new Intent("cn.callalin.android.jifen.action.stop_download");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("download_url", url);
                            intent.putExtra("notification_id", notificationId);
                            // Using notificationId as the request code keeps each download's
                            // PendingIntent separate. FLAG_UPDATE_CURRENT refreshes its extras on
                            // every update.
                            PendingIntent pending = PendingIntent.getBroadcast(AppConfig.getApplication(), notificationId, intent,
                                    PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppConfig.getApplication());
                            builder.setAutoCancel(true)
                                    .setTicker("")
                                    .setContentTitle("")
                                    .setContentText("")
                                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                    .setWhen(System.currentTimeMillis())
                                    .setContent(rv)
                                    .setContentIntent(pending);
                            Notification notification = builder.build();
                            notificationManager.notify(notificationId, notification);
                        }
                    });
                }
            }
            // This point is reached only when the stream ends without cancellation.
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(notificationId);
                    ApkDownloadHelper.getInstance().cancelDownload(url);
                    // 安装
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.setDataAndType(Uri.parse("file://" + targetFile.getAbsolutePath()), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppConfig.getApplication().startActivity(intent);
                }
            });
        } catch (Exception e) {
            // Any failure, from the request through file writing, ends here, and no install is
            // attempted.
            LogUtils.logException("Exception", e);
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(notificationId);
                    ApkDownloadHelper.getInstance().cancelDownload(url);
                }
            });
        } finally {
            // The cast picks the Closeable overload of closeQuietly.
            IoUtils.closeQuietly((Closeable) in);
            IoUtils.closeQuietly(fileOut);
        }
    }

    public void cancel() {
        cancelled = true;
    }
}
