/*
 * Stores per-thread download progress in the filedownlog table, one row per download path and
 * thread id, so MultiThreadDownloader can resume. A single lazily built instance holds the
 * DownloadDbHelper. close() releases the helper and clears the instance, so the next getInstance()
 * opens a fresh one. Writes that touch several threads run in one transaction.
 */
package cn.callalin.android.core.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

class DownloadLogDao {

    private DownloadDbHelper helper;
    private static DownloadLogDao instance;

    /**
     * 以单例模式进行初始化
     */
    public static synchronized DownloadLogDao getInstance() {
        if (instance == null) {
            instance = new DownloadLogDao(AppConfig.getApplication());
        }

        return instance;
    }

    private DownloadLogDao(Context context) {
        helper = new DownloadDbHelper(context);
    }

    public void close() {
        LogUtils.info("info", "destroy");
        helper.close();

        synchronized (DownloadLogDao.class) {
            // The check keeps a stale instance from clearing a newer one that getInstance()
            // already made after an earlier close.
            if (instance == this) {
                instance = null;
            }
        }
    }

    /**
     * 查询指定下载路径各线程已下载的长度
     *
     * @param path 路径
     * @return 键为线程ID,值为对应的线程ID的下载长度
     */
    public Map<Integer, Integer> queryProgress(String path) {
        SQLiteDatabase db = helper.getReadableDatabase();
        // Returns an empty map when the path has no rows; if rows repeat a thread id, the last one
        // read wins.
        Cursor cursor = db.rawQuery("select threadid, downlength from filedownlog where downpath=?", new String[]{path});
        Map<Integer, Integer> progress = new HashMap<>();
        while (cursor.moveToNext()) {
            progress.put(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();

        return progress;
    }

    /**
     * 保存下载信息
     *
     * @param path  路径
     * @param map   键为线程ID,值为对应的线程ID的下载长度
     * @param total 文件长度
     */
    public void insertLogs(String path, Map<Integer, Integer> map, int total) {
        SQLiteDatabase db = helper.getWritableDatabase();
        // All rows are written or none: endTransaction rolls back unless setTransactionSuccessful
        // was reached, for example when an insert throws midway.
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                db.execSQL("insert into filedownlog(downpath, threadid, downlength,filelength) values(?,?,?,?)", new Object[]{path, entry.getKey(), entry.getValue(), total});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 更新下载情况
     *
     * @param path 路径
     * @param map  下载情况,键为线程ID,值为对应的线程ID的下载长度
     */
    public void updateProgress(String path, Map<Integer, Integer> map) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                // Every entry in the map is rewritten on each call, not only the one that changed;
                // ids with no row update nothing.
                db.execSQL("update filedownlog set downlength=? where downpath=? and threadid=?", new Object[]{entry.getValue(), path, entry.getKey()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 删除指定路径的下载记录信息
     *
     * @param path 路径
     */
    public void deleteLogs(String path) {
        // Paths rejected by StringUtils.isNotEmpty are skipped, so nothing is deleted for them.
        if (StringUtils.isNotEmpty(path)) {
            SQLiteDatabase db = helper.getWritableDatabase();
            db.execSQL("delete from filedownlog where downpath=?", new Object[]{path});
        }
    }
}
