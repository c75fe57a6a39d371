/*
 * Caches and shows popup notices. Static helpers parse times, gzip text, strip URL fragments,
 * build digests, XOR-decode Base64 text, send tracking requests on a background thread, and lay
 * out each notice's files under files/htmlZip/<uuid>, which trimCache keeps near a 10 MiB budget.
 * PopupChromeClient connects page JavaScript to native code through prompt(): the message "invoke"
 * handles a callalin: URI on a new thread and replies by running javascript: callbacks, while
 * "execute" handles it inline and returns the reply as the prompt's value. Paged message lists
 * pass between the two modes through contextCache: an invoke /applet/msgbox/message/list call
 * stores a page under a fresh uuid, and a later execute /fetchcontext call with that uuid takes it
 * back out.
 */
package cn.callalin.android.core.message_popup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.security.Encoding;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.IoUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.PackageUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公告缓存管理
 *
 */
public class PopupCache {

    /**
     * 解析时间
     *
     * @param dateString
     * @return
     */
    static long parseTime(String dateString) {
        // Stays -1 when parsing fails for any reason, null input included, so callers must treat
        // -1 as "no time". A new formatter is built on each call, so no formatter instance is
        // shared between threads. Parsing uses the default time zone.
        long time = -1;
        try {
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateString).getTime();
        } catch (Exception e) {
            LogUtils.debug("", e);
        }

