/*
 * Uploads stored logs from a background executor, and only in the main process. Each UploadTask
 * loops forever: it wakes every 60 seconds and runs an upload pass once at least a minute has
 * passed since lastUploadTime, a field shared by all tasks. A pass first asks the remote-config
 * protection strategy whether uploading is allowed, then sends batches while the log database
 * reports it is over its limit.
 */
package cn.callalin.android.core.stat.oort.scheduler;

import cn.callalin.android.core.stat.oort.db.OortLogDb;
import cn.callalin.android.core.stat.oort.util.ExecutorFactory;
import cn.callalin.android.core.stat.oort.product.ProductProvider;
import cn.callalin.android.core.stat.oort.uploader.LogUploader;
import cn.callalin.android.core.stat.oort.strategy.ServerProtectStrategy;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.ProcessUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

public class UploadScheduler {

    private final LogUploader sender;
    private final ThreadPoolExecutor executor;
    private long lastUploadTime = 0;

    public UploadScheduler(ProductProvider productProvider) {
        this.sender = new LogUploader(productProvider.getProductId());
        this.executor = ExecutorFactory.createExecutor();
    }

    public void scheduleUpload() {
        if (ProcessUtils.isMainProcess()) {
            executor.execute(new UploadTask());
        }
    }

    /**
     * Queues a task only when nothing is waiting in the executor's queue, so frequent calls do not
     * pile up tasks; scheduleUpload queues one unconditionally.
     */
    public void scheduleUploadIfIdle() {
        if (ProcessUtils.isMainProcess()) {
            BlockingQueue<Runnable> taskQueue = executor.getQueue();
            if (taskQueue == null || taskQueue.size() <= 0) {
                executor.execute(new UploadTask());
            }
        }
    }

    private void uploadPending() {
        try {
            if (ServerProtectStrategy.BY_REMOTE_CONFIG.couldUpload()) {
                // 上传
                if (OortLogDb.getInstance().hasLogs()) {
                    // Once logs exist, at least one batch is sent. Further batches follow as long
                    // as the store still reports being over its limit.
                    do {
                        // 发送
                        sender.uploadPendingLogs();
                    } while (OortLogDb.getInstance().isOverLimit());
                }
            }
        } catch (Throwable e) {
            // Errors are logged here, so the calling loop goes on to record the time and keeps
            // running.
            LogUtils.logException("默认替换", e);
        }
    }

    private boolean isUploadDue() {
        // lastUploadTime starts at 0, so the first check is due at once. For example, after an
        // upload at t=10000 ms, the next is due at t=70000 ms or later.
        return System.currentTimeMillis() >= lastUploadTime + 60 * 1000;
    }

    private class UploadTask implements Runnable {
        @Override
        public void run() {
            try {
                // 每分钟检查一次是否需要上传
                while (true) {
                    if (isUploadDue()) {
                        uploadPending();
                        // The time is recorded after every pass, including failed ones, so a
                        // failing upload is retried a minute later rather than at once.
                        lastUploadTime = System.currentTimeMillis();
                    }
                    // The loop never returns normally, so each running task occupies one executor
                    // thread for good.
                    MiscUtils.sleep(60000L);
                }
            } catch (Throwable t) {
                LogUtils.logException("默认替换", t);
            }

        }
    }

}
