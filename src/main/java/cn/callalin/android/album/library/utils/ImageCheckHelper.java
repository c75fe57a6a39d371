package cn.callalin.android.album.library.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import cn.callalin.android.album.library.model.ImageData;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ImageLoaderHelper;

/**
 * Thumbnails for the picker grid: kept in a small memory cache, decoded in the background, and not
 * decoded at all while the grid is flinging (only cached ones are shown then).
 */
public class ImageCheckHelper {

    private static final int THUMBNAIL_SIZE = 200;

    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getRowBytes() * value.getHeight();
        }
    };

    /**
     * @param flinging true while the grid flings
     */
    public void loadImage(boolean flinging, final ImageData data, final ImageView imageView) {
        final String path = data.getPath();
        imageView.setTag(path);
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            ImageLoaderHelper.getImageLoader().displayImage(path, imageView);
            return;
        }
        Bitmap cached = path == null ? null : cache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        if (flinging || path == null) {
            return;
        }
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = ImageDecoder.decodeThumbnail(path, THUMBNAIL_SIZE);
                if (bitmap == null) {
                    return;
                }
                cache.put(path, bitmap);
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (path.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void clear() {
        cache.evictAll();
    }
}
