/*
 * Looks up the call log through the application's ContentResolver and returns the outcome as a
 * CallRecord. Four shared sentinel records stand for a null cursor, no matching calls, a missing
 * permission and any other failure. A caller checks isValid before using the date and duration.
 * isMobileNumber is a separate regex check on a number string.
 */
package cn.callalin.android.core.utils;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.callalin.android.core.config.AppConfig;

public class CallLogUtils {

    public static boolean isMobileNumber(String number) {
        // The whole string must match: a leading 1, one digit from 3 to 8, then exactly nine
        // digits, so 11 digits in all. "13812345678" passes; "12812345678" and "+8613812345678" do
        // not.
        Pattern p = Pattern.compile("^1[3-8]{1}\\d{9}");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * 查询指定号码在起始日期之后的第一次呼出通话,
     * 没有游标、没有通话、没有读取权限或查询失败时返回对应的标记记录
     *
     * @param number 电话号码
     * @param date   查询的起始日期（日期之后的通话）
     */
    public static CallRecord getLastCall(String number, long date) {
        Cursor cursor = null;
        final ContentResolver contentResolver = AppConfig.getApplication().getContentResolver();


        try {
            // Only outgoing calls to exactly this number string, strictly after the given
            // millisecond timestamp, match. Ascending date order puts the earliest such call in
            // the first row.
            cursor = contentResolver.query(Calls.CONTENT_URI, new String[]{Calls.DATE, Calls.DURATION}, "type = ?  and number = ? and date > ?", new String[]{String.valueOf(Calls.OUTGOING_TYPE), number, String.valueOf(date)}, "date asc");

            if (cursor == null) {
                return CallRecord.NULL_CURSOR;
            }
            if (cursor.getCount() == 0) {
                return CallRecord.NO_CALLS;
            }

            // Only DATE and DURATION were projected, so they are read from columns 0 and 1 of the
            // earliest matching row.
            cursor.moveToFirst();
            long lastCallDate = cursor.getLong(0);
            long duration = cursor.getLong(1);
            return new CallRecord(duration, lastCallDate);
        } catch (SecurityException e) {
            return CallRecord.NO_PERMISSION;
        } catch (Exception e) {
        } finally {
            FileUtils.closeCursor(cursor);
        }
        // Any exception other than SecurityException is swallowed and ends here, after the finally
        // block has closed the cursor.
        return CallRecord.QUERY_FAILED;
    }


    public static class CallRecord {
        /**
         * Each sentinel uses a negative value in both fields, so isValid, which needs a positive
         * date, is false for all four; callers can compare by identity to tell the cause apart.
         */
        public static final CallRecord NULL_CURSOR = new CallRecord(-1, -1);
        public static final CallRecord NO_CALLS = new CallRecord(-2, -2);
        public static final CallRecord NO_PERMISSION = new CallRecord(-3, -3);
        public static final CallRecord QUERY_FAILED = new CallRecord(-4, -4);
        public final long date;
        public final long duration;

        /**
         * The parameters come in the order duration then date, the reverse of the field
         * declarations.
         */
        public CallRecord(long duration, long date) {
            this.date = date;
            this.duration = duration;
        }

        public boolean isValid() {
            return date > 0 && duration >= 0;
        }
    }
}
