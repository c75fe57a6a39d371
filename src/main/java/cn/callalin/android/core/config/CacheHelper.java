package cn.callalin.android.core.config;

import java.io.File;

/**
 * 应用缓存目录
 */
public interface CacheHelper {
    File getCacheDir();
}
