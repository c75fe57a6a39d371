package cn.callalin.android.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FileUtils2 {

    /**
     * Keys are lower-case extensions without the dot. getMimeType lower-cases before its lookup.
     */
    private static final Map<String, String> mimeTypes = new HashMap<String, String>();

    static {
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("bmp", "image/x-ms-bmp");
    }

    public static boolean deleteFile(File file) {
        if ((file != null) && file.exists() && file.isFile()) {
            return file.delete();
        }
        return false;
    }

    /**
     * Returns the text after the last dot, upper-cased in the English locale, e.g. "a.Png" gives
     * "PNG". Returns "" when there is no dot or the name ends with one.
     */
    public static String getExtension(String fileName) {
        String ext = "";
        int i = fileName.lastIndexOf(".");
        if ((i >= 0) && (i < fileName.length() - 1)) {
            ext = fileName.substring(i + 1).toUpperCase(Locale.ENGLISH);
        }
        return ext;
    }

    /**
     * A null scheme and "file" both use the URI path. "content" reads the DATA column of the first
     * row. Any other scheme, an empty result or a missing column gives null.
     */
    public static String getFilePath(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {

            String scheme = uri.getScheme();
            if (scheme == null) {
                filePath = uri.getPath();
            } else if ("file".equals(scheme)) {
                filePath = uri.getPath();
            } else if ("content".equals(scheme)) {
                Cursor cs = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cs != null) {
                    if (cs.moveToFirst()) {
                        int idx = cs.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (idx > -1) {
                            filePath = cs.getString(idx);
                        }

                    }
                    cs.close();
                }

            }

        }
        return filePath;
    }

    /**
     * The size comes from available() on a fresh stream. Returns 0 for an empty path, a missing
     * file, a directory or a failed open.
     */
    public static int getFileLength(String filePath) {
        int size = 0;
        if (!StringUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists() && file.isFile()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);
                    size = fis.available();
                } catch (Exception e) {
                } finally {
                    IoUtils.closeQuietly(fis);
                }
            }
        }
        return size;
    }

    /**
     * MediaMetadataRetriever is asked first. If it fails or yields nothing, the extension table
     * decides, so unlisted extensions give null.
     */
    public static String getMimeType(String fileName) {
        String mimeType = null;
        if (!StringUtils.isEmpty(fileName)) {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                retr.setDataSource(fileName);
                mimeType = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);

            } catch (Exception ignored) {
                LogUtils.debug("jdoe", "文件MIME获取失败");
            } finally {
                try {
                    retr.release();
                } catch (Exception ignored) {
                }
            }
            if (mimeType == null) {
                String ext = getExtension(fileName);
                if (StringUtils.isNotEmpty(ext)) {
                    // getExtension upper-cases but the table keys are lower case, e.g. "x.JPG"
                    // becomes "jpg" and maps to "image/jpeg".
                    ext = ext.toLowerCase(Locale.ENGLISH);
                }
                return mimeTypes.get(ext);
            }
        }
        return mimeType;
    }

    /**
     * Reads the whole file in 1 KB chunks. Returns null for a null file or on any IOException.
     */
    public static byte[] readFileBytes(File file) {
        if (file != null) {
            FileInputStream inputStream = null;
            ByteArrayOutputStream bao = null;
            try {
                inputStream = new FileInputStream(file);
                bao = new ByteArrayOutputStream(1024);
                byte[] b = new byte[1024];
                int len;
                while ((len = inputStream.read(b)) != -1) {
                    bao.write(b, 0, len);
                }
                return bao.toByteArray();

            } catch (IOException e) {
            } finally {
                IoUtils.closeQuietly(inputStream);
                IoUtils.closeQuietly(bao);
            }
        }
        return null;
    }
}
