/*
 * Reads a raw resource into a String through FileUtils.readStream. It returns "" when opening or
 * reading fails and always closes the stream.
 */
package cn.callalin.android.core.utils;

import android.content.res.Resources;

import java.io.InputStream;

import cn.callalin.android.core.config.AppConfig;

public class ResourceUtils {

    public static String readRawString(int rawResId) {
        String content = "";
        InputStream in = null;
        try {
            Resources res = AppConfig.getApplication().getResources();
            in = res.openRawResource(rawResId);
            content = FileUtils.readStream(in);
        } catch (Exception e) {
            // The failure is only logged at debug level, so callers see nothing but the empty
            // result.
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly(in);
        }

        return content;
    }
}