        return time;
    }

    /**
     * 压缩为 GZIP
     *
     * @param str
     * @return
     */
    static byte[] gzip(String str) {
        // Returns null if anything fails, so callers must handle null as well as a byte array.
        ByteArrayInputStream in = null;
        GZIPOutputStream gzip = null;
        byte[] bytes = null;
        try {
            in = new ByteArrayInputStream(str.getBytes("utf-8"));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(out);
            FileUtils.copyStream(in, gzip);
            // finish() writes the remaining compressed data and the gzip trailer into out; without
            // it, toByteArray would return an incomplete stream.
            gzip.finish();
            bytes = out.toByteArray();
        } catch (Exception e) {
            LogUtils.debug("", e);
        } finally {
            // Only the two wrapping streams are closed; the in-memory output stream holds no
            // resource.
            IoUtils.closeQuietly(gzip);
            IoUtils.closeQuietly(in);
        }

        return bytes;
    }

    /**
     * 去掉 url 中间无用的内容
     *
     * @param url
     * @return
     */
    static String stripFragment(String url) {
        // The encoded fragment text is removed but the '#' stays, so "a.html#top" becomes
        // "a.html#". A URL with no fragment or an empty one is returned unchanged.
        Uri uri = Uri.parse(url);
        if (StringUtils.isNotEmpty(uri.getFragment()))
            url = url.replace(uri.getEncodedFragment(), "");

        return url;
    }

    /**
     * 计算摘要
     *
     * @param data
     * @return
     */
    static String digestHex(byte[] data) {
        // Null input gives an empty string rather than an exception.
        if (data == null)
            return "";

        // If the digest cannot be built, the exception is logged and this initial empty value is
        // returned.
        String value = "";
        try {
            MessageDigest md = MessageDigest.getInstance("");
            md.update(data);
            byte[] bytes = md.digest();
            value = toHex(bytes);
        } catch (Exception e) {
            LogUtils.debug("", e);
        }

        return value;
    }

    private static String toHex(byte[] bytes) {
        // Appends one formatted piece per digest byte, in byte order.
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) builder.append(String.format("", b));

        return builder.toString();
    }

    /**
     * xor解码
     *
     * @param encoded
     * @return
     */
    static String decodeXor(String encoded) {
        // Null or empty input returns an empty string, but any decoding failure returns null, so
        // callers must handle both results.
        try {
            if (StringUtils.isEmpty(encoded))
                return "";

            // The text is Base64 first; the XOR runs over the decoded bytes.
            byte[] bytes = Encoding.decodeBase64(encoded);
            // The key is 21 UTF-8 bytes and is reused cyclically: byte i is XORed with key byte i
            // % 21, so byte 21 uses key byte 0 again. XOR is its own inverse, so the same loop
            // with the same key also encodes.
            byte[] keyBytes = "notice.vendor.example".getBytes("utf8");
            for (int i = 0; i < bytes.length; i++)
                bytes[i] ^= keyBytes[i % keyBytes.length];

            return new String(bytes, "utf8");
        } catch (Exception e) {
            LogUtils.debug("", e);
        }

        return null;
    }

    /**
     * 上报数据
     *
     * @param url
     */
    public static void sendTrack(final String url) {
        // Starts a new thread on every call and returns at once. The caller gets no result; the
        // response is only logged. A null or empty url does nothing.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (StringUtils.isNotEmpty(url)) {
                        HttpClientWrapper reporter = HttpClientWrapper.getInstance();
                        String response = reporter.fetch(url);
                        LogUtils.info("info","trackUrl: " + url + "----" + response);
                    }
                } catch (Exception e) {
                    LogUtils.debug("", e);
                }
            }
        }.start();
    }

    /**
     * 获取 zip 目录
     *
     * @param context
     * @param uuid
     * @return
     */
    static File getEntryDir(Context context, String uuid) {
        // Each notice's unpacked content sits in a directory named by its uuid, next to the
        // uuid.zip archive that getZipFile names.
        return new File(getHtmlZipDir(context), uuid);
    }

    /**
     * 获取 zip 文件
     *
     * @param context
     * @param uuid
     * @return
     */
    static File getZipFile(Context context, String uuid) {
        return new File(getHtmlZipDir(context), uuid + ".zip");
    }

    /**
     * 获取 zip 文件夹
     *
     * @param context
     * @return
     */
    static File getHtmlZipDir(Context context) {
        // mkdirs runs on every lookup, so any path helper creates htmlZip if needed. Its result is
        // ignored, so the File is returned even if creation failed.
        File zipDir = new File(context.getFilesDir(), "htmlZip");
        zipDir.mkdirs();

        return zipDir;
    }

    /**
     * 获取 popup 页面
     *
     * @param context
     * @param uuid
     * @return
     */
    static File getPopupPage(Context context, String uuid) {
        File dir = getEntryDir(context, uuid);
        // File joins the child to the parent, so the leading slash still resolves inside the entry
        // directory, giving htmlZip/<uuid>/htmzip/popup.html.
        return new File(dir, "/htmzip/popup.html");
    }

    /**
     * 获取详情页面
     *
     * @param context
     * @param uuid
     * @return
     */
    public static File getDetailPage(Context context, String uuid) {
        File dir = getEntryDir(context, uuid);
        return new File(dir, "/htmzip/detail.html");
    }

    /**
     * 缓存清理
     *
     * @param context
     */
    static void trimCache(Context context) {
        // Each call removes at most one top-level entry, so the cache can stay above the limit
        // until later calls remove more. An exception, including one from a missing listing, is
        // logged and ends the call.
        try {
            File zipDir = getHtmlZipDir(context);
            long size = dirSize(zipDir);
            // The limit is 10 * 1024 * 1024 = 10,485,760 bytes, counted recursively over every
            // file under htmlZip.
            if (size > 10 * 1024 * 1024) {

                File oldest = null;
                // Candidates are the top-level entries, both uuid directories and uuid.zip files.
                // The strict comparison keeps the first listed entry when two entries have the
                // same timestamp.
                for (File file : zipDir.listFiles()) {
                    oldest = oldest == null ? file :
                            (file.lastModified() < oldest.lastModified() ? file : oldest);
                }

                if (oldest != null) {
                    // The entry's name is used as the message id, so a uuid directory deletes its
                    // own message record before its files are removed.
                    MessageDao.deleteMessage(oldest.getName());
                    FileUtils.deleteRecursively(oldest);
                }
            }
        } catch (Exception e) {
            LogUtils.debug("", e);
        }
    }

    /**
     * 获取文件夹大小
     *
     * @param dir
     * @return
     */
    static long dirSize(File dir) {
        // Sums file lengths recursively; for example, a 3 KB file plus a subdirectory holding a 2
        // KB file gives 5 KB. listFiles returns null for a path that is not a readable directory,
        // so the loop would throw; trimCache catches that.
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isDirectory())
                size += dirSize(file);
            else
                size += file.length();
        }
        return size;
    }

    /**
     * 创建通道客户端
     *
     * @param params
     * @return
     */
    public static WebChromeClient createChromeClient(PopupChromeClient.PopupParams params) {
        // Uses the one-argument constructor, so the dialog, progress bar, flags and content view
        // all come from params.
        return new PopupChromeClient(params);
    }


    /**
     * Handles prompt() messages from the page and also serves the WebView's progress, geolocation,
     * storage quota and file chooser requests.
     */
    public static class PopupChromeClient extends WebChromeClient {
        private PopupParams params;
        private Dialog dialog;
        private ProgressBar progressBar;


        //页号
        private int pageIndex;

        //缓存 context
        private HashMap<String, JSONArray> contextCache = new HashMap<>();

        //应用
        private HashMap<String, Integer> appletStates = new HashMap<>();
        /**
         * Shared with whoever built the params; element 0 becomes true when a /show request runs
         * on the posted task.
         */
        private boolean[] shownFlags;
        private View contentView;

        /**
         * params must be non-null; it stays referenced for the activity, page URL, app id, title,
         * version and flags used later.
         */
        public PopupChromeClient(PopupParams params) {
            this.params = params;
            dialog = params.dialog;
            progressBar = params.progressBar;
            shownFlags = params.shownFlags;
            contentView = params.contentView;
        }

        /**
         * Lets the caller supply the dialog, bar, flags and view separately, while params still
         * provides the activity and request details.
         */
        public PopupChromeClient(PopupParams params, Dialog dialog, ProgressBar progressBar, boolean[] shownFlags, View contentView) {
            this.params = params;
            this.dialog = dialog;
            this.progressBar = progressBar;
            this.shownFlags = shownFlags;
            this.contentView = contentView;
        }

        /**
         * Defers the work through ToastUtils.post and skips it if the activity is finishing. Every
         * "$context" in the callback template is replaced by {"value":...}; for example,
         * "cb($context)" with {"a":1} runs javascript:cb({"value":{"a":1}}). A null callback
         * throws inside the try and is only logged.
         */
        private void sendJsonCallback(final WebView webView, final JSONObject value, final String callback) {
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (!params.activity.isFinishing()) {
                        try {
                            JSONObject context = new JSONObject();
                            context.put("value", value);

                            LogUtils.info("info",context.toString());
                            String script = callback.replace("$context", context.toString());
                            webView.loadUrl("javascript:" + script);
                        } catch (Exception e) {
                            LogUtils.debug("", e);
                        }
                    }
                }
            });
        }

        /**
         * Works like sendJsonCallback but wraps a uuid, so "cb($context)" becomes
         * cb({"uuid":"<id>"}); the page then passes that uuid to /fetchcontext to get the cached
         * list.
         */
        private void sendUuidCallback(final WebView webView, final String uuid, final String callback) {
            ToastUtils.post(new Runnable() {
                @Override
                public void run() {
                    if (!params.activity.isFinishing()) {
                        try {
                            JSONObject context = new JSONObject();
                            context.put("uuid", uuid);

                            LogUtils.info("info", context.toString());
                            String script = callback.replace("$context", context.toString());
                            webView.loadUrl("javascript:" + script);
                        } catch (Exception e) {
                            LogUtils.debug("", e);
                        }
                    }
                }
            });
        }

        @Override
        public boolean onJsPrompt(final WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {
            // The command is a URI carried in the prompt's default value; the prompt message
            // chooses between asynchronous "invoke" and synchronous "execute".
            final Uri uri = Uri.parse(defaultValue);

            LogUtils.info("info", "uri:----"+uri+"---"+message);
            // The work runs on a new thread, while result.confirm below answers the prompt at
            // once; replies reach the page only through javascript: callbacks.
            if ("invoke".equals(message)) {
                new Thread() {
                    @Override
                    public void run() {
                        // URIs with any other scheme are ignored here, but the prompt is still
                        // confirmed.
                        if ("callalin".equals(uri.getScheme())) {
                            //需在主线程执行的脚本
                            final String[] webScript = {""};
                            String callback = uri.getQueryParameter("callback");
                            if ("/applet/check".equals(uri.getPath())) {//应用检查

                                webScript[0] = PackageUtils.checkApplet(uri, appletStates);
                            } else if ("/applet/install".equals(uri.getPath())) {//安装应用
                                PackageUtils.installApplet(uri, appletStates, view);
                            } else if ("/applet/start".equals(uri.getPath())) {//应用开始(启动)
                                PackageUtils.startApplet(uri);
                            } else if("/applet/msgbox/message/list".equals(uri.getPath())){
                                //分页加载消息
                                pageIndex = MiscUtils.parseIntOrDefault(
                                        uri.getQueryParameter("pageindex"), 1);
                                int pageSize = MiscUtils.parseIntOrDefault(
                                        uri.getQueryParameter("pagesize"), 20);

                                // The page is not sent directly; it is stored under a new uuid and
                                // only the uuid goes back, so the page must follow up with
                                // /fetchcontext.
                                JSONArray context = MessageDao.getMessagePage(pageIndex, pageSize);
                                String uuid = DeviceUtils.generateUuid();
                                contextCache.put(uuid, context);

                                sendUuidCallback(view, uuid, callback);
                            }else if("/applet/msgbox/message/idlist".equals(uri.getPath())){
                                //获取分页消息id
                                pageIndex = MiscUtils.parseIntOrDefault(
                                        uri.getQueryParameter("pageindex"), 1);
                                int pageSize = MiscUtils.parseIntOrDefault(
                                        uri.getQueryParameter("pagesize"), 20);

                                // Unlike list, the id list goes back directly through the value
                                // callback.
                                JSONObject context = MessageDao.getMessageIdList(pageIndex, pageSize);
                                sendJsonCallback(view, context, callback);
                            }else if("/applet/msgbox/message/get".equals(uri.getPath())){
                                //获取相关消息
                                JSONObject msgBox = MessageDao.getMessage(uri.getQueryParameter(""));
                                sendJsonCallback(view, msgBox, callback);
                            }else if("/applet/msgbox/message/delete".equals(uri.getPath())){
                                //删除消息
                                MessageDao.deleteMessage(uri.getQueryParameter(""));
                            }else if("/applet/msgbox/message/read".equals(uri.getPath())){
                                //标记已读
                                MessageDao.markAsRead(uri.getQueryParameter(""));
                            }else if("/applet/msgbox/message/detail".equals(uri.getPath())){
                                //消息详情
                                final File htmlPage = PopupCache.getDetailPage(params.activity,
                                        uri.getQueryParameter(""));

                                // Navigates only when detail.html exists under
                                // htmlZip/<uuid>/htmzip; otherwise nothing happens and no callback
                                // is sent.
                                if(htmlPage.exists()) {
                                    ToastUtils.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            view.loadUrl(Uri.fromFile(htmlPage).toString());
                                        }
                                    });
                                }
                            }else if ("/show".equals(uri.getPath())) {//显示
                                // isFinishing is checked here and again inside the posted task,
                                // because the activity can start finishing between the two.
                                // shownFlags[0] is set even if the second check then skips show().
                                if (!params.activity.isFinishing() && dialog != null) {
                                    ToastUtils.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (shownFlags != null && shownFlags.length > 0) {
                                                shownFlags[0] = true;
                                            }

                                            if (!params.activity.isFinishing()) {
                                                dialog.show();
                                            }
                                        }
                                    });
                                }
                            } else if ("/close".equals(uri.getPath())) {//关闭
                                if (dialog != null) dialog.dismiss();
                            } else if ("/destroy".equals(uri.getPath())) {//疯狂的销毁
                                // Removes the WebView from its parent before destroying it; any
                                // exception is only logged.
                                ToastUtils.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (view.getParent() != null
                                                    && view.getParent() instanceof ViewGroup) {
                                                ((ViewGroup) view.getParent()).removeView(view);
                                            }

                                            view.destroy();
                                        } catch (Exception e) {
                                            LogUtils.debug("", e);
                                        }
                                    }
                                });
                            } else {
                                // Every other callalin path is packed into a Request carrying this
                                // popup's page, app and display details and handed to
                                // PackageUtils.dispatchRequest.
                                PackageUtils.Request request = new PackageUtils.Request();

                                request.webView = view;
                                request.uri = uri;

                                request.pageUrl = params.pageUrl;
                                request.enabled = false;
                                request.appId = params.appId;
                                request.contentView = contentView;
                                request.fullScreen = params.fullScreen;
                                request.title = params.title;
                                request.version = params.version;

                                PackageUtils.dispatchRequest(request);
                            }
                            // Posted after every branch, but it runs a script only when one was
                            // set and the activity is not finishing.
                            ToastUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    if(StringUtils.isNotEmpty(webScript[0]) && !params.activity.isFinishing() ){
                                        view.loadUrl("javascript:" + webScript[0]);
                                    }
                                }
                            });

                        }
                    }
                }.start();

                // The page's prompt() receives the text "null", not JavaScript null.
                result.confirm("null");
            } else if ("execute".equals(message)) {
                // Stays empty for every path that produces no answer, so the page's prompt()
                // returns "" in those cases.
                String response = "";

                if ("callalin".equals(uri.getScheme())) {
                    if ("/applet/check".equals(uri.getPath())) {//应用检查

                        // The applet check result is returned as the prompt's value here, whereas
                        // in the invoke branch it is run as a script.
                        response = PackageUtils.checkApplet(uri, appletStates);
                    } else if ("/applet/install".equals(uri.getPath())) {//安装应用
                        PackageUtils.installApplet(uri, appletStates, view);
                    } else if ("/applet/start".equals(uri.getPath())) {//应用开始(启动)
                        PackageUtils.startApplet(uri);
                    } else if ("/applet/detData".equals(uri.getPath())) {
                        //不做处理
                    } else if ("/show".equals(uri.getPath())) {//显示
                        // Same show logic as in the invoke branch: the task is posted, the flag is
                        // set, then the finishing state is checked again.
                        if (!params.activity.isFinishing() && dialog != null) {
                            ToastUtils.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (shownFlags != null && shownFlags.length > 0) {
                                        shownFlags[0] = true;
                                    }

                                    if (!params.activity.isFinishing()) {
                                        dialog.show();
                                    }
                                }
                            });
                        }
                    } else if ("/close".equals(uri.getPath())) {//关闭
                        if (dialog != null) dialog.dismiss();
                    } else if ("/destroy".equals(uri.getPath())) {//疯狂的销毁
                        // Runs inline on the prompt's thread here, not through a posted task.
                        try {
                            if (view.getParent() != null
                                    && view.getParent() instanceof ViewGroup) {
                                ((ViewGroup) view.getParent()).removeView(view);
                            }
                            view.destroy();
                        } catch (Exception e) {
                            LogUtils.debug("", e);
                        }
                    } else if ("/fetchcontext".equals(uri.getPath())) {
                        // remove makes each uuid usable once; an unknown or repeated uuid yields a
                        // null list, which org.json's put drops, leaving
                        // {"result":true,"data":{"pageindex":N}}. pageIndex is whatever the latest
                        // list or idlist request set, for example 2 after list?pageindex=2.
                        try {
                            String uuid = uri.getQueryParameter("uuid");
                            JSONArray context = contextCache.remove(uuid);

                            JSONObject result2 = new JSONObject();
                            JSONObject data = new JSONObject();
                            data.put("pageindex", pageIndex);
                            data.put("list", context);

                            result2.put("result", true);
                            result2.put("data", data);

                            response = result2.toString();
                        } catch (Exception e) {
                            LogUtils.debug("", e);
                        }
                    }else if("/applet/msgbox/message/delete".equals(uri.getPath())){
                        //删除消息
                        MessageDao.deleteMessage(uri.getQueryParameter(""));
                    }else if("/applet/msgbox/message/read".equals(uri.getPath())){
                        //标记已读
                        MessageDao.markAsRead(uri.getQueryParameter(""));
                    } else {
                        // Builds the same Request as the invoke fallback and also passes
                        // params.cancelable.
                        PackageUtils.Request req = new PackageUtils.Request();

                        req.webView = view;
                        req.uri = uri;

                        req.pageUrl = params.pageUrl;
                        req.enabled = false;
                        req.appId = params.appId;
                        req.contentView = contentView;
                        req.fullScreen = params.fullScreen;
                        req.title = params.title;
                        req.version = params.version;
                        req.cancelable = params.cancelable;

                        PackageUtils.dispatchRequest(req);
                    }
                }

                // Returns the synchronous answer as the value of prompt() in the page.
                result.confirm(response);
            }

            // Returns true for every message, so the WebView never shows its own prompt dialog.
            return true;
        }

        /**
         * Keeps the default WebView handling for alert().
         */
        @Override
        public boolean onJsAlert(WebView view, String url, final String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Keeps the default WebView handling for confirm().
         */
        @Override
        public boolean onJsConfirm(WebView view, String url, final String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        /**
         * If the activity is finishing, no dialog is shown and the callback is not invoked.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            final Activity activity = params.activity;
            if (!activity.isFinishing()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle("");
                // The message reads roughly "<origin> wants to use your phone's location".
                dialog.setMessage(origin + "想要使用您的手机的位置信息");
                // The dialog cannot be cancelled or closed by an outside touch, so the callback is
                // invoked only through one of the two buttons.
                dialog.setCancelable(false);

                dialog.setIcon(android.R.drawable.ic_dialog_alert);
                dialog.setPositiveButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Grants access and asks the WebView to retain the decision for this
                        // origin.
                        callback.invoke(origin, true, true);
                    }
                });

                dialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Denies access and does not retain the decision, so the origin can ask
                        // again.
                        callback.invoke(origin, false, false);
                    }
                });

                AlertDialog permissionDialog = dialog.create();
                permissionDialog.setCanceledOnTouchOutside(false);
                permissionDialog.show();

                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            LogUtils.info("info", "newProgress: " + newProgress);
            // newProgress runs from 0 to 100 and is mirrored on the bar when one was supplied.
            if (progressBar != null)
                progressBar.setProgress(newProgress);
        }

        @Override
        public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                             WebStorage.QuotaUpdater quotaUpdater) {

            // Grants twice the required size; for example, 5 MB required gives a 10 MB quota.
            quotaUpdater.updateQuota(requiredStorage * 2);
        }


        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for example, a 2 MB estimate gives a 4 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        /**
         * Replies at once with null, so no file is chosen and the page's file input is not left
         * waiting.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMsg.onReceiveValue(null);
        }

        /**
         * Same null reply as the three-argument form.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            uploadMsg.onReceiveValue(null);
        }

        /**
         * Same null reply as the other forms.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMsg.onReceiveValue(null);
        }

        /**
         * Mutable holder for everything the client needs. activity must be set, because most paths
         * call isFinishing on it; dialog, progressBar and shownFlags may be null, since each use
         * is guarded.
         */
        public static class PopupParams {
            public Activity activity;

            public Dialog dialog;
            public ProgressBar progressBar;
            public View contentView;
            public boolean[] shownFlags;
            public String appId;
            public String pageUrl;
            public String title;
            public boolean fullScreen;
            public String version;
            public boolean cancelable;
        }
    }
}
