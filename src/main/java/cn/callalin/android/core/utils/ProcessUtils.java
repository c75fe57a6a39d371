package cn.callalin.android.core.utils;

import android.app.ActivityManager;
import android.content.Context;

import cn.callalin.android.core.config.AppConfig;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * 进程名与是否主进程
 */
public class ProcessUtils {

    private static String processName;

    private ProcessUtils() {
    }

    public static synchronized String getCurrentProcessName() {
        if (processName != null) {
            return processName;
        }
        Context app = AppConfig.getApplication();
        int pid = android.os.Process.myPid();
        if (app != null) {
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        processName = info.processName;
                        return processName;
                    }
                }
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String line = reader.readLine();
            if (line != null) {
                processName = line.trim().replace("\u0000", "");
            }
        } catch (Exception e) {
            LogUtils.debug("ProcessUtils", e);
        } finally {
            IoUtils.closeQuietly(reader);
        }
        return processName;
    }

    /**
     * 进程名等于包名（或无法得知进程名）时为主进程
     */
    public static boolean isMainProcess() {
        Context app = AppConfig.getApplication();
        if (app == null) {
            return true;
        }
        String name = getCurrentProcessName();
        return name == null || name.isEmpty() || name.equals(app.getPackageName());
    }
}
