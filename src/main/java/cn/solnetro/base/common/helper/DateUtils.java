/*
 * Adds date helpers on top of the core DateUtils. It parses and formats in the "yyyy-MM-dd" and
 * "yyyy-MM-dd HH:mm:ss" patterns, truncates a date to midnight, and turns a millisecond timestamp
 * into a relative label. Formatting goes through two per-thread SimpleDateFormat instances.
 * startOfDay chains formatDate and parseDateTime, so the two patterns must stay in step.
 * formatRelativeTime also uses the inherited formatDate(Date, String) and formatTimestamp.
 */
package cn.solnetro.base.common.helper;


import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils extends cn.callalin.android.core.utils.DateUtils {

    /**
     * Returns a new Calendar for the current instant, in the default time zone and locale, on each
     * call, so callers may change it freely.
     */
    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /**
     * SimpleDateFormat keeps mutable state while parsing and formatting and is not thread-safe.
     * Each thread therefore gets its own instance, created lazily by initialValue on its first
     * get().
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    private static final ThreadLocal<SimpleDateFormat> dateTimeFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createFormat();
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    /**
     * Returns null instead of throwing when the text does not match the date-time pattern or is
     * null, after printing the stack trace; callers must check for null.
     */
    public static Date parseDateTime(String text) {
        Date result = null;
        try {
            result = dateTimeFormat.get().parse(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Decides "same day" by comparing today and the message day as yyyy-MM-dd strings in the
     * default time zone, then counts either minutes and hours or whole days.
     */
    public static String formatRelativeTime(long time) {
        Date messageDate = new Date(time);
        Calendar calendar = DateUtils.getCalendar();
        String showTime = "";
        // 今天
        if (DateUtils.dateFormat.get().format(calendar.getTime())
                .equals(DateUtils.dateFormat.get().format(messageDate))) {
            // Whole minutes since the message, truncated. For example, now 10:00 and a message at
            // 09:15 gives 45. A gap of 2 minutes or less shows the just-now label, up to 59 shows
            // minutes, and beyond that whole hours are shown, so 150 minutes gives 2 hours.
            int diffMin = (int) ((calendar.getTimeInMillis() - messageDate.getTime()) / (1000 * 60));
            if (diffMin <= 2) {
                showTime = "刚刚";
            } else if (diffMin >= 2 && diffMin < 60) {
                showTime = diffMin + "分钟前";
            } else {
                int diffHour = (int) ((calendar.getTimeInMillis() - messageDate.getTime()) / (1000 * 60 * 60));
                if (diffHour >= 1) {
                    showTime = diffHour + "小时前";
                }
            }
        } else {
            // Counts whole days between the midnight of today and the midnight of the message day.
            // For example, 23:59 yesterday and 00:01 today are 1 day apart, although only 2
            // minutes passed.
            int diffDays = (int) ((DateUtils.startOfDay(DateUtils.getCurrentDate()).getTime() - DateUtils.startOfDay(
                    messageDate).getTime()) / (1000 * 60 * 60 * 24));
            // A gap of 1 or 2 days gets a day word plus the message's HH:mm time; 3 days or more
            // go to the inherited formatTimestamp with the raw millisecond value.
            if (diffDays == 1) {
                showTime = "昨天 " + DateUtils.formatDate(new Date(time), "HH:mm");
            } else if (diffDays == 2) {
                showTime = "前天 " + DateUtils.formatDate(new Date(time), "HH:mm");
            } else if (diffDays >= 3) {
                showTime = DateUtils.formatTimestamp(time);
            } else if (diffDays >= 3 && diffDays <= 30) {
                showTime = diffDays + "天前" + DateUtils.formatDate(new Date(time), "HH:mm");
            } else {
                int diffMonth = (int) ((DateUtils.startOfDay(DateUtils.getCurrentDate()).getTime() - DateUtils.startOfDay(
                        messageDate).getTime()) / (1000 * 60 * 60 * 24) / 30);
                if (diffMonth >= 1 && diffMonth <= 12) {
                    showTime = diffMonth + "月前";
                } else {
                    int diffYears = (int) ((DateUtils.startOfDay(DateUtils.getCurrentDate()).getTime() - DateUtils.startOfDay(
                            messageDate).getTime()) / (1000 * 60 * 60 * 24) / 12);
                    if (diffYears >= 1) {
                        showTime = diffYears + "年前";
                    } else {
                        showTime = DateUtils.formatDateTime(messageDate);
                    }
                }
            }
        }
        return showTime;
    }


    /**
     * A null date yields null rather than throwing.
     */
    public static String formatDateTime(Date date) {
        return date != null ? dateTimeFormat.get().format(date) : null;
    }

    public static Date getCurrentDate() {
        return new Date();
    }

    /**
     * Truncates to local midnight: it formats the date as yyyy-MM-dd, appends " 00:00:00" and
     * parses the result back with the date-time pattern. A null date gives unparsable text, so
     * parseDateTime returns null.
     */
    public static Date startOfDay(Date date) {
        return parseDateTime(formatDate(date) + " 00:00:00");
    }

    /**
     * A null date yields null rather than throwing.
     */
    public static String formatDate(Date date) {
        return date != null ? dateFormat.get().format(date) : null;
    }

}
