/*
 * Client-side front end of the download system, used as a lazily created singleton. Task commands
 * (enqueue, pause, resume, remove, restart) become intents with an action string and PARAM_TASK_ID
 * sent to DownloadService; enqueue first writes the task row to DownloadDatabase so the service
 * can look it up by id. Queries build a parameterised select over t_download and run it through
 * runInBackground, and every callback result passes through deliver, which hands it to the main
 * thread. The notify methods fan service events out to the registered listeners, the notification
 * manager among them.
 */
package cn.callalin.android.download.client;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.db.NamedStringList;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.download.DownloadDatabase;
import cn.callalin.android.download.DownloadEntity;
import cn.callalin.android.download.DownloadProgress;
import cn.callalin.android.download.DownloadStatusChange;
import cn.callalin.android.download.DownloadUtils;
import cn.callalin.android.download.notification.DownloadNotificationManager;
import cn.callalin.android.download.service.DownloadMonitorService;
import cn.callalin.android.download.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadManager {

    // Download status bit flags that a query's status mask may select
    static final int[] STATUS_FLAGS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};

    private Context context;

    /**
     * Copy-on-write lets the notify methods iterate while another thread adds a listener, without
     * a ConcurrentModificationException.
     */
    private final List<DownloadListener> listeners = new CopyOnWriteArrayList<DownloadListener>();

    /**
     * The holder defers building the singleton, and with it the constructor's database and service
     * setup, until getInstance first runs.
     */
    private static class InstanceHolder {
        static DownloadManager INSTANCE = new DownloadManager();
    }

    @Deprecated
    public static DownloadManager getInstance(Context context) {
        return InstanceHolder.INSTANCE;
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Uses the application context so the singleton keeps no Activity alive; a failure to start
     * the monitor service is only logged and construction still completes.
     */
    private DownloadManager() {
        this.context = AppConfig.getApplication();
        DownloadDatabase.init(context);
        addListener(DownloadNotificationManager.getInstance());
        try {
            Intent intent = new Intent(context, DownloadMonitorService.class);
            context.startService(intent);
        } catch (Exception exc) {
            LogUtils.debug("Exception", exc);
        }
    }

    /**
     * BIND_AUTO_CREATE creates DownloadService if it isn't running; the connection registers
     * itself for messages once connected.
     */
    public void bindService(DownloadServiceConnection connection) {
        Intent intent = new Intent(context, DownloadService.class);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The unregister message is sent before unbinding because it travels over the binding being
     * released; null is ignored.
     */
    public void unbindService(DownloadServiceConnection connection) {
        if (connection != null) {
            connection.unregister();
            context.unbindService(connection);
        }
    }

    /**
     * Null and duplicates (by equals) are dropped, so each listener gets each event once.
     */
    public void addListener(DownloadListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Each notify method calls every listener on the caller's thread, in the order they were
     * added.
     */
    public void notifyProgress(List<DownloadProgress> progressList) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onProgress(progressList);
            }
        }
    }

    public void notifyStatusChange(DownloadStatusChange change) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onStatusChanged(change);
            }
        }
    }

    public void notifyDownloadComplete(long taskId) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onDownloadComplete(taskId);
            }
        }
    }

    public void notifyRemoved(long taskId) {
        for (DownloadListener listener : listeners) {
            if (listener != null) {
                listener.onRemoved(taskId);
            }
        }
    }

    /**
     * Names the file after the URL's MD5 plus its extension, or no extension if getFileExtension's
     * result fails isValidExtension.
     */
    String generateFilePath(String url) {
        String extension = DownloadUtils.getFileExtension(url);
        if (!DownloadUtils.isValidExtension(extension)) {
            extension = "";
        }
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        String urlMd5 = DownloadUtils.md5(url);
        File file;
        int i = 0;
        // Probes names until one is free: if "<md5>.apk" exists it tries "<md5>(1).apk", then
        // "<md5>(2).apk", and so on; the file itself is not created here.
        do {
            file = new File(downloadDir,
                    i == 0 ? urlMd5 + extension : urlMd5 + "(" + i + ")" + extension);
            i++;
        } while (file.exists());
        return file.getAbsolutePath();
    }

    /**
     * Returns the stored entity, or null if any step throws, including the database insert or
     * starting the service.
     */
    DownloadEntity enqueue(Request request) {
        DownloadEntity entity = null;
        try {
            entity = DownloadEntity.createFromRequest(request);
            if (TextUtils.isEmpty(entity.getStorePath())) {
                entity.setStorePath(generateFilePath(request.url));
            }
            // The row is written before the service is started with its id, so the service has a
            // record to load for that id.
            DownloadDatabase.getInstance().insert(entity);
            Log.d("DownloadManager", "enqueue inserted entity " + System.currentTimeMillis());
            long taskId = entity.getId();
            Intent intent = new Intent(context, DownloadService.class);
            intent.setAction("ACTION_ENQUEUE");
            intent.putExtra("PARAM_TASK_ID", taskId);
            context.startService(intent);
            Log.d("DownloadManager", "enqueue finished, returning " + System.currentTimeMillis());
        } catch (Exception exc) {
            LogUtils.debug("Exception", exc);
            entity = null;
        }
        return entity;
    }

    /**
     * Enqueues off the main thread, then delivers the new task id to the callback on the main
     * thread, or null if enqueue failed. A notification is shown only when the request asks for one.
     */
    public void enqueue(final Request request, final DownloadCallback<Long> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                DownloadEntity entity = enqueue(request);
                if (entity != null) {
                    deliver(callback, entity.getId());
                    if (entity.isNotification()) {
                        DownloadNotificationManager.getInstance().updateNotification(entity);
                    }
                } else {
                    deliver(callback, null);
                }
            }
        });
    }

    /**
     * Like the other task commands, only sends an intent; the service does the work later, so
     * nothing has changed on return and no failure is reported.
     */
    public void pause(long taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_PAUSE");
        intent.putExtra("PARAM_TASK_ID", taskId);
        context.startService(intent);
    }

    public void resume(long taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_RESUME");
        intent.putExtra("PARAM_TASK_ID", taskId);
        context.startService(intent);
    }

    public void remove(long taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_REMOVE");
        intent.putExtra("PARAM_TASK_ID", taskId);
        context.startService(intent);
    }

    public void restart(long taskId) {
        Intent intent = new Intent(context, DownloadService.class);
        intent.setAction("ACTION_RESTART");
        intent.putExtra("PARAM_TASK_ID", taskId);
        context.startService(intent);
    }

    /**
     * Builds the WHERE clause from up to three optional filters joined with "and": ids OR-ed
     * together, status flags OR-ed together, and group; with none set every row is returned.
     */
    @SuppressWarnings("unchecked")
    public void query(final Query query, final DownloadCallback<List<DownloadEntity>> callback) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                StringBuffer ids = new StringBuffer();
                ArrayList<String> pending = new ArrayList<String>();
                if (query.ids != null && query.ids.length > 0) {
                    for (long id : query.ids) {
                        ids.append("_id = ? or ");
                        pending.add(String.valueOf(id));
                    }
                    // Removes the trailing " or " (4 characters) left by the loop.
                    if (ids.length() > 4) {
                        ids.setLength(ids.length() - 4);
                    }
                }
                StringBuffer statuses = new StringBuffer();
                ArrayList<String> statusPending = new ArrayList<String>();
                for (int flag : STATUS_FLAGS) {
                    if ((query.statusMask & flag) != 0) {
                        statuses.append("download_status = ? or ");
                        statusPending.add(String.valueOf(flag));
                    }
                }
                if (statuses.length() > 4) {
                    statuses.setLength(statuses.length() - 4);
                }
                // Parameter lists are appended in the same order as their placeholders, which is
                // what keeps each "?" bound to the right value.
                StringBuffer cause = new StringBuffer(ids.length() > 0 ? "(" + ids + ")" : "");
                ArrayList<String> causePending = new ArrayList<String>(pending);
                if (statuses.length() > 0) {
                    if (cause.length() > 0) {
                        cause.append(" and ");
                    }
                    cause.append("(").append(statuses).append(")");
                    causePending.addAll(statusPending);
                }
                if (!TextUtils.isEmpty(query.group)) {
                    if (cause.length() > 0) {
                        cause.append(" and ");
                    }
                    cause.append("download_group = ?");
                    causePending.add(query.group);
                }
                // Example: ids {5, 7}, mask 33 (1|32), group "g" gives "... where (_id = ? or _id
                // = ?) and (download_status = ? or download_status = ?) and download_group = ?"
                // with args "5", "7", "1", "32", "g".
                StringBuffer querySql = new StringBuffer("select * from t_download");
                if (cause.length() > 0) {
                    querySql.append(" where ").append(cause);
                }
                List<DownloadEntity> result = DownloadDatabase.getInstance().queryList(DownloadEntity.class,
                        new NamedStringList(querySql.toString()).addAll(causePending));
                deliver(callback, result);
            }
        });
    }

    /**
     * Delivers the first matching row or null; the inner callback already runs on the main thread,
     * so deliver there invokes the outer callback directly.
     */
    public void queryById(long id, final DownloadCallback<DownloadEntity> callback)  {
        Query query = new Query().setIds(id);
        query(query, new DownloadCallback<List<DownloadEntity>>() {
            @Override
            public void onResult(List<DownloadEntity> result) {
                DownloadEntity entity = (result != null && result.size() > 0)
                        ? result.get(0)
                        : null;
                deliver(callback, entity);
            }
        });
    }

    /**
     * Runs synchronously when already on the main Looper, otherwise posts to a Handler bound to
     * it.
     */
    void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(runnable);
        }
    }

    void runInBackground(Runnable runnable) {
        AppConfig.runTask(runnable);
    }

    <T> void deliver(final DownloadCallback<T> callback, final T result) {
        // A null callback is skipped, and exceptions thrown by the callback are logged so they
        // don't propagate into the main-thread message loop.
        if (callback != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onResult(result);
                    } catch (Exception exc) {
                        LogUtils.debug("Exception", exc);
                    }
                }
            });
        }
    }

    /**
     * Describes one download to enqueue; retryCount defaults to 3 and headers starts as an empty
     * list.
     */
    public static class Request implements Parcelable {

        public String url;
        public String title;
        public String packageName;
        public boolean notification;
        public String category;
        public String mimeType;
        public List<Header> headers = new ArrayList<Header>();
        public int retryCount = 3;

        public Request(String url) {
            this.url = url;
        }

        /**
         * Fields are read in exactly the order writeToParcel writes them; reordering one side
         * without the other corrupts every later field.
         */
        private Request(Parcel source) {
            this.url = source.readString();
            this.title = source.readString();
            source.readTypedList(headers, Header.CREATOR);
            this.retryCount = source.readInt();
            this.category = source.readString();
            this.packageName = source.readString();
            this.mimeType = source.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.url);
            dest.writeString(this.title);
            dest.writeTypedList(headers);
            dest.writeInt(retryCount);
            dest.writeString(this.category);
            dest.writeString(this.packageName);
            dest.writeString(this.mimeType);
        }

        /**
         * Rebuilds Requests from a Parcel via the private constructor; the extra named methods
         * just wrap the two required ones.
         */
        public static final Creator<Request> CREATOR = new Creator<Request>() {
            public Request readRequest(Parcel source) {
                return new Request(source);
            }

            public Request[] newRequestArray(int size) {
                return new Request[size];
            }

            @Override
            public Request createFromParcel(Parcel source) {
                return readRequest(source);
            }

            @Override
            public Request[] newArray(int size) {
                return newRequestArray(size);
            }
        };

        /**
         * One name/value HTTP header, parcelled as name then value.
         */
        public static class Header implements Parcelable {

            public String name;
            public String value;

            public Header(String name, String value) {
                this.name = name;
                this.value = value;
            }

            /**
             * For fastjson when reading stored headers back.
             */
            public Header() {
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.name);
                dest.writeString(this.value);
            }

            private Header(Parcel source) {
                this.name = source.readString();
                this.value = source.readString();
            }

            public static final Creator<Header> CREATOR = new Creator<Header>() {
                public Header readHeader(Parcel source) {
                    return new Header(source);
                }

                public Header[] newHeaderArray(int size) {
                    return new Header[size];
                }

                @Override
                public Header createFromParcel(Parcel source) {
                    return readHeader(source);
                }

                @Override
                public Header[] newArray(int size) {
                    return newHeaderArray(size);
                }
            };
        }
    }

    /**
     * Filter built by callers and read directly by query(); unset fields (null ids, zero mask,
     * empty group) add no condition.
     */
    public static class Query {

        long[] ids;
        int statusMask;
        String group;

        public Query setIds(long...ids) {
            this.ids = ids;
            return this;
        }

        public Query setStatusMask(int statusMask) {
            this.statusMask = statusMask;
            return this;
        }
    }
}
