/*
 * Handles image requests from a web page: it picks pictures from the album and returns them as
 * base64 data, and it saves an image given either as an http(s) link to download or as an inline
 * data: string. Album picks flow from pickFromAlbum to an activity that implements AlbumOpener,
 * then through AlbumCallback into processImages. processImages passes each path through
 * resolveImage, decodeScaledBitmap and one of the two encoders, and ends in sendImageList. Save
 * requests flow from handleDataRequest to either DownloadTaskManager or saveBase64ToFile, both of
 * which write into a file from createCacheFile, and end in sendResult. Every reply is a JSON
 * object built by putResult and passed to request.webView.handleCallback under request.host.
 */
package cn.callalin.android.core.protocol;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.download.DownloadCallback;
import cn.callalin.android.core.download.DownloadTaskManager;
import cn.callalin.android.core.protocol.request.ProtocolRequest;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.ImageUtils;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片相关的协议处理器
 *   相册: album
 *   下载(处理net)及保存base64: data:
 */
public class ImageProtocolHandler {

    /**
     * Does nothing unless the activity implements AlbumOpener. The activity opens the album itself
     * with the requested count and later reports the chosen paths. Those paths are handed to
     * AppConfig.runTask, so the decoding and encoding in processImages run as that task.
     */
    public static void pickFromAlbum(Activity activity, final ProtocolRequest request) {
        if (activity != null && activity instanceof AlbumOpener) {
            AlbumCallback callback = new AlbumCallback() {
                @Override
                public void onSelected(final List<String> list) {
                    AppConfig.runTask(new Runnable() {
                        @Override
                        public void run() {
                            processImages(list, request, activity);
                        }
                    });
                }
            };
            int number = getNumberParam(request);
            ((AlbumOpener) activity).openAlbum(callback, number);
        }
    }

    /**
     * Reads the "number" query parameter as the picture count, so "3" gives 3. A missing or
     * non-numeric value makes Integer.valueOf throw, and the count falls back to 1.
     */
    private static int getNumberParam(ProtocolRequest request) {
        int number;
        try {
            number = Integer.valueOf(request.uri.getQueryParameter("number"));
        } catch (Exception e) {
            LogUtils.debug("lihua", "data参数number空");
            number = 1;
        }
        return number;
    }

    /**
     * A null request gets no reply, and empty data gets a failure reply. A download replies once,
     * either on completion or on error, while data: strings are saved and answered at once. Any
     * other value, such as an ftp: link, gets no reply.
     */
    public static void handleDataRequest(final ProtocolRequest request) {
        if (request != null) {
            String data = null;
            try {
                data = request.uri.getQueryParameter("data");
            } catch (Exception e) {
                LogUtils.debug("lihua", "data参数空: " + e.getMessage());
            }
            if (StringUtils.isEmpty(data)) {
                sendResult(request, false);
            } else if (data.startsWith("http://") || data.startsWith("https://")) { // 下载
                String ext = "";
                if (data.lastIndexOf(".") > 0 && data.substring(data.lastIndexOf(".")).matches("\\.\\w+")) {
                    ext = data.substring(data.lastIndexOf("."));
                }
                File file = createCacheFile(ext);
                DownloadTaskManager.getInstance().startDownload(data, file, new DownloadCallback() {
                    @Override
                    public void onLength(int length) { // 下载大小

                    }

                    @Override
                    public void onProgress(int progress) { // 下载进度

                    }

                    @Override
                    public void onComplete(File file) { // 下载完成
                        // The success reply goes out before the gallery insertion, so a failure
                        // there doesn't change what the page was told.
                        sendResult(request, true);
                        insertImageToGallery(file);
                    }

                    @Override
                    public void onError() { // 下载错误
                        sendResult(request, false);
                    }
                });
            } else if (data.startsWith("data:")) { // base64数据
                boolean result = saveBase64ToFile(data);
                sendResult(request, result);
            }
        }
    }

