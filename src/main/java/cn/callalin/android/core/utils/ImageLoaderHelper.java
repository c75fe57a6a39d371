/*
 * Builds and initialises the shared Universal Image Loader instance on first use and hands it out
 * afterwards. The configuration uses three loading threads, newest-request-first task order, MD5
 * file names on disk and a weak-reference memory cache. Disk files expire after ten days. The
 * downloader passes each network URI through HttpClientWrapper.resolveUrl before fetching it.
 * getDisplayOptions supplies the default per-image options, which turn memory caching off and disk
 * caching on.
 */
package cn.callalin.android.core.utils;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedAgeDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.http.HttpClientWrapper;

public class ImageLoaderHelper {

    private static ImageLoader imageLoader;

    /**
     * The method is synchronized so that concurrent first callers do not build and init the loader
     * twice; later calls just return the cached field.
     */
    public synchronized static ImageLoader getImageLoader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(AppConfig.getApplication());
            builder.threadPoolSize(3);
            builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            // LIFO lets the most recently requested image load first, for example rows that were
            // just scrolled into view.
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);
            //以弱引用的方式增加缓存
            builder.memoryCache(new WeakMemoryCache());
            builder.defaultDisplayImageOptions(getDisplayOptions());
            // *.example hosts load from where HttpClientWrapper sends their requests.
            builder.imageDownloader(new BaseImageDownloader(AppConfig.getApplication()) {
                @Override
                protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
                    // Only the network path is rewritten; file, content, asset and drawable URIs
                    // go through the base downloader unchanged.
                    return super.getStreamFromNetwork(HttpClientWrapper.resolveUrl(imageUri), extra);
                }
            });

            File cacheDir;
            // 指定磁盘缓存的目录
            if (FileUtils.isExternalStorageMounted()) {
                cacheDir = new File(StorageUtils.getExternalAppDir() + "/cache");
                if (!cacheDir.exists()) {
                    if (!cacheDir.mkdirs()) {
                        cacheDir = AppConfig.getApplication().getCacheDir();
                    }
                }
            } else {
                cacheDir = AppConfig.getApplication().getCacheDir();
            }

            // The maximum age is given in seconds: 10 * 24 * 3600 = 864000.
            builder.diskCache(new LimitedAgeDiskCache(cacheDir, 10 * 24 * 3600));//有效天数10天

            imageLoader = ImageLoader.getInstance();
            imageLoader.init(builder.build());
        }
        return imageLoader;
    }

    /**
     * imageLoder配置
     */
    public static DisplayImageOptions getDisplayOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // With this default, images are kept only on disk even though a WeakMemoryCache is
        // configured above.
        builder.cacheInMemory(false); //此处关闭内存缓存，不要删
        builder.cacheOnDisk(true);
        return builder.build();
    }
}
