package cn.callalin.android.download.client;

import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.notification.DownloadNotificationManager;

/**
 * Enqueues, then delivers the new task id to the callback on the main thread, or null if enqueue
 * failed. A notification is shown only when the entity asks for one.
 */
class DownloadManager$1 implements Runnable {
    DownloadManager.Request request;
    DownloadCallback callback;
    DownloadManager manager;

    @Override
    public void run() {
        DownloadEntity entity = this.manager.enqueue(this.request);
        if (entity != null) {
            this.manager.deliver(this.callback, Long.valueOf(entity.getId()));
            if (entity.isNotification()) {
                DownloadNotificationManager.getInstance().updateNotification(entity);
            }
        } else {
            this.manager.deliver(this.callback, (Object) null);
        }
    }
}