    /**
     * The outcome is stored in the data field, while success is always true and errorCode is 0.
     * Exceptions, including any thrown by handleCallback, are only logged.
     */
    private static void sendResult(ProtocolRequest request, boolean b) {
        String json = null;
        try {
            JSONObject json0 = new JSONObject();
            putResult(json0, b, true, 0, "");

            json = json0.toString();
            request.webView.handleCallback(request.host, json);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
        }
    }

    /**
     * Each string becomes one array element, in list order. An empty list still sends a reply,
     * with an empty array.
     */
    public static void sendImageList(List<String> list, ProtocolRequest request) {
        String json = null;
        try {
            JSONObject json0 = new JSONObject();

            JSONArray array = new JSONArray();
            for (String l : list) {
                array.put(l);
            }
            putResult(json0, array, true, 0, "");

            json = json0.toString();
            request.webView.handleCallback(request.host, json);
        } catch (Exception e) {
            LogUtils.error("默认替换", e);
        }
    }

    /**
     * Both reply builders use this, so every reply has the same four keys.
     */
    private static void putResult(JSONObject json, Object data, boolean b, int errorCode, String message) throws JSONException {
        json.put("data", data);
        json.put("errorCode", errorCode);
        json.put("success", b);
        json.put("message", message);
    }

    /**
     * A null request or an empty list sends no callback at all. The size query is in KB and is
     * turned into bytes, so "200" becomes 204800. A missing value leaves 0, which sends every
     * image down the decode path without compression.
     */
    private static void processImages(List<String> list, final ProtocolRequest request, Activity activity) {
        if (!ListUtils.isEmpty(list) && request != null) {
            int size = 0;
            try {
                size = Integer.valueOf(request.uri.getQueryParameter("size")) * 1024;// 传进来的是KB
            } catch (Exception e) {
                LogUtils.debug("lihua", "取需求图片尺寸出错 " + e.getMessage());
            }
            List<String> images = new ArrayList<String>();
            // An image that fails or resolves to an empty string is dropped; the others are sent.
            for (String pic : list) {
                try {
                    String result = resolveImage(pic, size, activity);
                    if (StringUtils.isNotEmpty(result)) {
                        images.add(result);
                    }
                } catch (Exception e) {
                    LogUtils.debug("lihua", "读取图片失败：" + e.getMessage());
                }
            }
            try {
                sendImageList(images, request);
            } catch (Exception e) {
                LogUtils.debug("lihua", "回调失败： " + e.getMessage());
            }
        }
    }

    /**
     * Returns a base64 string or null. With size 204800, a 150000-byte file is encoded unchanged,
     * while a 500000-byte file is decoded, scaled and compressed toward the budget. When size is
     * positive, a length of 0 or less gives null. The two branches exclude each other, so if the
     * unchanged encoding comes back empty, null is returned without trying the decode path.
     */
    private static String resolveImage(String path, int size, Activity activity) {
        int fileLength = FileUtils.getFileLength(path);
        // 小于目标尺寸(且有效) -> 直接使用原图
        if (fileLength < size && fileLength > 0) {
            String b = FileUtils.encodeFileToBase64(path, Base64.NO_WRAP);
            if (StringUtils.isNotEmpty(b)) {
                return b;
            }
        } else if (fileLength >= size) { // 不小于目标尺寸 -> 解码原图，需要时进行压缩
            Bitmap bitmap = decodeScaledBitmap(path, activity);
            if (bitmap != null) {
                String b;
                // A positive size asks ImageUtils to compress to that byte budget. Otherwise the
                // bitmap is encoded at quality 100 in the format given by the path's extension.
                if (size > 0) {
                    byte[] compressed = ImageUtils.compressBitmap(bitmap, size);
                    b = encodeBytes(compressed, path);
                } else {
                    b = bitmapToBase64(bitmap, path);
                }
                // The bitmap is recycled once b holds the encoded text, and the bitmap itself is
                // never returned.
                bitmap.recycle();
                if (StringUtils.isNotEmpty(b)) {
                    return b;
                }
            }
        }

        return null;
    }

