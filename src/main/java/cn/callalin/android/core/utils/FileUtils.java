/*
 * File, stream and storage helpers built around the application context from AppConfig: they
 * resolve files in app-internal or external app storage, read and write UTF-8 text, copy and unzip
 * files, delete trees, and map paths or URIs to MIME types and Base64 data URIs. Text reads all go
 * through readStream, reached either from a plain file or through openFileOrAsset, which prefers a
 * non-empty external file and falls back to a bundled asset. Most methods log failures and return
 * null, an empty value or a partial result instead of throwing; copyFile, copyStream and unzip are
 * the ones that throw IOException. The only shared state is the static extension-to-MIME table
 * used by getMimeType.
 */
package cn.callalin.android.core.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import cn.callalin.android.core.config.AppConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FileUtils {

    private static Map<String, WeakReference<Drawable>> drawableCache = new HashMap<String, WeakReference<Drawable>>();

    /**
     * Uses the android.text ClipboardManager, which takes plain text through setText.
     */
    public static void copyToClipboard(String data) {
        ClipboardManager clipboard = (ClipboardManager) AppConfig.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(data);
    }

    /**
     * 获取屏幕的像素信息
     */
    public static DisplayMetrics getDisplayMetrics() {
        // Filled from the default display of the application's WindowManager, so the values
        // describe that display and not any particular window.
        DisplayMetrics dMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) AppConfig.getApplication().getSystemService(
                Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dMetrics);
        return dMetrics;
    }

    /**
     * 获取内存存储文件
     *
     * @param filePath 文件所在的路径
     */
    public static File getInternalFile(String filePath) {
        // Resolved under the app's private files directory. Parent directories and an empty file
        // are created when missing; createNewFile leaves an existing file untouched. Creation
        // failures are only logged, and the File is returned either way.
        File file = new File(AppConfig.getApplication().getFilesDir(), filePath);
        if (file != null) {
            try {
                file.getParentFile().mkdirs();
                file.createNewFile();

            } catch (Exception e) {
                LogUtils.debug("默认替换", e);
            }
        }
        return file;
    }

    /**
     * 获取外部存储文件
     *
     * @param filePath 文件所在的路径
     */
    public static File getExternalFile(String filePath) {
        // Stays null when external storage is not mounted, so callers must check for null.
        // Otherwise the path is <external root>/Android/data/<package>/files/<filePath>, and it is
        // created like getInternalFile does.
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            file = new File(Environment.getExternalStorageDirectory(), "/Android/data/"
                    + AppConfig.getApplication().getPackageName() + "/files/" + filePath);
            if (file != null) {
                try {
                    file.getParentFile().mkdirs();
                    file.createNewFile();

                } catch (Exception e) {
                    LogUtils.debug("默认替换", e);
                }
            }
        }
        return file;
    }

    /**
     * FileOutputStream without append truncates the file, so this replaces its contents with the
     * UTF-8 text. Errors are logged, not thrown.
     */
    public static void writeStringToFile(String text, File file) {
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
            bw.write(text);
            bw.flush();

        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly(bw);
        }
    }

    /**
     * Returns null when the file cannot be opened. Read errors after opening are swallowed inside
     * readStream, which then returns the text read so far.
     */
    public static String readFileToString(File file) {
        String result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            result = readStream(fis, "UTF-8");

        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly((Closeable) fis);
        }
        return result;
    }

    /**
     * When openFileOrAsset returns null, readStream gets a null stream; the InputStreamReader
     * constructor throws on it, readStream catches that, and the result is "" rather than null.
     */
    public static String readTextFile(String filePath, String assestName) {
        String result = null;
        InputStream inputStream = null;
        try {
            inputStream = FileUtils.openFileOrAsset(filePath, assestName);
            result = FileUtils.readStream(inputStream, "UTF-8");

        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly((Closeable) inputStream);
        }
        return result;
    }

    /**
     * Safe to call with null; close failures are logged under the "CoreDev" tag and not rethrown.
     */
    public static void closeCursor(Cursor cursor) {
        try {
            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.warn("CoreDev", null, e);
        }
    }

    public static void releaseDatabase(SQLiteDatabase db) {
        try {
            // Releases a reference only on API 11 or later and only for a database that is still
            // open; otherwise the call does nothing.
            if (Build.VERSION.SDK_INT >= 11 && db != null && db.isOpen()) {
                db.releaseReference();
            }
        } catch (Exception e) {
            LogUtils.warn("CoreDev", null, e);
        }
    }

    /**
     * The path is resolved through StorageUtils.getExternalFile, not this class's getExternalFile.
     * A missing or zero-length file makes it read the asset instead. Returns null when both
     * sources fail, and the caller owns and must close the returned stream.
     */
    public static InputStream openFileOrAsset(String filePath, String assestName) {
        File file = StorageUtils.getExternalFile(filePath);
        InputStream inputStream = null;
        try {
            if (file != null && file.length() > 0) {
                inputStream = new FileInputStream(file);

            } else {
                inputStream = AppConfig.getApplication().getAssets().open(assestName);
            }

        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        return inputStream;
    }

    /**
     * Null or empty content yields Collections.emptyList(), which is immutable, whereas non-empty
     * content yields a new ArrayList.
     */
    public static List<String> readLines(String filePath, String assetName) {
        List<String> list;
        String content = readTextFile(filePath, assetName);
        if (!StringUtils.isEmpty(content)) {
            list = splitLines(content);
        } else {
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * BufferedReader.readLine splits on \n, \r or \r\n and drops the terminators, so "a\r\nb\n"
     * gives ["a", "b"].
     */
    public static List<String> splitLines(String content) {
        List<String> lines = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new StringReader(content));
            String line;
            while ((line = br.readLine()) != null) {
                lines.add(line);
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly(br);
        }
        return lines;
    }

    public static String readAssetText(String assetName) {
        String result = null;
        InputStream inputStream = null;
        try {
            // Reads only from the APK assets. Null is returned when the asset cannot be opened; a
            // read failure later leaves the partial text from readStream.
            inputStream = AppConfig.getApplication().getAssets().open(assetName);
            result = readStream(inputStream, "UTF-8");

        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        } finally {
            IoUtils.closeQuietly((Closeable) inputStream);
        }
        return result;
    }

    public static String readStream(InputStream inputStream) {
        return readStream(inputStream, "UTF-8");
    }

    /**
     * Reads in 1024-char chunks until end of stream. The caller's stream is never closed here. On
     * any exception, including an unknown charset, the text gathered so far is returned, so the
     * result is never null.
     */
    public static String readStream(InputStream inputStream, String charset) {
        StringBuilder builder = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, charset));
            char[] tmp = new char[1024];
            int l;
            while ((l = br.read(tmp)) != -1) {
                builder.append(tmp, 0, l);
            }

        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        return builder.toString();
    }


    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Mutable holder with public fields; the no-argument constructor leaves both sides null.
     */
    public static class Pair<LEFT, RIGHT> {
        public LEFT left;
        public RIGHT right;

        public Pair() {
        }

        public Pair(LEFT left, RIGHT right) {
            this.left = left;
            this.right = right;
        }
    }

    /**
     * The destination is truncated or created. Exceptions propagate, but both streams are closed
     * in finally regardless.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            copyStream(in, out);
        } finally {
            IoUtils.closeQuietly((Closeable) in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Copies in 8 KB blocks until end of input. Neither stream is flushed or closed; that is left
     * to the caller.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[8192];
        int l;
        while ((l = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, l);
        }
    }

    /**
     * Extracts every entry under targetDir. Each entry's canonical destination must equal the
     * canonical target or start with it plus a separator; otherwise the whole extraction stops
     * with an IOException. For example, an entry named "../x.txt" resolves outside the target and
     * is rejected. Files already written by earlier entries stay in place.
     */
    public static void unzip(File zipFile, File targetDir) throws IOException {
        ZipFile zip = new ZipFile(zipFile);
        try {
            String targetPath = targetDir.getCanonicalPath();
            // The trailing separator stops a sibling such as "/data/out2" from passing the prefix
            // test for "/data/out".
            String targetPrefix = targetPath.endsWith(File.separator) ? targetPath : targetPath + File.separator;
            for (Enumeration e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry zipEntry = (ZipEntry) e.nextElement();
                File destination = new File(targetDir, zipEntry.getName());
                String destinationPath = destination.getCanonicalPath();
                if (!destinationPath.equals(targetPath) && !destinationPath.startsWith(targetPrefix)) {
                    throw new IOException("Zip entry is outside of the target dir: " + zipEntry.getName());
                }
                // Parents are created before each entry, since a file entry can come before, or
                // without, its directory entry.
                destination.getParentFile().mkdirs();
                if (zipEntry.isDirectory()) {
                    destination.mkdirs();
                } else {
                    FileOutputStream out = null;
                    InputStream in = null;
                    try {
                        out = new FileOutputStream(destination);
                        in = zip.getInputStream(zipEntry);
                        copyStream(in, out);
                    } finally {
                        IoUtils.closeQuietly(out);
                        IoUtils.closeQuietly((Closeable) in);
                    }
                }
            }
        } finally {
            zip.close();
        }
    }

    /**
     * Children are deleted before their directory, because File.delete fails on a non-empty
     * directory. A file that cannot be deleted is scheduled with deleteOnExit instead, and a
     * directory that still fails to delete is left as it is without notice.
     */
    public static void deleteRecursively(File file) {
        try {
            if (file.isFile()) {
                if (!file.delete()) {
                    file.deleteOnExit();
                }
            } else {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteRecursively(child);
                    }
                }
                file.delete();
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
    }

    /**
     * Builds a data URI such as "data:image/png;base64,...". Returns null for a missing path, a
     * non-file path or an unknown MIME type. base64Flag goes straight to android.util.Base64, for
     * example Base64.NO_WRAP to avoid line breaks.
     */
    public static String encodeFileToBase64(String filePath, int base64Flag) {
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            String mimeType = FileUtils.getMimeType(filePath);
            if (!StringUtils.isEmpty(mimeType)) {
                return "data:" + mimeType + ";base64," +
                        Base64.encodeToString(FileUtils.readFileBytes(file), base64Flag);
            }
        }
        return null;
    }


    /**
     * Extension fallback for getMimeType. Keys are lower-case extensions without the dot.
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
        // Returns false for null, missing files and directories, so it never removes a directory.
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
     * Null and "file" schemes return the URI path directly. A "content" URI is queried for the
     * MediaStore DATA column and the first row is used. Any other scheme, an empty result or a
     * missing column gives null.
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
     * Returns available() on a freshly opened stream, as an int. It is 0 for an empty or null
     * path, a missing file, a directory or any failure to open.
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
     * First asks MediaMetadataRetriever for the MIME type. If that yields nothing, the extension
     * is looked up in mimeTypes: "photo.JPG" gives "JPG", lower-cased to "jpg", which maps to
     * "image/jpeg". A name without an extension looks up "" and gets null.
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
                    // The retriever is released whether or not extraction succeeded; release
                    // errors are ignored.
                    retr.release();
                } catch (Exception ignored) {
                }
            }
            if (mimeType == null) {
                String ext = getExtension(fileName);
                if (StringUtils.isNotEmpty(ext)) {
                    ext = ext.toLowerCase(Locale.ENGLISH);
                }
                return mimeTypes.get(ext);
            }
        }
        return mimeType;
    }

    /**
     * Reads the whole file into memory in 1 KB chunks. Returns null for a null file or on any
     * IOException, including a missing file.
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
