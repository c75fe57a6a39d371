/*
 * Finds the message of the deepest cause in a throwable's cause chain.
 */
package cn.callalin.android.core.utils;

public class ThrowableUtils {

    public static String getRootMessage(Throwable e) {
        String msg = getRootCause(e).getMessage();
        // If StringUtils.isEmpty rejects the root message, the retry from the direct cause reaches
        // the same root and ends with null.
        if (StringUtils.isEmpty(msg)) {
            msg = e.getCause() != null ? getRootMessage(e.getCause()) : null;
        }

        return msg;
    }

    private static Throwable getRootCause(Throwable e) {
        Throwable cause;
        while ((cause = e.getCause()) != null) {
            e = cause;
        }
        return e;
    }
}
