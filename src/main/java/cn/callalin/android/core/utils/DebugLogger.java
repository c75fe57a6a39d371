package cn.callalin.android.core.utils;

/**
 * Debug trace of the framework modules (push, message sync): one line per event under a topic,
 * written to the debug log.
 */
public class DebugLogger {

    private DebugLogger() {
    }

    public static void log(String topic, String message) {
        LogUtils.debug(topic, message);
    }
}
