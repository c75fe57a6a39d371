/*
 * Holds the process-wide Db for download records as a singleton that a nested holder class creates
 * on first access. Only the first ensureInitialized call schedules creation, through a task given
 * to AppConfig.runTask, so later getInstance calls can find it already built. init is a deprecated
 * alias that ignores its Context.
 */
package cn.callalin.android.download;

import android.content.Context;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.db.Db;

public class DownloadDatabase extends Db {

    private static boolean initialized;

    @Deprecated
    public static synchronized void init(Context context) {
        ensureInitialized();
    }

    public static synchronized void ensureInitialized() {
        if (!initialized) {
            initialized = true;
            AppConfig.runTask(new Runnable() {
                @Override
                public void run() {
                    getInstance();
                }
            });
        }
    }

    public static synchronized DownloadDatabase getInstance() {
        return Holder.INSTANCE;
    }

    public DownloadDatabase() {
        super("downloadmanager", 3);
    }

    private static class Holder {
        static DownloadDatabase INSTANCE = new DownloadDatabase();
    }
}
