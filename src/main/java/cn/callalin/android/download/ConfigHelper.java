/*
 * Thin static wrapper that reads boolean settings from the RemoteConfig singleton, passing the
 * caller's default along.
 */
package cn.callalin.android.download;

import cn.callalin.android.core.config.RemoteConfig;

public class ConfigHelper {

    private static RemoteConfig config = RemoteConfig.getInstance();

    public static boolean getBoolean(String key, boolean defValue) {
        return config.getBooleanConfig(key, defValue);
    }
}
