/*
 * Keeps popup messages in a local SQLite database, with one row per message in message_center and
 * one row per display in message_record, and turns rows into JSON for callers. Every method
 * reaches the database through getDatabase, which lazily builds a single MessageDbHelper on the
 * application context. onCreate runs the schema script core/db/message_db.txt, and onUpgrade adds
 * the scheduling columns and the record table. findNextMessageId picks a row using show_count and
 * message_record, which incrementShowCount and insertMessageRecord maintain. buildReportJson
 * summarizes the last seven days of both tables.
 */
package cn.callalin.android.core.message_popup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and share one helper, so instances carry no state.
 */
public class MessageDao {
    // count
    // lastShowTime
    // startTime
    // endTime
    // frequencyDays
    // frequencyTimes
    // flags 是否已读
    private static MessageDao.MessageDbHelper helper;

    public MessageDao() {

    }

    /**
     * Sets flags to 1 on each row with this msg_id; buildReportJson later reports that value as
     * status.
     */
    public static void markAsRead(String nid) {
        getDatabase().execSQL("update message_center set flags=1 where msg_id is ?", new Object[]{String.valueOf(nid)});
    }

    /**
     * Returns {"result": true, "data": {...}} built from the matching row, renaming msg_id to nid,
     * msg_type to type and server_create_time to datetime. It returns an empty object when nid is
     * empty, when no row matches, or when anything throws.
     */
    public static JSONObject getMessage(String nid) {
        JSONObject itemJSON = new JSONObject();
        if (StringUtils.isNotEmpty(nid)) {
            Cursor cursor = null;
            try {
                cursor = getDatabase().rawQuery("select * from message_center where msg_id is ?;", new String[]{nid});
                // If several rows share the msg_id, moveToLast picks the last one the query
                // returns.
                if (cursor.moveToLast()) {
                    String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
                    String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));
                    String showstyle = cursor.getString(cursor.getColumnIndex("show_style"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String summary = cursor.getString(cursor.getColumnIndex("summary"));
                    String icon = cursor.getString(cursor.getColumnIndex("icon"));
                    String cTimeServer = cursor.getString(cursor.getColumnIndex("server_create_time"));
                    String contentStr = cursor.getString(cursor.getColumnIndex("content"));
                    String actionStr = cursor.getString(cursor.getColumnIndex("action"));
                    JSONObject curJson = new JSONObject();
                    // content and action must hold JSON object text. A null or malformed value
                    // throws here, and itemJSON stays empty because result and data are only put
                    // after both parse.
                    JSONObject contentJson = new JSONObject(contentStr);
                    JSONObject actionJson = new JSONObject(actionStr);
                    curJson.put("nid", msgId);
                    curJson.put("type", msgType);
                    curJson.put("showstyle", showstyle);
                    curJson.put("datetime", cTimeServer);
                    curJson.put("title", title);
                    curJson.put("summary", summary);
                    curJson.put("icon", icon);
                    curJson.put("content", contentJson);
                    curJson.put("action", actionJson);
                    itemJSON.put("result", true);
                    itemJSON.put("data", curJson);
                }

            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            } finally {
                FileUtils.closeCursor(cursor);
            }
        }

        return itemJSON;
    }

    /**
     * An empty or null nid takes the else branch and deletes every message row.
     */
    public static void deleteMessage(String nid) {
        if (StringUtils.isNotEmpty(nid)) {
            int count = getDatabase().delete("message_center", "msg_id is ?", new String[]{nid});
            LogUtils.info("info", "deleteMessage: " + count);
        } else {
            int count = getDatabase().delete("message_center", null, null);
            LogUtils.info("info", "deleteMessage: " + count);
        }

    }

    /**
     * Removes rows whose expired_time is before the current time in milliseconds; a row with a
     * null expired_time never matches the comparison and is kept.
     */
    public static void deleteExpiredMessages() {
        long now = System.currentTimeMillis();
        int count = getDatabase().delete("message_center", "expired_time<?", new String[]{now + ""});
        LogUtils.info("info", "delete count: " + count);
    }

