package cn.callalin.android.core.utils;

import android.os.Environment;

import cn.callalin.android.core.config.AppConfig;

import java.io.File;

public class StorageUtils {
    /**
     * Returns an actual path to a File in the app's external directory.
     * <p/>
     * This method returns null if external storage isn't mounted or the file doesn't exist.
     *
     * @param destination An actual file in external storage
     * @return The file, or null if it doesn't exist
     */
    public static File getExternalFile(String destination) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File extDir = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + AppConfig.getApplication().getPackageName() + "/files/" + destination);
            if (extDir.exists()) {
                return extDir;
            }
        }
        return null;
    }

    /**
     * Returns null when external storage is not mounted; the directory is neither created nor
     * checked.
     */
    public static String getExternalAppDir() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File extDir = new File(Environment.getExternalStorageDirectory(),
                    "/Android/data/" + AppConfig.getApplication().getPackageName());
            return extDir.getPath();
        } else {
            return null;
        }
    }

    /**
     * Internal cache directory, independent of external storage state.
     */
    public static String getCacheDirPath() {
        return AppConfig.getApplication().getCacheDir().getPath();
    }

    /**
     * Null propagates from getExternalAppDir when storage is not mounted.
     */
    public static String getExternalCacheDir() {
        String appDir = getExternalAppDir();
        if (StringUtils.isEmpty(appDir)) {
            return null;
        } else {
            return appDir + "/cache";
        }
    }

}
