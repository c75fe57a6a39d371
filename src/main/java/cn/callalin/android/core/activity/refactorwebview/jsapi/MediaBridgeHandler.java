/*
 * Registers media functions for the page: open the album, save an image, upload an image, select a
 * video and set the album upload token. Album and video selection work only when the web view's
 * context implements the matching NativeProtocolHelper interface. Their results arrive later
 * through callbacks and are pushed to the page with addCallbackData, keyed by the session
 * referrer. Image upload returns its result JSON directly, while the other functions return null
 * at once.
 */
package cn.callalin.android.core.activity.refactorwebview.jsapi;

import android.content.Context;

import cn.callalin.android.album.library.upload.AlbumUploadManager;
import cn.callalin.android.core.activity.refactorwebview.protocol.NativeProtocolHelper;
import cn.callalin.android.core.activity.refactorwebview.webview.JsBridge;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.api.ImageUploadResult;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.upload.ImageUploader;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.List;
import java.util.Map;

public class MediaBridgeHandler extends RegisteringBridgeHandler {
    public MediaBridgeHandler(CallalinWebView webView, JsBridge bridge) {
        super(webView, bridge);
    }

    @Override
    protected void registerHandlers() {
        // 打开相册
        bridge.registerFunction("/native/album", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                openAlbum(data);
                return null;
            }
        });

        // 保存图片
        bridge.registerFunction("/native/saveImage", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                // The data value is the image address; the save outcome is sent to the page later
                // through sendSaveResult, not returned here.
                String url = data.get("data");
                NativeProtocolHelper.saveImage(url, new NativeProtocolHelper.BooleanCallback() {
                    @Override
                    public void onSaved(boolean result) {
                        sendSaveResult(result);
                    }
                });
                return null;
            }

        });

        // 上传图片
        bridge.registerFunction("/native/uploadImage", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                return uploadImage(data);
            }
        });

        // 选择视频
        bridge.registerFunction("/native/selectVideo", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                selectVideo();
                return null;
            }

        });

        // 上传相册，传入用户token
        bridge.registerFunction("/uploadAlbum", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                String userToken = data.get("userToken");
                // Only stores the token in AlbumUploadManager; this call uploads nothing.
                AlbumUploadManager.setUserToken(userToken);
                return null;
            }
        });
    }

    /**
     * 打开相册
     */
    private void openAlbum(final Map<String, String> map) {
        Context context = webView.getContext();
        // If the context does not implement ListHandler, the request is dropped and the page gets
        // no callback.
        if (context instanceof NativeProtocolHelper.ListHandler) {
            NativeProtocolHelper.ListCallback callback = new NativeProtocolHelper.ListCallback() {
                @Override
                public void onListResult(final List<String> result) {
                    // Encoding is posted through AppConfig.runTask instead of running inside the
                    // picker callback. size defaults to 10000 and format to 0 when they are
                    // missing or cannot be parsed.
                    AppConfig.runTask(new Runnable() {
                        @Override
                        public void run() {
                            int maxSize = MiscUtils.parseIntOrDefault(map.get("size"), 10000);
                            int format = MiscUtils.parseIntOrDefault(map.get("format"), 0);
                            NativeProtocolHelper.encodeImages(result, webView, maxSize, format, new NativeProtocolHelper.ImageListCallback() {
                                @Override
                                public void onImagesEncoded(List<String> list) {
                                    sendImageList(list);
                                }
                            });
                        }
                    });
                }
            };

            // number is how many items the picker is asked for, 1 by default.
            int number = MiscUtils.parseIntOrDefault(map.get("number"), 1);
            ((NativeProtocolHelper.ListHandler) context).onListHandled(callback, number);
        }
    }

    private void selectVideo() {
        Context context = webView.getContext();
        // Same pattern as the album: if the context lacks RegisterCallback, nothing happens and no
        // result is sent.
        if (context instanceof NativeProtocolHelper.RegisterCallback) {
            NativeProtocolHelper.StringBooleanCallback callback = new NativeProtocolHelper.StringBooleanCallback() {
                @Override
                public void onEvent(String content, boolean result) {
                    sendVideoResult(content, result);
                }
            };

            ((NativeProtocolHelper.RegisterCallback) context).onRegister(callback);
        }
    }

    private String uploadImage(Map<String, String> map) {
        String url = map.get("data");
        JSONObject resultObj = new JSONObject();
        // Every failure path returns success false with errorCode 0 and an empty message, so the
        // page cannot tell the causes apart.
        if (StringUtils.isEmpty(url)) {
            fillResult(resultObj, "", false, 0, "");
            return resultObj.toString();
        }

        boolean isTempFile = false;
        File file = null;
        try {
            // A base64 image URL is written to a temporary file with double quotes removed; any
            // other string is used as a local file path.
            boolean isBase64ImageType = NativeProtocolHelper.isBase64ImageUrl(url);
            if (isBase64ImageType) {
                isTempFile = true;
                file = NativeProtocolHelper.saveBase64ToFile(url.replace("\"", ""));
            } else {
                file = new File(url);
            }
            if (file == null) {
                fillResult(resultObj, "", false, 0, "");
                return resultObj.toString();
            }
            ImageUploader uploader = new ImageUploader("", "");
            ImageUploadResult uploadResult = uploader.upload(file);
            // A null upload result falls through to the failure response after the finally block
            // has run.
            if (uploadResult != null) {
                fillResult(resultObj, uploadResult.getUrl(), true, 0, "");
                return resultObj.toString();
            }
        } catch (Exception e) {
            LogUtils.debug("", e);
        } finally {
            // base64图片生成的临时文件用完即删
            if (isTempFile && file != null && file.exists()) {
                file.delete();
            }
        }

        fillResult(resultObj, "", false, 0, "");
        return resultObj.toString();
    }

    private void sendSaveResult(boolean result) {
        try {
            JSONObject res = new JSONObject();
            // data carries the save outcome while success is always true, so the page must read
            // data to learn whether saving worked.
            fillResult(res, result, true, 0, "");
            webView.getProtocolHandler().addCallbackData(webView.getProtocolContext().getReferrer(), res.toString());
        } catch (Exception e) {
            LogUtils.debug("", e);
        }
    }

    private void sendImageList(List<String> list) {
        try {
            JSONObject res = new JSONObject();
            JSONArray array = new JSONArray();
            for (String str : list) {
                // Each encoded image string is parsed as a JSON object; if one entry fails to
                // parse, the exception is only logged and nothing is sent.
                JSONObject obj = JSON.parseObject(str);
                array.add(obj);
            }
            fillResult(res, array, true, 0, "");
            webView.getProtocolHandler().addCallbackData(webView.getProtocolContext().getReferrer(), res.toString());
        } catch (Exception e) {
            LogUtils.debug("", e);
        }
    }

    private void sendVideoResult(final String videoPath, final boolean result) {
        try {
            JSONObject res = new JSONObject();
            // success is the inverse of the callback flag: a result of true reports success false,
            // with the video path as data.
            fillResult(res, videoPath, !result, 0, "");
            webView.getProtocolHandler().addCallbackData(webView.getProtocolContext().getReferrer(), res.toString());
        } catch (Exception e) {
            LogUtils.debug("", e);
        }
    }
}
