/*
 * Reads a string from the application's manifest meta-data. Only values stored with a leading
 * underscore are returned, with the underscore removed, so "_abc" gives "abc"; anything else, or
 * any exception, gives null.
 */
package cn.callalin.android.push.meta;

import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;

public class MetaDataReader {
    public static final String readMetaString(String key) {
        try {
            Bundle metaData = AppConfig.getApplication().getPackageManager().getApplicationInfo(AppConfig.getApplication().getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // A missing key becomes the text "null" here, which has no underscore, so it also
                // ends in a null result.
                String value = String.valueOf(metaData.get(key));
                if (value.startsWith("_")) {
                    return value.substring(1);
                }
            }
        } catch (Exception e) {
            LogUtils.debug("Exception", e);
        }
        return null;
    }
}
