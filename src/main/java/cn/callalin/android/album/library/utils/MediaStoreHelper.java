package cn.callalin.android.album.library.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import cn.callalin.android.album.library.model.AlbumInfo;
import cn.callalin.android.album.library.model.ImageData;
import cn.callalin.android.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the phone's images from MediaStore, newest first. Files that no longer exist are skipped.
 */
public class MediaStoreHelper {

    private static final String[] IMAGE_COLUMNS = {
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME
    };

    private static final String ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC";

    public static List<ImageData> getAllImages(Context context) {
        return queryImages(context, null, null);
    }

    public static List<ImageData> getAlbumImages(Context context, String bucketId) {
        return queryImages(context, MediaStore.Images.Media.BUCKET_ID + " = ?", new String[]{bucketId});
    }

    /**
     * One entry per bucket, in the order of each bucket's newest image; the cover is that image.
     */
    public static List<AlbumInfo> getAlbums(Context context) {
        Map<String, AlbumInfo> albums = new LinkedHashMap<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_COLUMNS, null, null, ORDER);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                String bucketId = cursor.getString(6);
                AlbumInfo album = albums.get(bucketId);
                if (album == null) {
                    album = new AlbumInfo(albums.size(), cursor.getString(7), 0, path);
                    album.setBucketId(bucketId);
                    albums.put(bucketId, album);
                }
                album.setImageCount(album.getImageCount() + 1);
            }
        } finally {
            FileUtils.closeCursor(cursor);
        }
        return new ArrayList<>(albums.values());
    }

    private static List<ImageData> queryImages(Context context, String selection, String[] args) {
        List<ImageData> images = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    IMAGE_COLUMNS, selection, args, ORDER);
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                if (path == null || !new File(path).exists()) {
                    continue;
                }
                images.add(new ImageData(cursor.getLong(0), path, cursor.getInt(2), cursor.getInt(3),
                        cursor.getInt(4), cursor.getLong(5)));
            }
        } finally {
            FileUtils.closeCursor(cursor);
        }
        return images;
    }

    /**
     * @return {width, height} of the screen in pixels
     */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
