/*
 * Keeps a queue of download tasks read from the download table and runs them on a fixed set of
 * worker threads. Each worker takes one task at a time, fetches it over HTTP with okhttp, and
 * writes the bytes into the task's local file, resuming from the stored downloaded length with a
 * Range header. Public methods add, pause, resume, cancel and delete tasks by id. They change the
 * shared queuedTasks set under the manager's monitor and wake waiting workers with notifyAll, or
 * they interrupt the worker that holds the task. Every status change is written to the database
 * and posted to the handler as message 4. Removals are posted as message 5, and a
 * self-rescheduling reporter posts running progress as message 3.
 */
package cn.callalin.android.download.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.callalin.android.core.db.NamedStringList;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.download.ConfigHelper;
import cn.callalin.android.download.DownloadDatabase;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.client.DownloadManager;

import com.alibaba.fastjson.TypeReference;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 任务队列管理
 */
public class DownloadQueueManager {

    /**
     * Tasks waiting for a worker, in insertion order, with membership decided by TaskHolder.equals
     * and hashCode. It is guarded by the manager's monitor, which the workers also wait on.
     */
    private LinkedHashSet<TaskHolder> queuedTasks = new LinkedHashSet<TaskHolder>();
    /**
     * One thread per allowed concurrent task. A running task is found only through each worker's
     * currentTask.
     */
    private WorkerThread[] workers;
    /**
     * Read once from config, defaulting to true. When set, a changed ETag from the server throws
     * away the partial file and restarts from zero.
     */
    private boolean checkEtag;

    /**
     * Created lazily by getHttpClient and then shared by every worker.
     */
    private OkHttpClient okHttpClient;
    private DownloadDatabase downloadDao;
    /**
     * Receives messages 3, 4 and 5, and also runs ProgressReporter on its own thread.
     */
    private Handler handler;

    /**
     * The order matters here. The database is initialised before anything reads it, the workers
     * are started before loadPendingTasks so reloaded tasks are picked up at once, and the
     * reporter first runs 2500 ms later. With maxConcurrentTasks of 0 the worker array is empty
     * and queued tasks are never taken.
     */
    public DownloadQueueManager(Context context, int maxConcurrentTasks, Handler handler) {
        if (DownloadDatabase.getInstance() == null) {
            DownloadDatabase.init(context.getApplicationContext());
        }
        this.checkEtag = ConfigHelper.getBoolean("download_module_check_etag", true);
        this.downloadDao = DownloadDatabase.getInstance();
        this.handler = handler;

        handler.postDelayed(new ProgressReporter(this), 2500);
        workers = new WorkerThread[maxConcurrentTasks];
        for (int i = 0; i < maxConcurrentTasks; i++) {
            workers[i] = new WorkerThread(this);
            workers[i].start();
        }
        loadPendingTasks();
    }

