/*
 * Wraps android.util.Log with a global minimum level. Each method logs only when its own priority
 * is at or above that level, returning what the Log call returns, and returns 0 otherwise.
 * Messages may carry an appended stack trace. A null message is replaced by fixed text, and a null
 * throwable adds an empty trace.
 */
package cn.callalin.android.core.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

import cn.callalin.android.core.config.AppConfig;

public class LogUtils {
    private static class LogLevelHolder {
        /**
         * The holder idiom computes this on first use, so AppConfig must be ready by the first log
         * or getLevel call. Debug builds start at DEBUG and others at ERROR, so outside debug only
         * the error calls print by default.
         */
        static volatile int level = AppConfig.isDebug() ? Log.DEBUG : Log.ERROR;
    }

    /**
     * Takes a Log priority constant: for example, setLevel(Log.WARN) silences verbose, debug and
     * info but keeps warn and error. The volatile field makes the new value visible to other
     * threads.
     */
    public static synchronized void setLevel(int level) {
        LogLevelHolder.level = level;
    }

    public static int getLevel() {
        return LogLevelHolder.level;
    }


    public static int verbose(String tag, String msg) {
        // Android priorities rise from VERBOSE to ERROR, so with the default DEBUG level this test
        // fails and verbose output is dropped.
        if (Log.VERBOSE >= getLevel()) {
            return Log.v(tag, messageOrDefault(msg));
        }
        return 0;
    }

    public static int debug(String tag, String msg) {
        if (Log.DEBUG >= getLevel()) {
            return Log.d(tag, messageOrDefault(msg));
        }
        return 0;
    }

    public static int debug(String tag, Throwable e) {
        if (Log.DEBUG >= getLevel()) {
            return Log.d(tag, stackTraceToString(e));
        }
        return 0;
    }

    public static int debug(String tag, String msg, Throwable tr) {
        if (Log.DEBUG >= getLevel()) {
            // Message and trace are joined by a newline, so a null tr leaves a trailing newline.
            return Log.d(tag, messageOrDefault(msg) + "\n" + stackTraceToString(tr));
        }
        return 0;
    }

    public static int info(String tag, String msg) {
        if (Log.INFO >= getLevel()) {
            return Log.i(tag, messageOrDefault(msg));
        }
        return 0;
    }

    public static int warn(String tag, String msg) {
        if (Log.WARN >= getLevel()) {
            return Log.w(tag, messageOrDefault(msg));
        }
        return 0;
    }

    public static int warn(String tag, String msg, Throwable tr) {
        if (Log.WARN >= getLevel()) {
            return Log.w(tag, messageOrDefault(msg) + "\n" + stackTraceToString(tr));
        }
        return 0;
    }

    public static int warn(String tag, Throwable tr) {
        if (Log.WARN >= getLevel()) {
            return Log.w(tag, stackTraceToString(tr));
        }
        return 0;
    }

    public static int error(String tag, String msg) {
        if (Log.ERROR >= getLevel()) {
            return Log.e(tag, messageOrDefault(msg));
        }
        return 0;
    }

    public static int error(String tag, Throwable tr) {
        // Uses getMessage, which may be null and then becomes the placeholder text. logException
        // uses toString instead, which always includes the class name.
        return error(tag, tr == null ? null : tr.getMessage(), tr);
    }

    public static int error(String tag, String msg, Throwable tr) {
        if (Log.ERROR >= getLevel()) {
            return Log.e(tag, messageOrDefault(msg) + "\n" + stackTraceToString(tr));
        }
        return 0;
    }

    /**
     * Logs a caught exception with its stack trace at error level under the tag.
     */
    public static int logException(String tag, Throwable e) {
        return error(tag, e == null ? null : e.toString(), e);
    }

    public static int info(String tag, String msg, Throwable tr) {
        if (Log.INFO >= getLevel()) {
            return Log.i(tag, messageOrDefault(msg) + "\n" + stackTraceToString(tr));
        }
        return 0;
    }

    public static int verbose(String tag, Throwable tr) {
        if (Log.VERBOSE >= getLevel()) {
            return Log.v(tag, stackTraceToString(tr));
        }
        return 0;
    }

    /**
     * Logs a caught exception with its stack trace at error level.
     */
    public static int logException(Throwable e) {
        // Logs under the fixed tag "Exception".
        return error("Exception", e == null ? null : e.toString(), e);
    }

    public static String stackTraceToString(Throwable e) {
        String stackTraceString;
        if (e == null) {
            stackTraceString = "";
        } else {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            // printStackTrace writes the full trace, including any "Caused by" sections, into the
            // in-memory writer.
            e.printStackTrace(pw);
            stackTraceString = sw.toString();
        }
        return stackTraceString;
    }

    private static String messageOrDefault(String msg){
        return msg == null ? "Log message can't be null." : msg;
    }
}
