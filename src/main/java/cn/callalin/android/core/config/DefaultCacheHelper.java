package cn.callalin.android.core.config;

import android.content.Context;

import java.io.File;

/**
 * 缓存放在应用的外部缓存目录，不可用时放内部缓存目录
 */
public class DefaultCacheHelper implements CacheHelper {

    private final Context context;

    public DefaultCacheHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public File getCacheDir() {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
