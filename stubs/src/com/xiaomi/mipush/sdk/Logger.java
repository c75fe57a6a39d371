// Stand-in for the Xiaomi push SDK (not served by Maven Central): push logging switches. The file
// log goes to the app's files dir, mipush.log.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class Logger {

    private static volatile File logFile;

    public static void enablePushFileLog(Context context) {
        File dir = context.getFilesDir();
        logFile = dir == null ? null : new File(dir, "mipush.log");
    }

    public static void disablePushFileLog(Context context) {
        logFile = null;
    }

    static synchronized void log(String message) {
        Log.d("MiPush", message);
        File file = logFile;
        if (file == null) {
            return;
        }
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(System.currentTimeMillis() + " " + message + "\n");
        } catch (IOException ignored) {
            // the file log is best effort
        }
    }
}
