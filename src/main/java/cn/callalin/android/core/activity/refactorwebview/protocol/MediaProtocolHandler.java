/*
 * Handles media requests from a web page, chosen by the URI path in handle. Saving and album
 * selection report back later through the web view's protocol handler, queued under the session
 * referrer, while image upload runs on the calling thread and returns the uploaded URL directly as
 * handle's result. Album selection works only when the web view's context implements
 * NativeProtocolHelper.ListHandler: that context receives a callback, and the images it delivers
 * are encoded on a background task before reaching the page as a JSON array. /uploadAlbum only
 * stores the user token for AlbumUploadManager and sends nothing back.
 */
package cn.callalin.android.core.activity.refactorwebview.protocol;

import android.content.Context;
import android.net.Uri;

import cn.callalin.android.album.library.upload.AlbumUploadManager;
import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.upload.ImageUploader;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;

/**
 * 媒体协议处理器：/album、/saveImage、/uploadImage、/uploadAlbum。
 */
public class MediaProtocolHandler extends BaseProtocolHandler {

    public MediaProtocolHandler(Uri uri) {
        super(uri);
    }

    @Override
    public String handle(final WebViewSession session) {
        switch (uri.getPath()) {
            case "/album":
                openAlbum(session);
                break;
            case "/saveImage":
                // The data parameter goes to the helper unchanged; the saved flag becomes the data
                // of the result.
                NativeProtocolHelper.saveImage(uri.getQueryParameter("data"), new NativeProtocolHelper.BooleanCallback() {
                    @Override
                    public void onSaved(boolean saved) {
                        sendSaveResult(session, saved);
                    }
                });
                break;
            case "/uploadImage":
                // Only upload returns a value from handle; every other path returns null.
                return uploadImage();
            case "/uploadAlbum":
                String token = uri.getQueryParameter("userToken");
                AlbumUploadManager.setUserToken(token);
                break;
            default:
                break;
        }
        return null;
    }

    // --- Private implementations ---

    private String uploadImage() {
        String base64 = uri.getQueryParameter("data");
        if (StringUtils.isEmpty(base64)) {
            return null;
        }
        // Double quotes are stripped from the base64 text before it is written to a file; an empty
        // value or a failed write returns null.
        File file = NativeProtocolHelper.saveBase64ToFile(base64.replace("\"", ""));
        if (file == null) {
            return null;
        }
        ImageUploader uploader = new ImageUploader("", "");
        try {
            ImageUploadResult result = uploader.upload(file);
            if (result == null) {
                return null;
            }
            return result.getUrl();
        } catch (Exception e) {
            LogUtils.error("", e);
        } finally {
            // The file is deleted whether the upload succeeds, returns no result or throws.
            file.delete();
        }
        return null;
    }

    private void openAlbum(final WebViewSession session) {
        Context context = session.getWebView().getContext();
        // Other contexts are ignored and the page gets no callback.
        if (context instanceof NativeProtocolHelper.ListHandler) {
            NativeProtocolHelper.ListCallback callback = new NativeProtocolHelper.ListCallback() {
                @Override
                public void onListResult(final List<String> source) {
                    AppConfig.runTask(new Runnable() {
                        @Override
                        public void run() {
                            // size falls back to 10000 through parseIntOrDefault; quality is fixed
                            // at 0.
                            int maxSize = MiscUtils.parseIntOrDefault(uri.getQueryParameter("size"), 10000);
                            int quality = 0;
                            NativeProtocolHelper.encodeImages(source, session.getWebView(), maxSize, quality, new NativeProtocolHelper.ImageListCallback() {
                                @Override
                                public void onImagesEncoded(List<String> result) {
                                    sendAlbumResult(result, session);
                                }
                            });
                        }
                    });
                }
            };
            NativeProtocolHelper.ListHandler handler = (NativeProtocolHelper.ListHandler) context;
            // The number parameter is handed to the list handler along with the callback.
            int entryPoint = getNumberParam(uri);
            handler.onListHandled(callback, entryPoint);
        }
    }

    private int getNumberParam(Uri uri) {
        // Defaults to 1 when number is missing or not an integer, since Integer.valueOf throws
        // NumberFormatException for both null and text like "two".
        int number = 1;
        try {
            number = Integer.valueOf(uri.getQueryParameter("number"));
        } catch (Exception e) {
            LogUtils.debug("zhangsan", "");
        }
        return number;
    }

    private void sendSaveResult(WebViewSession session, boolean result) {
        try {
            JSONObject jsonObject = new JSONObject();
            // success is always true and the save outcome sits in data, so the page must read data
            // to learn whether the image was saved.
            fillResult(jsonObject, result, true, 0, "");
            session.getWebView().getProtocolHandler().addCallbackData(session.getReferrer(),
                    jsonObject.toString());
        } catch (Exception e) {
            LogUtils.error("", e);
        }
    }

    private void sendAlbumResult(List<String> images, WebViewSession session) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray array = new JSONArray();
            // A null or empty list yields an empty array inside a success result.
            if (ListUtils.isNotEmpty(images)) {
                for (String image : images) {
                    array.add(image);
                }
            }
            fillResult(jsonObject, array, true, 0, "");
            session.getWebView().getProtocolHandler().addCallbackData(session.getReferrer(),
                    jsonObject.toString());
        } catch (Exception e) {
            LogUtils.error("", e);
        }
    }
}
