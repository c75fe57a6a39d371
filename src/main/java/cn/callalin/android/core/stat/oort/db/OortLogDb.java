/*
 * Stores Oort event logs in a local database named "oort_log" (version 1) behind one shared
 * instance. It offers what the upload path needs: row-count checks, the 100 oldest rows, and
 * deletes either by _id bound or of every row. Each save trims first: at 100000 rows or more, all
 * rows are deleted and the deleted count is reported as a stat event before the new row goes in.
 */
package cn.callalin.android.core.stat.oort.db;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.db.Db;
import cn.callalin.android.core.db.NamedStringList;
import cn.callalin.android.core.stat.baidu.StatService2;
import cn.callalin.android.core.stat.oort.model.OortLogEntity;

import java.util.List;

public class OortLogDb {

    private final Db database;

    public static OortLogDb getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private OortLogDb() {
        getInstance();
        getInstance();
        this.database = new Db("oort_log", 1);
    }

    /** 保存事件日志。 */
    public void save(OortLogEntity event) {
        // The trim runs before the insert. A save at the 100000-row limit therefore wipes the
        // table and then stores this one event.
        trimIfOverLimit();
        if (event != null) {
            database.insert(event);
        }
    }

    /** 判断数据库中是否有数据。 */
    public boolean hasLogs() {
        return database.count(OortLogEntity.class) > 0L;
    }

    /**
     * 判断数据库中的数据是否超过了设定的最大上限。
     *
     * @return 超过则返回true，否则返回false
     */
    public boolean isOverLimit() {
        // The limit of 100 matches the LIMIT used by queryOldestLogs, so true means at least one
        // full upload batch is waiting.
        return database.count(OortLogEntity.class) >= 100L;
    }

    /** 查询未上传的事件日志。 */
    public List<OortLogEntity> queryOldestLogs() {
        // Rows come back oldest first by log_time_stamp, at most 100 per call.
        return database.queryList(OortLogEntity.class, new NamedStringList(
                "select * from t_oort_log order by log_time_stamp asc limit 100"));
    }

    /** 删除 _id 小于等于指定值的事件。 */
    public int deleteUpTo(long timeStamp) {
        // The argument is compared with the _id column, not a time. The uploader passes the id of
        // the last row it sent.
        return database.delete(OortLogEntity.class, "_id<=?", new String[]{String.valueOf(timeStamp)});
    }

    /** 删除所有事件日志。 */
    public int deleteAll() {
        return database.delete(OortLogEntity.class, "1", null);
    }

    /**
     * 判断数据库中的数据是否超过指定的最大上限。
     * 如果超过则删除所有已保存的数据。
     */
    public void trimIfOverLimit() {
        // Counting again on every save costs one count query per event.
        if (database.count(OortLogEntity.class) >= 100000L) {
            int rowNumber = deleteAll();
            StatService2.onEvent(AppConfig.getApplication(), "core", "oort 删除日志，删除 " + rowNumber + "行");
        }
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and the JVM's
     * class initialisation makes that happen once.
     */
    private static class InstanceHolder {
        static final OortLogDb INSTANCE = new OortLogDb();
    }
}