    /**
     * The MIME type is read from the compressed bytes by a bounds-only decode, not from the path,
     * so the prefix matches whatever format ImageUtils produced. Bytes that BitmapFactory can't
     * recognise give null, which resolveImage treats as a failed image.
     */
    private static String encodeBytes(byte[] image, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        if (options.outMimeType == null) {
            return null;
        }
        return "data:" + options.outMimeType + ";base64," + Base64.encodeToString(image, Base64.NO_WRAP);
    }

    /**
     * The image is encoded at full quality, and the prefix is chosen from the same format, so a
     * .png path gives image/png and anything else gives image/jpeg. Any exception yields null, and
     * the closeQuietly call in finally covers exits before the explicit close.
     */
    private static String bitmapToBase64(Bitmap bitmap, String path) {
        String result = null;
        ByteArrayOutputStream stream = null;
        try {
            stream = new ByteArrayOutputStream();
            Bitmap.CompressFormat compressFormat = getCompressFormat(path);
            bitmap.compress(compressFormat, 100, stream);
            byte[] byteArray = stream.toByteArray();
            stream.flush();
            stream.close();
            String data = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            if (compressFormat.equals(Bitmap.CompressFormat.PNG)) {
                result = "data:image/png;base64," + data;
            } else {
                result = "data:image/jpeg;base64," + data;
            }
        } catch (Exception e) {
            LogUtils.debug("lihua", "照片转base64错: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(stream);
        }
        return result;
    }

    private static Bitmap.CompressFormat getCompressFormat(String path) {
        String ext = FileUtils.getExtension(path);
        // Only "png", in any letter case, selects PNG. Every other extension, such as "gif" or
        // "webp", is re-encoded as JPEG. Locale.ENGLISH keeps the lower-casing independent of the
        // device locale.
        if ("png".equals(ext.toLowerCase(Locale.ENGLISH))) {
            return Bitmap.CompressFormat.PNG;
        } else {
            return Bitmap.CompressFormat.JPEG;
        }
    }

    public static Intent createPickIntent(Activity activity, int number) {
        if (picker == null) {
            picker = new IntentPicker() {
                @Override
                public Intent pickImage(Activity activity, int number) {
                    Intent i = new Intent(Intent.ACTION_PICK);
                    i.setType("image/*");
                    return i;
                }
            };
        }
        return picker.pickImage(activity, number);
    }

    // ----------------------------- 辅助方法区 ---------------------------------

    private static boolean saveBase64ToFile(String data) {
        FileOutputStream out = null;
        try {
            // Only strings of the form data:image/<word>;base64 are saved, and all others return
            // false. The subtype between the slash and the semicolon becomes the extension, so
            // "data:image/png;base64,..." gives "png", which createCacheFile turns into ".png".
            if (data.matches("^data:image/\\w+;base64.*")) {
                File file = createCacheFile(data.substring(data.indexOf("/") + 1, data.indexOf(";")));
                if (file != null) {
                    try {
                        // Decoding starts at the comma, because everything before it is the
                        // header.
                        String body = data.substring(data.indexOf(","));
                        byte[] bytes = Base64.decode(body, Base64.NO_WRAP);
                        out = new FileOutputStream(file);
                        out.write(bytes);
                        out.close();
                        return true;
                    } catch (Exception e) {
                        LogUtils.debug("lihua", "保存base64失败: " + e.getMessage());
                    }
                }
            }
        } finally {
            IoUtils.closeQuietly(out);
        }
        return false;
    }

    /**
     * Bounds the image by the screen's long side, so a 1080x1920 screen gives 1920. A zero value
     * or a failed lookup gives 1024.
     */
    private static Bitmap decodeScaledBitmap(String filePath, Activity activity) {
        int width_hd;// 若是得不到尺寸，默认限制在1024
        int height_hd;
        try {
            height_hd = DeviceUtils.getRealHeight(activity.getWindowManager());
            width_hd = DeviceUtils.getRealWidth(activity.getWindowManager());
            width_hd = height_hd > width_hd ? height_hd : width_hd;
            if (width_hd <= 0) {
                width_hd = 1024;
            }
        } catch (Exception e) {
            LogUtils.debug("lihua", "屏幕尺寸错误");
            width_hd = 1024;
        }

        /*
         * 先测图片属性，若是过大，则生成缩略图
         */
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = false;// 优化
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // 获取这个图片的宽和高
        BitmapFactory.decodeFile(filePath, options);
        Bitmap bitmap = null;
        // A bounds decode leaves outWidth and outHeight at -1 when the file can't be decoded, and
        // then null is returned.
        if (options.outWidth != -1 && options.outHeight != -1) {
            int longer;
            if (options.outHeight > options.outWidth) {
                longer = options.outHeight;
            } else {
                longer = options.outWidth;
            }
            // 根据手机屏幕的长边来进行压缩
            double rateSize = 1;
            if (longer > width_hd) {
                // Both values are ints, so the quotient is truncated before it is stored in the
                // double: 4000/1920 gives 2, and 7000/1080 gives 6.
                rateSize = longer / width_hd;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = calcInSampleSize(rateSize);
            options.inDither = false;// 优化
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            // The whole file is read into memory and decoded from those bytes with the chosen
            // sample size.
            byte[] reader = FileUtils.readFileBytes(new File(filePath));
            bitmap = BitmapFactory.decodeByteArray(reader, 0, reader.length, options);
        }

        return bitmap;
    }

    /**
     * Floors n and keeps only its highest power of two, so 6.0 becomes 6 and then 4, and 2.0 stays
     * 2. Any n below 1 gives 0, which is mapped to 1, meaning full size.
     */
    private static int calcInSampleSize(double n) {
        int result = (int) Math.floor(n); // 求不大于n的最大的2的幂
        result = Integer.highestOneBit(result);
        return result == 0 ? 1 : result;
    }

    /**
     * Returns null when the directory neither exists nor can be created. Files are named by the
     * current milliseconds, so two calls in the same millisecond with the same ext produce the
     * same file.
     */
    private static File createCacheFile(String ext) {
        File cacheDir = new File(FileUtils.getExternalStoragePath(), "exampleapp");
        File file = null;
        if (cacheDir.exists() || cacheDir.mkdir()) {
            // An extension containing a separator is discarded, so the file name can't point
            // outside the cache directory.
            if (ext.indexOf('/') >= 0 || ext.indexOf('\\') >= 0 || ext.indexOf(File.separatorChar) >= 0) {
                ext = "";
            }
            if (!ext.startsWith(".")) {
                ext = "." + ext;
            }
            file = new File(cacheDir, System.currentTimeMillis() + ext);
        }

        return file;
    }

    /**
     * Copies the file into MediaStore, then asks for a media scan of the original file. The scan
     * broadcast is sent even when the insertion failed with FileNotFoundException, and file must
     * not be null.
     */
    private static void insertImageToGallery(File file) {
        try {
            ContentResolver contentResolver = AppConfig.getApplication().getContentResolver();
            MediaStore.Images.Media.insertImage(contentResolver,
                    file.getAbsolutePath(), file.getName(), null);
        } catch (FileNotFoundException e) {
            LogUtils.error("Exception", e);
        }
        AppConfig.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.parse("file://" + file.getAbsolutePath())));
    }


    // ----------------------------- 接口区 ---------------------------------

    private static IntentPicker picker;

    public static interface IntentPicker {
        public Intent pickImage(Activity activity, int number);
    }

    /**
     * onSelected receives file paths, since resolveImage reads each entry as a file path.
     */
    public static interface AlbumCallback {
        public void onSelected(List<String> list);
    }

    /**
     * pickFromAlbum checks the activity for this interface with instanceof.
     */
    public static interface AlbumOpener {
        public void openAlbum(AlbumCallback callback, int number);
    }

}
