package cn.callalin.android.sdk.advert.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Ad images: fetched once into a file cache (cacheDir/advert_images, named by the URL's MD5),
 * decoded bitmaps kept in a small memory cache.
 */
public class AdImageCache {

    private static final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    private static File cacheDir() {
        File dir = new File(AppConfig.getApplication().getCacheDir(), "advert_images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    private static File fileOf(String url) {
        return new File(cacheDir(), AdUtils.md5(url));
    }

    public static void clearMemoryCache() {
        memory.evictAll();
    }

    /**
     * The cached file of url, or null when it is not cached yet.
     */
    public static File getImageFile(String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        if (url.startsWith("file://")) {
            return new File(url.substring("file://".length()));
        }
        File file = fileOf(url);
        return file.exists() && file.length() > 0 ? file : null;
    }

    /**
     * Fetches url into the file cache (if not there yet) and returns the file.
     */
    public static synchronized File preload(String url) throws IOException {
        File cached = getImageFile(url);
        if (cached != null) {
            return cached;
        }
        byte[] bytes = HttpClientWrapper.getDefault().requestBytes(HttpClientWrapper.resolveUrl(url));
        File file = fileOf(url);
        File tmp = new File(file.getPath() + ".tmp");
        FileOutputStream out = new FileOutputStream(tmp);
        try {
            out.write(bytes);
        } finally {
            out.close();
        }
        if (!tmp.renameTo(file)) {
            throw new IOException("can't store " + url);
        }
        return file;
    }

    public static InputStream getInputStream(String url) throws IOException {
        return new FileInputStream(preload(url));
    }

    /**
     * Loads (fetching if needed) and decodes the image; null when that fails.
     */
    public static Bitmap loadBitmap(int adId, int advertId, String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        Bitmap bitmap = memory.get(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            File file = preload(url);
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (Exception e) {
            AdLogger.logItem(adId, advertId, "load image fail " + url + ":" + e);
            return null;
        }
        if (bitmap != null) {
            memory.put(url, bitmap);
        }
        return bitmap;
    }

    /**
     * Loads the image off the main thread, then sets it on the view and tells the listener on the
     * main thread.
     */
    public static void display(final String url, final ImageView imageView, final ImageLoadingListener listener) {
        if (listener != null) {
            listener.onLoadingStarted(url, imageView);
        }
        AdExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(0, 0, url);
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap == null) {
                            if (listener != null) {
                                listener.onLoadingFailed(url, imageView,
                                        new FailReason(FailReason.FailType.IO_ERROR, new IOException("can't load " + url)));
                            }
                            return;
                        }
                        imageView.setImageBitmap(bitmap);
                        if (listener != null) {
                            listener.onLoadingComplete(url, (View) imageView, bitmap);
                        }
                    }
                });
            }
        });
    }

}
