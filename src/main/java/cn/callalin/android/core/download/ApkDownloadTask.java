/*
 * Downloads one APK on its own thread, writing the HTTP response stream to the given file in 1 KB
 * chunks while a custom notification shows progress. UI work is posted through ToastUtils.post
 * instead of running inline on the download thread. The notification carries a stop broadcast that
 * DownloadApkNotificationReceiver turns into ApkDownloadManager.stopDownload and so cancel(). On
 * success the notification and manager entry are removed and the package installer is launched on
 * the file; an exception also removes both.
 */
package cn.callalin.android.core.download;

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
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.framework.core.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ApkDownloadTask extends Thread {
    // 下载url
    private String url;
    // 文件
    private File file;

    /**
     * Volatile because cancel() is called from another thread while run() reads it between chunks.
     */
    private volatile boolean stopped = false;
    private int notificationId;
    private NotificationManager notificationManager;

    public ApkDownloadTask(String url, File file) {
        this.url = url;
        this.file = file;
        // The millisecond clock is narrowed to int and serves as both the notification id and the
        // PendingIntent request code.
        notificationId = (int) System.currentTimeMillis();

        notificationManager = (NotificationManager) AppConfig.getApplication().
                getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public void run() {

        InputStream is = null;
        FileOutputStream fos = null;
        try {
            ResponseData responseData = HttpClientWrapper.getInstance().request(url);
            long totalLen = responseData.getContentLength();
            is = responseData.getStream();

            fos = new FileOutputStream(file);
            byte[] buf = new byte[1024];
            long readLen = 0;
            int len = 0;
            int percent = 0;
            while ((len = is.read(buf)) != -1) {
                // A stop is only noticed after a read returns, so cancelling takes effect on the
                // next chunk; the early return still runs the finally block, which closes the
                // streams again.
                if (stopped) {
                    IoUtils.closeQuietly(is);
                    IoUtils.closeQuietly(fos);
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            notificationManager.cancel(notificationId);
                        }
                    });
                    return;
                }
                fos.write(buf, 0, len);
                readLen += len;
                // Percent of bytes so far, computed in long before the int cast; with an unknown
                // or zero length it stays 0. For example 51200 of 204800 bytes gives 25.
                final int progress = totalLen > 0 ? (int) (readLen * 100 / totalLen) : 0;

                // percent is the next threshold: each read whose progress reaches it posts one
                // update and raises it by 5. With a 2000-byte total, the first 1024-byte read
                // gives 51, posts and moves the threshold to 5; the next read gives 100, posts and
                // moves it to 10. With an unknown length only the first read posts.
                if (progress >= percent) {
                    percent += 5;
                    // 进入到主线程中取执行，保证在主线程中调用UI方法
                    ToastUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            int nid = notificationId;
                            ApplicationInfo appInfo = AppConfig.getApplication().getApplicationInfo();
                            int icon = appInfo.icon;

                            RemoteViews contentView = new RemoteViews(AppConfig.getPackageName(),
                                    R.layout.core__progress_bar);
                            contentView.setProgressBar(R.id.progress_bar, 100, progress, false);
                            contentView.setImageViewResource(R.id.icon, icon);
                            contentView.setTextViewText(R.id.description,
                                    AppConfig.getApplication().getString(R.string.core__download_name));

                            // Tapping the notification sends this broadcast with the URL and id,
                            // which DownloadApkNotificationReceiver uses to stop the task and
                            // remove the notification.
                            Intent intent = new Intent("cn.callalin.android.jifen.action.stop_download");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("download_url", url);
                            intent.putExtra("notification_id", nid);
                            PendingIntent contentIntent = PendingIntent.getBroadcast(AppConfig.getApplication(), nid,
                                    intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(AppConfig.getApplication());

                            builder.setAutoCancel(true)
                                    .setTicker("") //通知首次出现在通知栏，带上升动画效果的
                                    .setContentTitle("") //通知标题
                                    .setContentText("") //通知内容
                                    .setSmallIcon(android.R.drawable.stat_sys_download_done)
                                    .setWhen(System.currentTimeMillis()) //通知产生的时间，会在通知信息里显示
                                    .setContent(contentView)
                                    .setContentIntent(contentIntent);

                            Notification notification = builder.build();
                            notificationManager.notify(nid, notification);
                        }
                    });
                }
            }

            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    // Dropping the notification and the manager entry before launching means a
                    // later start of the same URL begins a fresh task.
                    notificationManager.cancel(notificationId);
                    // 停止下载
                    ApkDownloadManager.getInstance().stopDownload(url);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()), "application/vnd.android.package-archive");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppConfig.getApplication().startActivity(intent);
                }
            });
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
            // Any failure, such as a request or write error, clears the notification and the
            // manager entry.
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    notificationManager.cancel(notificationId);
                    ApkDownloadManager.getInstance().stopDownload(url);
                }
            });
        } finally {
            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * 中断下载
     */
    public void cancel() {
        stopped = true;
    }
}
