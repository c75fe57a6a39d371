package cn.callalin.android.core.api.cache;

import android.content.Context;

import java.io.File;

/**
 * 接口缓存目录：应用缓存目录下的 api-cache
 */
public class CacheFileUtils {

    private CacheFileUtils() {
    }

    /**
     * 目录不可用时为 null
     */
    public static File getCacheDir(Context context) {
        if (context == null) {
            return null;
        }
        File base = context.getCacheDir();
        if (base == null) {
            return null;
        }
        File dir = new File(base, "api-cache");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