    /**
     * 查询数据并重新添加到队列
     */
    private void queryAndEnqueue(final int... status) {
        // Runs the query on a fresh thread so the caller is not blocked. Each status is ORed into
        // the WHERE clause. For example, (2, 4) gives "download_status = 2 or  download_status =
        // 4" once the trailing text is trimmed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder("select * from t_download where ");
                for (int status : status)
                    sb.append(" download_status = ").append(status).append(" or ");
                // Drops the final " or ", which is exactly four characters.
                sb.setLength(sb.length() - 4);
                List<DownloadEntity> entities = downloadDao.queryList(DownloadEntity.class,
                        new NamedStringList(sb.toString()));
                if (entities != null) {
                    List<TaskHolder> tmpList = new ArrayList<TaskHolder>();
                    for (DownloadEntity entity : entities) {
                        // Skips ids that are already running or queued, so a repeated reload does
                        // not create duplicate holders.
                        if (isQueued(entity.getId())) continue;
                        TaskHolder holder = new TaskHolder(entity);
                        tmpList.add(holder);
                        // Status 1 is written and posted for each task before it joins the queue.
                        updateStatus(holder, 1);
                    }

                    // The tasks are added in one batch under the lock, and notifyAll wakes workers
                    // blocked in wait.
                    synchronized (DownloadQueueManager.this) {
                        queuedTasks.addAll(tmpList);
                        DownloadQueueManager.this.notifyAll();
                    }
                }
            }
        }).start();
    }

    // 判断任务是否正在下载或已放到 queuedTasks队列中
    private boolean isQueued(long id) {
        // Checks the workers' current tasks without the lock, then scans the queue under it.
        if (findWorkerTask(id) != null) return true;
        synchronized (this) {
            for (TaskHolder holder : queuedTasks) {
                if (holder.entity.getId() == id) return true;
            }
        }
        return false;
    }

    private void loadPendingTasks() {
        // Reloads tasks in statuses 1, 2, 4 and 8. This class sets those on enqueue, on retry, on
        // a failed network check and at the start of a download.
        queryAndEnqueue(1, 2, 4, 8);
    }

    // 网络状态改变时的回调，重新查询任务并添加到queue中
    public void onNetworkStatusChanged() {
        Log.d("DownloadManager", "DownloadQueueManager networkStatusChanged");
        // Only statuses 2 and 4 are reloaded here: the ones left by requeue and by a failed
        // network check.
        queryAndEnqueue(2, 4);
    }

    // 添加task到队列中
    public void addTask(long id) {
        Log.i("DownloadManager", "DownloadQueueManager add id:" + id);
        // An id with no row in the database is ignored.
        DownloadEntity entity = downloadDao.load(DownloadEntity.class, id);
        if (entity == null) return;
        if (findWorkerTask(id) != null) return;
        if (isQueued(id)) return;
        Log.i("DownloadManager", "DownloadQueueManager entities found id:" + entity.getId());
        TaskHolder holder = new TaskHolder(entity);
        // The status is written before the holder is queued, so the database shows status 1 even
        // if a worker takes the task immediately.
        updateStatus(holder, 1);
        synchronized (this) {
            queuedTasks.add(holder);
            this.notifyAll();
            Log.i("DownloadManager", "DownloadQueueManager added to queue notified");
        }
    }

    // 暂停：正在下载的任务中断线程，队列中的任务移出队列并改为暂停状态
    public void pauseTask(long id) {
        Log.d("DownloadManager", "pause " + id + "" + System.currentTimeMillis());
        // findWorkerTask also fills in holder.worker if it was still null.
        TaskHolder holder = findWorkerTask(id);
        // The task is not running, so it is looked for in the queue. If it is in neither place,
        // nothing changes.
        if (holder == null || holder.worker == null) {
            synchronized (this) {
                for (TaskHolder task : queuedTasks) {
                    if (task.entity.getId() == id) {
                        // The loop breaks right after the removal, so the for-each iterator is
                        // never advanced past the change.
                        queuedTasks.remove(task);
                        updateStatus(task, 16);
                        break;
                    }
                }
            }
        } else {
            // The interrupt ends the worker's read loop. The worker then records status 16, or 256
            // if a stop was requested.
            holder.worker.interrupt();
        }
    }

    // 恢复，添加任务
    public void resumeTask(long id) {
        // Goes through addTask, so a task that never ran is resumed the same way.
        addTask(id);
    }

    // 取消
    public void cancelTask(long id) {
        // The task leaves the queue first, so no worker can pick it up while it is being
        // cancelled.
        synchronized (this) {
            for (TaskHolder task : queuedTasks) {
                if (task.entity.getId() == id) {
                    queuedTasks.remove(task);
                    break;
                }
            }
        }
        TaskHolder holder = findWorkerTask(id);
        // No worker holds the task, so its file, its row and the removal message are handled right
        // here.
        if (holder == null || holder.worker == null) {
            removeTask(id);
        } else {
            // This flag makes the worker skip its own status update and call removeTask after
            // download returns.
            holder.worker.interruptedByUser = true;
            holder.worker.interrupt();
        }
    }

    // 删除本地文件、重置进度并重新添加任务
    public void deleteTask(long id) {
        // Any failure is only logged, and the task stays as it was.
        try {
            DownloadEntity entity = downloadDao.load(DownloadEntity.class, id);
            if (entity == null) return;

            String loc = entity.getStorePath();
            if (!TextUtils.isEmpty(loc)) {
                File file = new File(loc);
                if (file.exists())
                    file.delete();
            }
            // Both lengths are zeroed in memory and in the database, so the next attempt starts at
            // byte 0. If the task is running, resumeTask finds it busy and queues nothing.
            entity.setDownloadedLength(0);
            entity.setContentLength(0);
            updateProgress(entity);
            resumeTask(id);
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
        }
    }

    // 根据id得到相对应的TaskHolder
    private TaskHolder findWorkerTask(long id) {
        // Scans without the lock. A worker with no current task is skipped.
        for (WorkerThread worker : workers) {
            TaskHolder holder = worker.getCurrentTask();
            if (holder != null && holder.entity != null && holder.entity.getId() == id) {
                if (holder.worker == null) {
                    holder.worker = worker;
                }
                return holder;
            }
        }
        return null;
    }

    // 停止所有任务
    public void stopAllWorkers() {
        // stopRequested ends each run loop. The interrupt breaks a worker out of its wait, or out
        // of its read loop with status 256.
        for (WorkerThread worker : workers) {
            worker.stopRequested = true;
            worker.interrupt();
        }
    }

    // 更改状态
    private void updateStatus(TaskHolder holder, int status) {
        DownloadEntity entity = holder.entity;
        Log.i("DownloadManager", "DownloadQueueManager setStatus Thread:" + Thread.currentThread() + " task:" + entity.getId()
                + " status:" + status + " " + System.currentTimeMillis());

        // send status change to handler
        Message msg = handler.obtainMessage(4);
        // The old status is read from the entity before setDownloadStatus overwrites it, so the
        // message carries both the previous and the new status.
        Bundle data = new Bundle();
        data.putParcelable("MSG_DATA_STATUS_CHANGE",
                new DownloadStatusChange(entity.getId(), entity.getDownloadStatus(), status));
        msg.setData(data);
        msg.sendToTarget();

        // update status in db
        ContentValues values = new ContentValues();
        entity.setDownloadStatus(status);
        values.put("download_status", status);
        // Only status 32 also stamps and stores finish_time.
        if (status == 32) {
            entity.setFinishTime(System.currentTimeMillis());
            values.put("finish_time", entity.getFinishTime());
        }
        updateEntity(values, entity.getId());
    }

    // 更新任务的进度
    private void updateTaskProgress(TaskHolder holder) {
        // Writes both length columns from the holder's entity, so the in-memory counters become
        // durable.
        ContentValues values = new ContentValues();
        values.put("content_length", holder.entity.getContentLength());
        values.put("downloaded_length", holder.entity.getDownloadedLength());
        // update progress in db
        updateEntity(values, holder.entity.getId());
    }

    // 更改进度
    private void updateProgress(DownloadEntity entity) {
        // Same columns as updateTaskProgress, but takes the entity directly.
        ContentValues values = new ContentValues();
        values.put("content_length", entity.getContentLength());
        values.put("downloaded_length", entity.getDownloadedLength());

        // update progress in db
        updateEntity(values, entity.getId());
    }

    // 更新ETag
    private void updateEtag(DownloadEntity entity) {
        ContentValues values = new ContentValues();
        values.put("etag", entity.getEtag());
        // update etag in db
        updateEntity(values, entity.getId());
    }

    // 连接url
    private Response openConnection(OkHttpClient client, DownloadEntity entity) throws IOException {
        String url = entity.getUrl();
        long downloadedLength = entity.getDownloadedLength();
        long contentLength = entity.getContentLength();
        File file = new File(entity.getStorePath());
        long localFileSize = 0;
        // A file that exists while the database shows both lengths as 0 is treated as stale. It is
        // deleted, so the download starts from byte 0.
        if (file.exists()) {
            localFileSize = file.length();
            if (downloadedLength == 0 && contentLength == 0) {
                localFileSize = 0;
                try {
                    file.delete();
                } catch (Exception e) {
                }
            }
        }
        // The file size wins over the database. For example, a stored 1000 with an 800-byte file
        // resumes at 800, and 800 is written back.
        if (downloadedLength != localFileSize) {
            LogUtils.warn("DownloadManager", "local.size != db.size, download error！local:" + localFileSize + "" + downloadedLength);
            downloadedLength = localFileSize;
            entity.setDownloadedLength(downloadedLength);
            ContentValues values = new ContentValues();
            values.put("downloaded_length", downloadedLength);
            updateEntity(values, entity.getId());
        }
        try {
            com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(url);
            // Extra headers are stored as a JSON list of name/value pairs and added to the request
            // in order.
            if (!TextUtils.isEmpty(entity.getHeaders())) {
                List<DownloadManager.Request.Header> headers = com.alibaba.fastjson.JSON.parseObject(
                        entity.getHeaders(), new TypeReference<List<DownloadManager.Request.Header>>() {
                        });
                if (headers != null) {
                    for (DownloadManager.Request.Header header : headers) {
                        builder.addHeader(header.name, header.value);
                    }
                }
            }
            if (downloadedLength > 0) {
                // For example, 800 bytes on disk sends "Range: bytes=800-".
                builder.header("Range", String.format("bytes=%d-", downloadedLength));
            }
            Call call = client.newCall(builder.build());
            // This call blocks the worker until the response headers arrive or a timeout expires.
            return call.execute();
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
        }
        // Any exception above, including a header parse error, is logged and turned into an
        // IOException. download treats that as a retry or a wait for the network.
        throw new IOException("");
    }

    // 得到Client
    private OkHttpClient getHttpClient() {
        // Timeouts are 5 s to connect and 30 s for each read or write.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
            okHttpClient.setConnectTimeout(5000, TimeUnit.MILLISECONDS);
            okHttpClient.setReadTimeout(30000, TimeUnit.MILLISECONDS);
            okHttpClient.setWriteTimeout(30000, TimeUnit.MILLISECONDS);
        }
        return okHttpClient;
    }

    // 删除任务
    private void removeTask(long id) {
        // Deletes the local file and the row, then posts message 5 with the id. An unknown id does
        // nothing.
        DownloadEntity entity = downloadDao.load(DownloadEntity.class, id);
        if (entity != null) {
            String loc = entity.getStorePath();
            if (!TextUtils.isEmpty(loc)) {
                File file = new File(loc);
                if (file.exists())
                    file.delete();
            }
            downloadDao.delete(DownloadEntity.class, id);
            Message msg = handler.obtainMessage(5);
            Bundle data = new Bundle();
            data.putLong("MSG_DATA_REMOVED", id);
            msg.setData(data);
            msg.sendToTarget();
        }
    }

    // 更新数据库中的字段
    private void updateEntity(ContentValues values, long id) {
        // Every database write in this class goes through this single update by id.
        downloadDao.update(DownloadEntity.class, values, id);
    }

    /**
     * 工作任务
     */
    private static class WorkerThread extends Thread {

        private final DownloadQueueManager owner;
        /**
         * Set by cancelTask from another thread and reset when each task starts.
         */
        private boolean interruptedByUser;
        /**
         * Set by stopAllWorkers and checked at the top of each loop pass.
         */
        private boolean stopRequested;
        /**
         * Read by findWorkerTask and ProgressReporter from other threads.
         */
        private TaskHolder currentTask;

        public WorkerThread(DownloadQueueManager owner) {
            this.owner = owner;
        }

        /**
         * With async true the close runs on a new thread, so the worker is not held up by a
         * blocking close. Close errors are only logged.
         */
        private void closeStream(final Closeable closeable, boolean async) {
            if (closeable != null) {
                if (async) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                closeable.close();
                            } catch (Exception e) {
                                LogUtils.warn("DownloadManager", "Closeable async close exception");
                            }
                        }
                    }).start();
                } else {
                    try {
                        closeable.close();
                    } catch (Exception e) {
                        LogUtils.warn("DownloadManager", "Closeable close exception");
                    }
                }
            }
        }

        TaskHolder getCurrentTask() {
            return currentTask;
        }

        @Override
        public void run() {
            Log.i("DownloadManager", "DownloadQueueManager WorkerThread run");
            // The label lets an interrupt during wait, when a stop was requested, leave both loops
            // at once.
            outer:
            while (!stopRequested) {
                TaskHolder holder = null;
                synchronized (owner) {
                    // 每次只取队列中的第一个任务，没有可用任务时等待
                    while (holder == null) {
                        // Only the head of the queue is looked at. A task that fails the network
                        // check gets status 4 and is dropped; it can come back only through a
                        // reload or addTask.
                        Iterator<TaskHolder> iterator = owner.queuedTasks.iterator();
                        if (iterator.hasNext()) {
                            TaskHolder task = iterator.next();
                            if (testTaskCondition(task)) {
                                holder = task;
                            } else {
                                owner.updateStatus(task, 4);
                            }
                            // The head is removed whether or not it was accepted.
                            iterator.remove();
                        }
                        if (holder == null) {
                            try {
                                // The wait is bounded at 1 s, so the queue is checked again even
                                // without a notify. An interrupt without stopRequested just keeps
                                // waiting.
                                owner.wait(1000L);
                            } catch (InterruptedException e) {
                                if (stopRequested) {
                                    break outer;
                                }
                            }
                        }
                    }
                }

                // Set after leaving the lock, so findWorkerTask and the reporter can see the
                // running task.
                holder.worker = this;
                currentTask = holder;
                interruptedByUser = false;
                Log.i("DownloadManager", "DownloadQueueManager doRealDownload start thread:" + Thread.currentThread() + " task:" + currentTask.entity.getId());
                download(holder);
                Log.i("DownloadManager", "DownloadQueueManager doRealDownload finish thread:" + Thread.currentThread() + " task:" + currentTask.entity.getId());
                // Cleared once download returns, whatever its outcome.
                currentTask = null;
                holder.worker = null;
                // Cancellation cleanup happens here, after download has closed its streams.
                if (interruptedByUser) {
                    owner.removeTask(holder.entity.getId());
                }
            }

            Log.i("DownloadManager", "DownloadQueueManager WorkerThread end");
        }

        boolean testTaskCondition(TaskHolder holder) {
            // Bit 1 allows Wi-Fi and bit 2 allows mobile. For example, 3 passes on either network,
            // and 0 never passes.
            int allowedNetworkType = holder.entity.getAllowNetworkType();
            Log.i("DownloadManager", "DownloadQueueManager testTaskCondition allowedNetworkType:" + allowedNetworkType);
            // 测试一下当前网络状况，是否符合下载的类型
            if ((allowedNetworkType & 1) != 0 && NetworkUtils.isWifiConnected()) {
                Log.i("DownloadManager", "DownloadQueueManager testTaskCondition ok task:"+holder.entity.getId());
                return true;
            } else if ((allowedNetworkType & 2) != 0 && NetworkUtils.isMobileConnected()) {
                Log.i("DownloadManager", "DownloadQueueManager testTaskCondition ok task:"+holder.entity.getId());
                return true;
            } else {
                Log.i("DownloadManager", "DownloadQueueManager testTaskCondition fail task:"+holder.entity.getId());
                return false;
            }
        }

        void requeue(TaskHolder holder) {
            // retryCount starts at 0. The first four calls set status 2 and re-append the holder,
            // raising the count to 4. The fifth call sets status 64. A freshly created holder
            // starts counting again.
            if (holder.retryCount > 3) {
                owner.updateStatus(holder, 64);
            } else {
                holder.retryCount++;
                owner.updateStatus(holder, 2);
                synchronized (owner) {
                    owner.queuedTasks.add(holder);
                    owner.notifyAll();
                }
            }
        }

        public void download(TaskHolder holder) {
            // Status 8 is recorded before connecting.
            owner.updateStatus(holder, 8);
            DownloadEntity entity = holder.entity;
            Response response;
            try {
                OkHttpClient client = owner.getHttpClient();
                response = owner.openConnection(client, entity);
                if (owner.checkEtag) {
                    try {
                        String etagHeader = response.header("ETag");
                        // The first ETag seen is stored. A different one, compared ignoring case,
                        // means the remote file changed, so the partial file is deleted, the
                        // lengths are zeroed and the task is requeued.
                        if (etagHeader != null && !TextUtils.isEmpty(etagHeader)) {
                            String etag = entity.getEtag();
                            if (TextUtils.isEmpty(etag)) {
                                entity.setEtag(etagHeader);
                                owner.updateEtag(entity);
                            } else if (!TextUtils.isEmpty(etag) && !etag.equalsIgnoreCase(etagHeader)) {
                                entity.setEtag(etagHeader);
                                owner.updateEtag(entity);
                                String loc = entity.getStorePath();
                                if (!TextUtils.isEmpty(loc)) {
                                    File file = new File(loc);
                                    if (file.exists())
                                        file.delete();
                                }
                                entity.setContentLength(0);
                                entity.setDownloadedLength(0);
                                owner.updateProgress(entity);
                                requeue(holder);
                                return;
                            }
                        }
                    } catch (Exception e) {
                        // Errors in the ETag check are only logged, and the download continues.
                        LogUtils.debug("Exception", e);
                    }
                }
            } catch (IOException e) {
                LogUtils.debug("Exception", e);
                // Cancelled by the user: returns quietly so run() removes the task.
                if (Thread.currentThread().isInterrupted()) {
                    if (interruptedByUser) {
                        return;
                    }
                }
                // If the network no longer suits the task, status 4 leaves it for a reload.
                // Otherwise it is retried.
                if (!testTaskCondition(holder)) {
                    owner.updateStatus(holder, 4);
                } else {
                    requeue(holder);
                }
                return;
            }
            if (response == null) {
                requeue(holder);
                return;
            }
            if (!response.isSuccessful()) {
                // An error status such as 404 brings no file: its body is not saved.
                closeStream(response.body(), false);
                owner.updateStatus(holder, 64);
                return;
            }

            ResponseBody body = response.body();
            if (body == null) {
                requeue(holder);
                return;
            }

            long total = 0;
            try {
                // contentLength is -1 when the server does not report a length.
                total = body.contentLength();
            } catch (Exception e) {
                LogUtils.debug("Exception", e);
                requeue(holder);
                return;
            }

            // On the first attempt the response length covers only the remaining bytes. For
            // example, 800 bytes on disk plus 1200 sent gives 2000. An unknown length leaves the
            // stored length at 0.
            if (entity.getContentLength() == 0) {
                long localTotal = entity.getDownloadedLength();
                if (total > 0) {
                    entity.setContentLength(total + localTotal);
                    owner.updateTaskProgress(holder);
                }
            } else {
                long threshold = total + entity.getDownloadedLength();
                // For example, if the server ignores Range and sends all 2000 bytes while 800 are
                // stored, 2800 exceeds 2000. Both lengths are reset and the task is requeued, and
                // the next openConnection then deletes the old file.
                if (threshold > entity.getContentLength()) {
                    entity.setDownloadedLength(0);
                    entity.setContentLength(0);
                    owner.updateTaskProgress(holder);
                    requeue(holder);
                    return;
                }
            }

            try {
                // The MIME type is set only on the entity. None of this class's database updates
                // write it.
                if (TextUtils.isEmpty(entity.getMimeType()) && body.contentType() != null) {
                    String mimeType = body.contentType().toString();
                    if (!TextUtils.isEmpty(mimeType))
                        entity.setMimeType(mimeType);
                }
            } catch (Exception e) {
                LogUtils.debug("Exception", e);
            }

            byte[] buffer = new byte[4096];
            RandomAccessFile os = null;
            try {
                os = new RandomAccessFile(entity.getStorePath(), "rw");
                // Seeking to the downloaded length appends the new bytes after those already on
                // disk. If opening or seeking fails, status 128 is set.
                os.seek(entity.getDownloadedLength());
            } catch (Exception e) {
                LogUtils.debug("Exception", e);
                closeStream(os, false);
                owner.updateStatus(holder, 128);
                return;
            }

            BufferedInputStream bis = null;
            try {
                bis = new BufferedInputStream(body.byteStream(), 4096);
            } catch (Exception e) {
                LogUtils.debug("Exception", e);
                closeStream(os, false);
                owner.updateStatus(holder, 64);
                return;
            }

            int bytesRead = -1;
            boolean failed = false;
            boolean interrupted = false;
            // Thread.interrupted both tests and clears the flag before each read. This is how
            // pause, cancel and stop end the loop.
            while (!(interrupted = Thread.interrupted())) {
                try {
                    bytesRead = bis.read(buffer, 0, buffer.length);
                } catch (IOException e) {
                    LogUtils.debug("Exception", e);
                    failed = true;
                    break;
                }
                if (bytesRead == -1) break;
                try {
                    os.write(buffer, 0, bytesRead);
                } catch (IOException e) {
                    LogUtils.debug("Exception", e);
                    failed = true;
                    break;
                }
                // Progress grows in memory for each chunk, which the reporter reads. The database
                // gets it only at the end.
                entity.setDownloadedLength(bytesRead + entity.getDownloadedLength());
            }
            Log.i("DownloadManager", "DownloadQueueManager finished reading bytes" + System.currentTimeMillis());

            // The file is closed right away, while the network stream is closed on another thread.
            closeStream(os, false);
            closeStream(bis, true);
            owner.updateTaskProgress(holder);

            // A read or write failure is retried. An interrupt records 256 on stop or 16 on pause,
            // and nothing on cancel. A normal end gives 32 if the file checks out, otherwise 512.
            if (failed) {
                requeue(holder);
            } else if (interrupted) {
                Log.i("DownloadManager", "DownloadQueueManager going to setStatus " + new Date());
                if (!interruptedByUser) {
                    owner.updateStatus(holder, stopRequested ? 256 : 16);
                }
            } else {
                if (isDownloadComplete(entity)) {
                    owner.updateStatus(holder, 32);
                } else {
                    owner.updateStatus(holder, 512);
                }
            }
        }

        private boolean isDownloadComplete(DownloadEntity entity) {
            // The download counts as complete when the file exists and its size equals the content
            // length, or when that length was never learned (0).
            if (entity == null || TextUtils.isEmpty(entity.getStorePath())) {
                return false;
            }
            File file = new File(entity.getStorePath());
            return file.exists() && file.isFile()
                    && (entity.getContentLength() == 0 || file.length() == entity.getContentLength());
        }
    }

    /**
     * 进度更新
     */
    private static class ProgressReporter implements Runnable {
        private DownloadQueueManager owner;

        ProgressReporter(DownloadQueueManager owner) {
            this.owner = owner;
        }

        @Override
        public void run() {
            // Runs on the handler's thread and reads the workers' current tasks without locks. A
            // message is sent only when some task is running.
            ArrayList<DownloadProgress> progressList = new ArrayList<DownloadProgress>();
            for (WorkerThread workerThread : owner.workers) {
                if (workerThread.getCurrentTask() != null) {
                    // The progress comes from the entity's in-memory lengths, which run ahead of
                    // the database during a download.
                    progressList.add(new DownloadProgress(workerThread.getCurrentTask().entity));
                }
            }

            if (!progressList.isEmpty()) {
                Message msg = owner.handler.obtainMessage(3);
                Bundle data = new Bundle();
                data.putParcelableArrayList("MSG_DATA_PROGRESS", progressList);
                msg.setData(data);
                msg.sendToTarget();
            }

            // Reposts itself unconditionally every 2500 ms.
            owner.handler.postDelayed(new ProgressReporter(owner), 2500);
        }
    }

    /**
     *任务类
     */
    private static class TaskHolder {
        /**
         * The database entity this holder queues and downloads. Its progress fields are updated in
         * place.
         */
        DownloadEntity entity;
        /**
         * Set by run() and findWorkerTask, and cleared when download returns. It is null while the
         * holder is only queued.
         */
        WorkerThread worker;
        /**
         * Counts requeue calls for this holder only.
         */
        int retryCount;

        TaskHolder(DownloadEntity entity) {
            this.entity = entity;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof TaskHolder)) return false;
            TaskHolder another = (TaskHolder) o;
            // Two holders are equal only when both have entities with equal non-null ids, or when
            // they are the same object.
            return (this.entity != null && another.entity != null)
                    && (this.entity.getId() != null && this.entity.getId().equals(another.entity.getId()));
        }

        @Override
        public int hashCode() {
            // Delegates to the entity's own hashCode.
            return entity != null ? entity.hashCode() : 0;
        }
    }

}