    /**
     * Pages through message ids with pageIndex counted from 1. For example, pageIndex 3 and
     * pageSize 10 give start 20, so rows 21 to 30 of the rows with a null is_delete, most recently
     * shown first, come back as {"idlist": [...]}. Query errors propagate; only the cursor is
     * closed.
     */
    public static JSONObject getMessageIdList(int pageIndex, int pageSize) {
        Cursor cursor = null;
        JSONObject object;
        int start = (pageIndex - 1) * pageSize;
        try {
            object = new JSONObject();
            JSONArray array = new JSONArray();
            SQLiteDatabase database = getDatabase();
            // SQLite reads "limit a,b" as offset a and count b.
            String sql = "select msg_id from message_center where is_delete is null order by last_show_time desc limit " + start + "," + pageSize;
            cursor = database.rawQuery(sql, null);

            while (cursor.moveToNext()) {
                String itemId = cursor.getString(0);
                array.put(itemId);
            }
            try {
                object.put("idlist", array);
            } catch (JSONException e) {
                LogUtils.debug("默认替换", e);
            }
        } finally {
            FileUtils.closeCursor(cursor);
        }

        return object;
    }

    /**
     * Same paging and ordering as getMessageIdList, but each row becomes a full message object;
     * rows whose content or action fail to parse are logged and left out.
     */
    public static JSONArray getMessagePage(int pageIndex, int pageSize) {
        JSONArray jsonArray = new JSONArray();
        SQLiteDatabase database = getDatabase();
        int start = (pageIndex - 1) * pageSize;
        String sql = "select * from message_center where is_delete is null order by last_show_time desc limit " + start + "," + pageSize;
        Cursor cursor = database.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
            String msgType = cursor.getString(cursor.getColumnIndex("msg_type"));
            String showstyle = cursor.getString(cursor.getColumnIndex("show_style"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String summary = cursor.getString(cursor.getColumnIndex("summary"));
            String icon = cursor.getString(cursor.getColumnIndex("icon"));
            long lastShowtime = cursor.getLong(cursor.getColumnIndex("last_show_time"));
            String cTimeServer = cursor.getString(cursor.getColumnIndex("server_create_time"));
            String contentStr = cursor.getString(cursor.getColumnIndex("content"));
            String actionStr = cursor.getString(cursor.getColumnIndex("action"));
            JSONObject curJson = new JSONObject();
            try {
                JSONObject contentJson = new JSONObject(contentStr);
                JSONObject actionJson = new JSONObject(actionStr);
                curJson.put("nid", msgId);
                curJson.put("type", msgType);
                curJson.put("showstyle", showstyle);
                LogUtils.info("info", "get all msg---type: " + msgType + " lastShow: " + lastShowtime + " createTime: " + cTimeServer);
                // datetime is the formatted last_show_time once updateLastShowTime has set it.
                // Otherwise ziphtml rows are skipped entirely, and other types fall back to
                // server_create_time as stored. For example, a non-ziphtml row with last_show_time
                // 0 shows its raw server time.
                if (lastShowtime > 0L) {
                    curJson.put("datetime", DateUtils.formatDate(new Date(lastShowtime), "yyyy-MM-dd HH:mm:ss"));
                } else {
                    if ("ziphtml".equals(msgType)) {
                        continue;
                    }

                    curJson.put("datetime", cTimeServer);
                }

                curJson.put("title", title);
                curJson.put("summary", summary);
                curJson.put("icon", icon);
                curJson.put("content", contentJson);
                curJson.put("action", actionJson);
                jsonArray.put(curJson);
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
        }
        closeQuietly(cursor);
        return jsonArray;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails.
     */
    static long insertMessage(ContentValues values) {
        return getDatabase().insert("message_center", null, values);
    }

    /**
     * Returns the _id of the first row with this msg_id, or -1 when none exists.
     */
    static long getRowId(String msgId) {
        Cursor cursor = getDatabase().rawQuery("select _id from message_center where msg_id = ?", new String[]{String.valueOf(msgId)});
        long _id = -1L;
        if (cursor.moveToNext()) {
            _id = (long) cursor.getInt(0);
        }
        closeQuietly(cursor);
        return _id;
    }

    /**
     * Adds one to show_count, the column findNextMessageId sorts on; a null show_count stays null
     * because null+1 is null in SQL. The read-back only feeds the log.
     */
    static void incrementShowCount(String msgId) {
        Cursor cursor = null;
        getDatabase().execSQL("update message_center set show_count=show_count+1 where msg_id = ?", new Object[]{String.valueOf(msgId)});
        try{
            cursor = getDatabase().rawQuery("select show_count from message_center where msg_id = ?", new String[]{String.valueOf(msgId)});
            if (cursor.moveToNext()) {
                int showCount = cursor.getInt(0);
                LogUtils.info("info", "updateShowCount:  " + showCount + "   msgId: " + msgId);
            }
        }finally {
            FileUtils.closeCursor(cursor);
        }
    }

    /**
     * Stamps last_show_time with the current milliseconds, which getMessagePage orders by and
     * formats as datetime; the read-back is only logged.
     */
    static void updateLastShowTime(String msgId) {
        long nowTime = System.currentTimeMillis();
        Cursor cursor = null;
        getDatabase().execSQL("update message_center set last_show_time=" + nowTime + " where msg_id = ?", new Object[]{String.valueOf(msgId)});
        try{
            cursor = getDatabase().rawQuery("select last_show_time from message_center where msg_id = ?", new String[]{String.valueOf(msgId)});
            if (cursor.moveToNext()) {
                long showCount = cursor.getLong(0);
                LogUtils.info("info", "updateLastShowTime:  " + showCount + "   msgId: " + msgId);
            }
        }finally {
            FileUtils.closeCursor(cursor);
        }

    }

    /**
     * Returns the _id (the row id, not msg_id) of the least-shown message whose start_time to
     * end_time window contains now and which is under its frequency cap, or -1 when none
     * qualifies.
     */
    static long findNextMessageId() {
        long now = System.currentTimeMillis();
        long msgId = -1L;
        Cursor cursor = getDatabase().rawQuery("select _id,frequency_days,frequency_times,msg_id from message_center where start_time<" + now + " and end_time>" + now + " order by show_count asc", null);

        // A capped row resets msgId to -1, which keeps the loop going; once a row passes, the loop
        // stops at its next check.
        while (cursor.moveToNext() && msgId == -1L) {
            msgId = cursor.getLong(0);
            int frequencyDay = cursor.getInt(1);
            int frequencyTimes = cursor.getInt(2);
            String id = cursor.getString(3);
            // The cap applies only when both frequency values are positive; otherwise the first
            // in-window row is taken.
            if (frequencyDay > 0 && frequencyTimes > 0) {
                Calendar c = Calendar.getInstance();
                // The window starts frequencyDay-1 days back, with hour and minute zeroed and
                // seconds kept. For example, with frequency_days 3 and frequency_times 2 at 15:30
                // on day D, shows since about 00:00 of day D-2 are counted, and two or more such
                // records skip the row.
                c.add(Calendar.DAY_OF_MONTH, -frequencyDay + 1);
                c.set(Calendar.HOUR_OF_DAY, 0);
                c.set(Calendar.MINUTE, 0);
                Cursor countCursor = getDatabase().rawQuery("select count(*) from message_record where show_time >" + c.getTimeInMillis() + " and msg_id =?", new String[]{String.valueOf(id)});
                if (countCursor.moveToNext()) {
                    int times = countCursor.getInt(0);
                    if (times >= frequencyTimes) {
                        msgId = -1L;
                    }
                }
                closeQuietly(countCursor);
            }
        }
        closeQuietly(cursor);
        return msgId;
    }

    /**
     * Builds {"showList": [...], "noticeList": [...]} covering seven days back from now.
     * noticeList holds each message received since then, with its flags as status; showList holds
     * each recorded display. Any exception returns "{}" because both lists are put only at the
     * end.
     */
    static String buildReportJson() {
        Cursor cursor = null;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -7);
        long timeMillis = c.getTimeInMillis();
        JSONObject json = new JSONObject();
        JSONArray recivedArray = new JSONArray();
        JSONArray showArray = new JSONArray();

        try {
            cursor = getDatabase().rawQuery("select msg_id,native_create_time,flags from message_center where native_create_time>" + timeMillis, null);
            while (cursor.moveToNext()) {
                String nid = cursor.getString(0);
                long longTimeInMillis = cursor.getLong(1);
                int flags = cursor.getInt(2);
                JSONObject object = new JSONObject();
                object.put("nid", nid);
                object.put("receiveTime", DateUtils.formatDate(new Date(longTimeInMillis), "yyyy-MM-dd HH:mm:ss"));
                object.put("status", flags);
                recivedArray.put(object);
            }
            // The first cursor is closed here because the variable is reused; the finally block
            // closes only the second.
            closeQuietly(cursor);
            cursor = getDatabase().rawQuery("select msg_id,show_time,receive_time from message_record where show_time>" + timeMillis, null);
            while (cursor.moveToNext()) {
                String nid = cursor.getString(0);
                long showTime = cursor.getLong(1);
                long receiveTime = cursor.getLong(2);
                JSONObject object = new JSONObject();
                object.put("nid", nid);
                object.put("showTime", DateUtils.formatDate(new Date(showTime), "yyyy-MM-dd HH:mm:ss"));
                object.put("receiveTime", DateUtils.formatDate(new Date(receiveTime), "yyyy-MM-dd HH:mm:ss"));
                showArray.put(object);
            }
            json.put("showList", showArray);
            json.put("noticeList", recivedArray);
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            closeQuietly(cursor);
        }
        return json.toString();
    }

    /**
     * Records one display of msgId, copying the message's native_create_time as receive_time;
     * nothing is inserted when msgId has no message_center row.
     */
    static void insertMessageRecord(String msgId) {
        // create table if not exists message_record (_id integer primary key autoincrement,
        // msg_id text, show_time integer, receive_time integer)
        Cursor cursor = getDatabase().rawQuery("select native_create_time from message_center where msg_id = ?", new String[]{String.valueOf(msgId)});
        if (cursor.moveToNext()) {
            long receive_time = cursor.getLong(0);
            ContentValues values = new ContentValues();
            values.put("msg_id", msgId);
            values.put("show_time", Long.valueOf(System.currentTimeMillis()));
            values.put("receive_time", Long.valueOf(receive_time));
            long rowId = getDatabase().insert("message_record", null, values);
            LogUtils.info("info", "inserte msg record: " + rowId + " msgId: " + msgId);
        }
        closeQuietly(cursor);
    }

    /**
     * Null-tolerant close that logs a failure instead of throwing.
     */
    private static void closeQuietly(Cursor cursor) {
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
        }
    }

    /**
     * Only called from the synchronized getDatabase, so at most one helper is built.
     */
    private static MessageDbHelper getHelper() {
        if (helper == null) {
            helper = new MessageDbHelper(AppConfig.getApplication());
        }

        return helper;
    }

    /**
     * The lock covers only getting the database; SQLiteOpenHelper keeps it open and returns the
     * same instance, and the queries themselves run outside the lock.
     */
    public synchronized static SQLiteDatabase getDatabase() {
        return getHelper().getWritableDatabase();
    }

    private static class MessageDbHelper extends SQLiteOpenHelper {

        public MessageDbHelper(Context context) {
            // Version 2: a version-1 file goes through onUpgrade, while a new file runs only
            // onCreate, so for a new file the script alone defines the schema.
            super(context, "message_db.db", null, 2);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each line of the script runs as one statement, so a statement cannot span lines.
            List<String> sqlString = FileUtils.readLines(null, "core/db/message_db.txt");
            db.beginTransaction();

            try {
                Iterator itrSql = sqlString.iterator();

                while (itrSql.hasNext()) {
                    String curSql = (String) itrSql.next();
                    db.execSQL(curSql);
                }

                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
                return;
            } finally {
                db.endTransaction();
            }

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.info("info", "onUpgrade: " + oldVersion + "--" + newVersion);
            // Each old version runs upgradeFromV1 exactly once. The return stops case 1 from
            // falling into default and repeating the alter table statements, which would fail on
            // the columns already added.
            switch (oldVersion) {
                case 1:
                    upgradeFromV1(db);
                    return;
                default:
                    upgradeFromV1(db);
            }

        }

        /**
         * Existing rows get null in all eight new columns, so findNextMessageId's start_time and
         * end_time test excludes them and deleteExpiredMessages keeps them.
         */
        private void upgradeFromV1(SQLiteDatabase db) {
            LogUtils.info("info", "update from 1");
            db.execSQL("alter table message_center add column start_time integer");
            db.execSQL("alter table message_center add column end_time integer");
            db.execSQL("alter table message_center add column expired_time integer");
            db.execSQL("alter table message_center add column show_count integer");
            db.execSQL("alter table message_center add column frequency_times integer");
            db.execSQL("alter table message_center add column frequency_days integer");
            db.execSQL("alter table message_center add column after text");
            db.execSQL("alter table message_center add column last_show_time integer");
            db.execSQL("create table if not exists message_record (_id integer primary key autoincrement,msg_id text," +
                    "show_time integer,receive_time integer)");
        }
    }
}
