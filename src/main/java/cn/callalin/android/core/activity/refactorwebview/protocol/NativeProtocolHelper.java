/*
 * Provides static image helpers for the web bridge: saving a network or data-URL image into a
 * fixed folder on external storage, and turning local image files into Base64 strings under a size
 * limit. saveImage downloads network URLs through DownloadTaskManager and adds the finished file
 * to the media store, while data URLs are decoded and written directly. encodeImages reads each
 * path, sending small files as they are and scaling and compressing large ones through
 * decodeScaledBitmap, calculateSampleSize and ImageUtils before wrapping them as data URLs.
 * Results go back through the small callback interfaces declared at the bottom rather than through
 * return values.
 */
package cn.callalin.android.core.activity.refactorwebview.protocol;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.URLUtil;

import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.download.DownloadCallback;
import cn.callalin.android.core.download.DownloadTaskManager;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.ImageUtils;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class NativeProtocolHelper {

    /**
     * Static, so it is shared by every caller in the process; clearCallback resets it to null.
     */
    private static NativeCallback callback;

    /**
     * Reports through booleanCallback: an empty URL gives false at once, and an imageUrl that is
     * neither a network URL nor starts with "data:" gets no callback at all.
     */
    public static void saveImage(final String imageUrl, final BooleanCallback booleanCallback) {
        if (StringUtils.isEmpty(imageUrl)) {
            if (booleanCallback != null) {
                booleanCallback.onSaved(false);
            }
            return;
        }

        if (StringUtils.isEmpty(imageUrl)) {
            if (booleanCallback != null) {
                booleanCallback.onSaved(false);
            }
        } else if (URLUtil.isNetworkUrl(imageUrl)) {
            int dotIndex = imageUrl.lastIndexOf(".");
            String extension = dotIndex > 0 && imageUrl.substring(dotIndex).matches("\\.\\w+") ?
                    imageUrl.substring(dotIndex)
                    : "";
            File imageFile = createImageFile(extension);
            DownloadTaskManager.getInstance().startDownload(imageUrl, imageFile, new DownloadCallback() {

                @Override
                public void onProgress(int progress) {
                }

                @Override
                public void onLength(int length) {
                }

                @Override
                public void onComplete(File file) {
                    // The caller hears success before the gallery insert runs, so a failed insert
                    // still reports true.
                    if (booleanCallback != null) {
                        booleanCallback.onSaved(true);
                    }
                    insertImageToGallery(file);
                }

                @Override
                public void onError() {
                    if (booleanCallback != null) {
                        booleanCallback.onSaved(false);
                    }
                }
            });
        } else if (imageUrl.startsWith("data:")) {
            // The data URL is decoded and written only when a callback is present, because
            // saveBase64Image runs inside the callback's argument.
            if (booleanCallback != null) {
                booleanCallback.onSaved(saveBase64Image(imageUrl));
            }
        }
    }

    /**
     * maxSize is in kilobytes. An empty list or missing WebView yields null through the callback;
     * otherwise the callback gets a list, possibly empty, that omits every image that failed or
     * encoded to nothing, so it can be shorter than the input.
     */
    public static void encodeImages(List<String> localImages, CallalinWebView wrapper, int maxSize, int format,
            ImageListCallback imageListCallback) {
        if (ListUtils.isEmpty(localImages) || wrapper == null) {
            if (imageListCallback != null) {
                imageListCallback.onImagesEncoded(null);
            }
            return;
        }

        int maxLength = maxSize * 1024;
        String encodedImage;
        List<String> imageList = new ArrayList<>();
        for (String image : localImages) {
            try {
                // The WebView context is cast to Activity to read the screen size; if the cast or
                // the encoding throws, only that image is skipped.
                encodedImage = encodeImage(image, maxLength, (Activity) wrapper.getContext());
                if (StringUtils.isNotEmpty(encodedImage)) {
                    // format 1 wraps each entry as a JSON object carrying the data and the
                    // original path; any other value adds the bare encoded string.
                    if (format == 1) {
                        JSONObject objImage = new JSONObject();
                        objImage.put("data", encodedImage);
                        objImage.put("url", image);
                        imageList.add(objImage.toJSONString());
                    } else {
                        imageList.add(encodedImage);
                    }
                }
            } catch (Exception e) {
                LogUtils.debug("NativeProtocolHelper", "读取图片失败：" + e.getMessage());
            }
        }

        if (imageListCallback != null) {
            try {
                imageListCallback.onImagesEncoded(imageList);
            } catch (Exception e) {
                LogUtils.debug("NativeProtocolHelper", "回调失败： " + e.getMessage());
            }
        }
    }

    /**
     * Files below the limit are Base64-encoded raw; files at or above it are decoded at reduced
     * size and re-encoded. With maxLength 204800, a 150000-byte file goes raw and a 300000-byte
     * file takes the bitmap path; a zero-length file with a positive limit matches neither branch
     * and yields null.
     */
    private static String encodeImage(String image, int maxLength, Activity activity) {
        String encodedImage = null;
        int length = FileUtils.getFileLength(image);
        if (length < maxLength && length > 0) {
            encodedImage = FileUtils.encodeFileToBase64(image, Base64.NO_WRAP);
            if (StringUtils.isNotEmpty(encodedImage)) {
                return encodedImage;
            }
        } else if (length >= maxLength) {
            Bitmap bitmap = decodeScaledBitmap(image, activity);
            if (bitmap != null) {
                // When maxLength is 0 or less the bitmap is encoded at quality 100 instead of
                // being compressed toward a byte size.
                if (maxLength > 0) {
                    byte[] bytes = ImageUtils.compressBitmap(bitmap, maxLength);
                    encodedImage = toBase64DataUrl(bytes, image);
                } else {
                    encodedImage = bitmapToBase64(bitmap, image);
                }
                // Recycled as soon as its bytes are encoded, releasing pixel memory before the
                // next image in the list is decoded.
                bitmap.recycle();
                if (StringUtils.isNotEmpty(encodedImage)) {
                    return encodedImage;
                }
            }
        }
        return null;
    }

    /**
     * The MIME type in the prefix follows the file extension, not the bytes: a ".png" path gives
     * data:image/png, anything else data:image/jpeg.
     */
    private static String toBase64DataUrl(byte[] byteArray, String image) {
        String base64Image = null;
        try {
            Bitmap.CompressFormat compressFormat = getCompressFormat(image);

            String encodedStr = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            if (compressFormat.equals(Bitmap.CompressFormat.PNG)) {
                base64Image = "data:image/png;base64," + encodedStr;
            } else {
                base64Image = "data:image/jpeg;base64," + encodedStr;
            }
        } catch (Exception e) {
            LogUtils.debug("NativeProtocolHelper", "照片转base64错: " + e.getMessage());
        }
        return base64Image;
    }

    private static String bitmapToBase64(Bitmap bitmap, String image) {
        String base64Image = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            // Quality 100 keeps JPEG output at full quality; PNG is lossless and ignores the
            // quality value.
            bitmap.compress(getCompressFormat(image), 100, baos);

            byte[] byteArray = baos.toByteArray();
            baos.flush();
            baos.close();

            Bitmap.CompressFormat compressFormat = getCompressFormat(image);

            String encodedStr = Base64.encodeToString(byteArray, Base64.NO_WRAP);
            if (compressFormat.equals(Bitmap.CompressFormat.PNG)) {
                base64Image = "data:image/png;base64," + encodedStr;
            } else {
                base64Image = "data:image/jpeg;base64," + encodedStr;
            }
        } catch (Exception e) {
            LogUtils.debug("NativeProtocolHelper", "照片转base64错: " + e.getMessage());
        } finally {
            IoUtils.closeQuietly(baos);
        }
        return base64Image;
    }

    /**
     * Lowercasing with Locale.ENGLISH makes "PNG" and "png" match under any device locale; every
     * other extension maps to JPEG.
     */
    private static Bitmap.CompressFormat getCompressFormat(String image) {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
        String extension = FileUtils.getExtension(image).toLowerCase(Locale.ENGLISH);
        if ("png".equals(extension)) {
            compressFormat = Bitmap.CompressFormat.PNG;
        }
        return compressFormat;
    }

    private static boolean saveBase64Image(String base64) {
        boolean saved = false;
        // The header must match data:image/<word>;base64, and the extension is the text between
        // the first slash and the first semicolon, e.g. "data:image/png;base64,..." gives "png".
        if (base64.matches("^data:image/\\w+;base64.*")) {
            String ext = base64.substring(base64.indexOf("/") + 1, base64.indexOf(";"));
            File imageFile = createImageFile(ext);
            if (imageFile != null) {
                FileOutputStream stream = null;
                try {
                    // Any decode or write failure is logged and leaves saved false; the finally
                    // block closes the stream again quietly.
                    byte[] imgBytes = Base64.decode(
                            base64.substring(base64.indexOf(",")),
                            Base64.NO_WRAP);
                    stream = new FileOutputStream(imageFile);
                    stream.write(imgBytes);
                    stream.close();
                    saved = true;
                } catch (Exception e) {
                    LogUtils.debug("NativeProtocolHelper", "保存base64失败: " + e.getMessage());
                } finally {
                    IoUtils.closeQuietly(stream);
                }
            }
        }
        return saved;
    }

    /**
     * Null-safe check with the same pattern the savers use; useful before saveBase64ToFile, whose
     * matches call throws on a null argument.
     */
    public static boolean isBase64ImageUrl(String url) {
        return StringUtils.isNotEmpty(url) && url.matches("^data:image/\\w+;base64.*");
    }

    /**
     * Same decoding as saveBase64Image, but returns the written file, or null when the header does
     * not match, the folder cannot be created or writing fails.
     */
    public static File saveBase64ToFile(String base64Url) {
        File imageFile = null;
        if (base64Url.matches("^data:image/\\w+;base64.*")) {
            String ext = base64Url.substring(base64Url.indexOf("/") + 1, base64Url.indexOf(";"));
            File targetFile = createImageFile(ext);
            if (targetFile != null) {
                FileOutputStream stream = null;
                try {
                    byte[] imgBytes = Base64.decode(
                            base64Url.substring(base64Url.indexOf(",")),
                            Base64.NO_WRAP);
                    stream = new FileOutputStream(targetFile);
                    stream.write(imgBytes);
                    stream.close();
                    imageFile = targetFile;
                } catch (Exception e) {
                    LogUtils.debug("NativeProtocolHelper", "保存base64失败: " + e.getMessage());
                } finally {
                    IoUtils.closeQuietly(stream);
                }
            }
        }
        return imageFile;
    }

    /**
     * The target side is the larger of the real screen height and width, or 1024 when that is not
     * positive or reading the window manager throws. A first bounds-only pass reads the image size
     * without allocating pixels.
     */
    private static Bitmap decodeScaledBitmap(String image, Activity activity) {
        int sideSize;
        try {
            sideSize = DeviceUtils.getRealHeight(activity.getWindowManager());
            int width = DeviceUtils.getRealWidth(activity.getWindowManager());
            if (sideSize <= width) {
                sideSize = width;
            }
            if (sideSize <= 0) {
                sideSize = 1024;
            }
        } catch (Exception e) {
            LogUtils.debug("NativeProtocolHelper", "屏幕尺寸错误");
            sideSize = 1024;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeFile(image, options);
        Bitmap bitmap = null;
        // outWidth and outHeight are -1 when the bounds pass could not decode the file, and null
        // is returned. Example: a 2340-pixel target and a 6000x4000 image give scale about 2.56
        // and sample size 2; a 4000x3000 image gives 1.71 and sample size 1.
        if (options.outWidth != -1 && options.outHeight != -1) {
            double scale;
            int scaleToUse = options.outHeight > options.outWidth ? options.outHeight : options.outWidth;
            if (scaleToUse > sideSize) {
                scale = (double) scaleToUse / (double) sideSize;
            } else {
                scale = 1.0;
            }

            BitmapFactory.Options optionsToDecode = new BitmapFactory.Options();
            optionsToDecode.inSampleSize = calculateSampleSize(scale);
            optionsToDecode.inDither = false;
            optionsToDecode.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The whole file is read into memory and decoded from bytes rather than from the path.
            byte[] bytes = FileUtils.readFileBytes(new File(image));
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, optionsToDecode);
        }
        return bitmap;
    }

    /**
     * Rounds the scale down to a power of two, as inSampleSize expects: 3.5 floors to 3 and gives
     * 2, 5.0 gives 4; a result of 0 is raised to 1, meaning no subsampling.
     */
    private static int calculateSampleSize(double scale) {
        int sampleSize = Integer.highestOneBit((int) Math.floor(scale));
        if (sampleSize == 0) {
            sampleSize = 1;
        }

        return sampleSize;
    }

    /**
     * Files go into a fixed subfolder of external storage created with mkdir, so its parent must
     * already exist; null is returned if the folder cannot be made. Names are the current time in
     * milliseconds plus the extension, with a dot prefixed when missing.
     */
    private static File createImageFile(String extName) {
        File dir = new File(FileUtils.getExternalStoragePath(), "mucangweizhang");
        File imageFile = null;
        if (dir.exists() || dir.mkdir()) {
            if (!extName.startsWith(".")) {
                extName = "." + extName;
            }
            imageFile = new File(dir, System.currentTimeMillis() + extName);
        }
        return imageFile;
    }

    /**
     * The image is copied into the media store and then a scan broadcast is sent for the original
     * file; a FileNotFoundException from the insert is logged and the broadcast still goes out.
     */
    private static void insertImageToGallery(File imageFile) {
        try {
            MediaStore.Images.Media.insertImage(AppConfig.getApplication().getContentResolver(),
                    imageFile.getAbsolutePath(), imageFile.getName(), null);
        } catch (FileNotFoundException e) {
            LogUtils.debug("Exception", e);
        }

        AppConfig.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(imageFile)));
    }

    public static void clearCallback() {
        callback = null;
    }

    public interface NativeCallback {
    }

    public interface RegisterCallback {
        void onRegister(StringBooleanCallback stringBooleanCallback);
    }

    public interface StringBooleanCallback {
        void onEvent(String action, boolean success);
    }

    public interface ImageListCallback {
        void onImagesEncoded(List<String> list);
    }

    public interface ListCallback {
        void onListResult(List<String> list);
    }

    public interface BooleanCallback {
        void onSaved(boolean success);
    }

    public interface ListHandler {
        void onListHandled(ListCallback callback, int max);
    }

}
