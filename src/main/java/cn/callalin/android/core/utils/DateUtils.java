package cn.callalin.android.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 日期格式化与比较
 */
public class DateUtils {

    protected DateUtils() {
    }

    public static String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * yyyy-MM-dd
     */
    public static String formatDate(long time) {
        return formatDate(new Date(time), "yyyy-MM-dd");
    }

    /**
     * yyyy年MM月dd日
     */
    public static String formatYearMonthDay(long time) {
        return formatDate(new Date(time), "yyyy年MM月dd日");
    }

    /**
     * yyyy年MM月dd日 HH:mm
     */
    public static String formatYearMonthDayTime(long time) {
        return formatDate(new Date(time), "yyyy年MM月dd日 HH:mm");
    }

    /**
     * yyyy-MM-dd HH:mm:ss
     */
    public static String formatFullDateTime(long time) {
        return formatDate(new Date(time), "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * yyyy-MM-dd HH:mm
     */
    public static String formatDateTime(long time) {
        return formatDate(new Date(time), "yyyy-MM-dd HH:mm");
    }

    /**
     * MM-dd HH:mm
     */
    public static String formatTimestamp(long time) {
        return formatDate(new Date(time), "MM-dd HH:mm");
    }

    /**
     * 文本不符合格式时为 null
     */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static boolean isSameDay(Date a, Date b) {
        if (a == null || b == null) {
            return false;
        }
        Calendar ca = Calendar.getInstance();
        ca.setTime(a);
        Calendar cb = Calendar.getInstance();
        cb.setTime(b);
        return ca.get(Calendar.YEAR) == cb.get(Calendar.YEAR)
                && ca.get(Calendar.DAY_OF_YEAR) == cb.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 两个日期相隔的自然日数（to 在 from 之后为正）
     */
    public static int daysBetween(Date from, Date to) {
        long diff = dayStart(to) - dayStart(from);
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    private static long dayStart(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
