/*
 * Carries out actions that a web page asks for through protocol URIs. Each public method reads
 * query parameters from a ProtocolRequest's uri and turns them into an Android action, such as
 * opening a web page, dialing a number, sharing, using the clipboard or making an HTTP call.
 * Results go back to the page as a JSON string passed to the request's webView.handleCallback
 * together with request.host, and most are built by putResult. Two pieces of static state link
 * calls across time: addShareCallback fills the share list that invokeShareCallbacks later drains,
 * and abortHttp records ids that a waiting httpRequest checks before it reports. A list of host
 * regexes decides which pages may read device info.
 */
package cn.callalin.android.core.protocol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.activity.HTML5WebView2;
import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.callphone.CallPhoneManager;
import cn.callalin.android.core.callphone.PhoneCallRequest;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.protocol.request.ProtocolInfo;
import cn.callalin.android.core.protocol.request.ProtocolRequest;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.DensityUtils;
import cn.callalin.android.core.utils.FileUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.core.utils.UrlSigner;
import cn.callalin.android.core.utils.UrlUtils;
import cn.callalin.android.framework.core.R;
import cn.callalin.android.share.refactor.ShareChannel;
import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareType;
import cn.callalin.android.share.refactor.http.response.data.ShareData;
import cn.callalin.android.ui.framework.json.GsonProvider;

import com.alibaba.fastjson.JSON;
import com.squareup.okhttp.HttpUrl;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolUtils {

    /**
     * Hook that openWebView consults only for cancelled requests; when it returns true, no page is
     * opened for that request.
     */
    public interface UrlChecker {
        // Returns true when the url is handled elsewhere and no web view should be opened
        boolean intercept(String url);
    }

    /**
     * Null means no interception, so cancelled requests open like any other.
     */
    private static UrlChecker urlChecker;

    // Aborted http request ids, mapped to the time after which they expire
    private static Map<String, Long> abortedHttpIds;
    /**
     * Regexes that isHostAllowed matches against the whole host. The optional "(.{1,}\\.)" prefix
     * lets each pattern accept its bare domain and any name ending in a dot plus that domain.
     */
    private static List<String> defaultHostWhiteList;

    /**
     * Held weakly, so a registered request does not stop its web view from being garbage
     * collected; cleared entries are removed lazily by invokeShareCallbacks.
     */
    private static List<WeakReference<ProtocolRequest>> shareCallbacks;

    static {
        abortedHttpIds = new HashMap<String, Long>();
        defaultHostWhiteList = new ArrayList<String>();

        shareCallbacks = new ArrayList<WeakReference<ProtocolRequest>>();

        defaultHostWhiteList.clear();
        // The doubled backslash in Java source becomes a regex escape, so the dot matches only a
        // literal dot, and ^...$ anchors the whole host.
        defaultHostWhiteList.add("^((.{1,}\\.)?)appone\\.example$");
        defaultHostWhiteList.add("");
        defaultHostWhiteList.add("^((.{1,}\\.)?)apptwo\\.example$");
        defaultHostWhiteList.add("");
        defaultHostWhiteList.add("^((.{1,}\\.)?)appthree\\.example$");
        defaultHostWhiteList.add("");
        defaultHostWhiteList.add("");
        defaultHostWhiteList.add("");
        defaultHostWhiteList.add("");
        defaultHostWhiteList.add("");
        defaultHostWhiteList.add("^((.{1,}\\.)?)appfour\\.example$");
        defaultHostWhiteList.add("^((.{1,}\\.)?)appfive\\.example$");
        defaultHostWhiteList.add("^((.{1,}\\.)?)appsix\\.example$");
    }

    /**
     * Offers the "url" parameter first to ActivityRouter, which ends the call when it returns
     * true. Otherwise the display parameters become extras on an intent for HTML5WebView2, started
     * from the current activity.
     */
    public static void openWebView(ProtocolRequest request) {
        if (request == null) {
            return;
        }
        Uri uri = request.uri;
        String url = uri.getQueryParameter("url");
        boolean necessaryUrl = true;
        // For requests that are not cancelled the checker is never asked, so only the router can
        // stop the page from opening.
        if (request.cancelled && getUrlChecker() != null && getUrlChecker().intercept(url)) {
            necessaryUrl = false;
        }
        if (necessaryUrl) {
            if (ActivityRouter.handleUrl(url, false)) {
                return;
            }
            String orientation = uri.getQueryParameter("orientation");
            // A missing or empty titleBar shows the bar; any other value goes through
            // Boolean.valueOf, so only a case-insensitive "true" keeps it, and "yes" hides it.
            boolean showTopPanelNew = StringUtils.isEmpty(uri.getQueryParameter("titleBar"))
                    || Boolean.valueOf(uri.getQueryParameter("titleBar"));
            String defaultTitle = uri.getQueryParameter("title");
            String menu = uri.getQueryParameter("menu");
            boolean hideRightButton = false;
            // With no menu parameter the right button stays; any value other than a
            // case-insensitive "true" hides it.
            if (!StringUtils.isEmpty(menu)) {
                hideRightButton = !Boolean.valueOf(menu);
            }
            String button = uri.getQueryParameter("button");
            String async = uri.getQueryParameter("async");

            // The intent is built on the application context but started from the current
            // activity, so no new-task flag is needed.
            Intent intent = new Intent(AppConfig.getApplication(),
                    HTML5WebView2.class);
            intent.putExtra("baseURL", url);
            intent.putExtra("defaultTitle", defaultTitle);
            intent.putExtra("showOrientation", orientation);
            intent.putExtra("showProgress", true);
            intent.putExtra("showTopPanelNew", showTopPanelNew);
            intent.putExtra("statisticsId", request.action);
            intent.putExtra("statisticsName", request.data);
            intent.putExtra("hideRightButton", hideRightButton);
            intent.putExtra("browser_option_button", button);
            // async defaults to true when it is absent; when present, it is parsed the same way as
            // titleBar.
            intent.putExtra("open_async", !StringUtils.isEmpty(async)
                    ? Boolean.valueOf(async) : true);
            AppConfig.getActivity().startActivity(intent);
        }
    }

    /**
     * Steps back only when history exists, so on the first page nothing happens. The request and
     * its webView must both be non-null.
     */
    public static void goBack(ProtocolRequest request) {
        WebView webView = request.webView;
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    /**
     * Finishes the host activity only when the web view's context is itself an Activity instance;
     * a context that merely wraps an activity leaves the screen open.
     */
    public static void closeWebView(ProtocolRequest request) {
        if (request == null || request.webView == null) {
            return;
        }
        Context context = request.webView.getContext();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Sends an application-wide broadcast and returns nothing to the page.
     */
    public static void sendShowSettingDialog() {
        AppConfig.getApplication().sendBroadcast(
                new Intent("__action_show_setting_dialog__"));
    }

    public static void showToast(String content) {
        DialogUtils.showToast(content);
    }

    /**
     * The "phone" parameter is a JSON object of label to number. An empty result shows a toast.
     * Without a title, the first pair is dialed at once; with a title, a chooser dialog is posted
     * to the UI thread.
     */
    public static void callPhone(final ProtocolRequest request) {
        if (request == null) {
            return;
        }
        Uri uri = request.uri;
        final String title = uri.getQueryParameter("title");
        final String group = uri.getQueryParameter("group");
        final String label = uri.getQueryParameter("label");
        final String source = uri.getQueryParameter("source");
        final List<FileUtils.Pair<String, String>> phones = parsePhoneList(uri
                .getQueryParameter("phone"));
        if (ListUtils.isEmpty(phones)) {
            DialogUtils.showToast("当前电话为空");
        } else if (StringUtils.isEmpty(title)) {
            // The first pair from parsePhoneList is used, and dashes are stripped, so
            // {"Office":"010-1234"} dials "0101234".
            FileUtils.Pair<String, String> pair = phones.get(0);
            PhoneCallRequest request2 = new PhoneCallRequest(pair.right.replace(
                    "-", ""), group, source, label);
            CallPhoneManager.getInstance().callPhone(request2);
        } else {
            // When the current activity is finishing, nothing happens at all: no dialog, no call
            // and no toast.
            if (!AppConfig.getActivity().isFinishing()) {
                ToastUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page url is passed only for tracking; it is empty when the request
                        // has no web view.
                        showCallPhoneDialog(request.webView == null
                                        ? "" : request.webView.getUrl(), title,
                                group, source, label, phones);
                    }
                });
            }
        }
    }

    /**
     * Logs only when both eventId and eventName are non-empty; any exception is logged instead of
     * reaching the caller.
     */
    public static void logEvent(ProtocolRequest request) {
        if (request == null || request.uri == null) {
            return;
        }
        try {
            Uri uri = request.uri;
            String eventId = uri.getQueryParameter("eventId");
            String eventName = uri.getQueryParameter("eventName");
            if (!TextUtils.isEmpty(eventId) && !TextUtils.isEmpty(eventName)) {
                TrackingHelper.logEventSimple(eventId, eventName);
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    /**
     * Turns a JSON object into (key, value) pairs. optString renders non-string values as text, so
     * 1234 becomes "1234". Null or malformed input is logged and gives an empty list, never null.
     */
    private static List<FileUtils.Pair<String, String>> parsePhoneList(String phones) {
        List<FileUtils.Pair<String, String>> pairs = new ArrayList<FileUtils.Pair<String, String>>();
        try {
            JSONObject root = new JSONObject(phones);
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String val = root.optString(key);
                pairs.add(new FileUtils.Pair<String, String>(key, val));
            }
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
        return pairs;
    }

    /**
     * Builds one row per pair, with the same title on every row and the text "label:number".
     * Tapping a row dials the number without dashes, logs the url and closes the dialog. Nothing
     * is shown when there is no current activity.
     */
    private static void showCallPhoneDialog(final String url,
                                            final String title, final String group,
                                            final String source, final String label,
                                            final List<FileUtils.Pair<String, String>> phones) {
        if (AppConfig.getActivity() != null) {
            final Dialog dialog = new Dialog(AppConfig.getActivity(),
                    R.style.core__dialog);
            View view = View.inflate(AppConfig.getApplication(),
                    (R.layout.core__call_phone_dialog), null);
            dialog.setContentView(view);
            LinearLayout parent = (LinearLayout) view.findViewById(R.id.call_phone_main);
            for (final FileUtils.Pair<String, String> pair : phones) {

                View childView = View.inflate(AppConfig.getApplication(),
                        (R.layout.core__green_button), null);

                TextView driver = (TextView) childView
                        .findViewById(R.id.daijia_dialog_driver);
                TextView phone = (TextView) childView
                        .findViewById(R.id.daijia_dialog_tv);

                driver.setText(title);
                phone.setText(pair.left + ":" + pair.right);
                childView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PhoneCallRequest request = new PhoneCallRequest(pair.right
                                .replace("-", ""), group, source, label);
                        CallPhoneManager.getInstance().callPhone(request);
                        TrackingHelper.logTelAll(url);
                        dialog.dismiss();
                    }
                });

                parent.addView(childView);
            }

            // Closing button, 240x40 dp with a 20 dp top margin. Its text size is set in pixels
            // converted from dp, so it follows screen density but not the user's font scale.
            Button button = new Button(AppConfig.getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    DensityUtils.dipToPx(240), DensityUtils.dipToPx(40));
            lp.topMargin = DensityUtils.dipToPx(20);
            button.setLayoutParams(lp);
            button.setBackgroundResource(R.drawable.core__white_btn);
            button.setTextColor(0xff8e8e8e);
            button.setText("");
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dipToPx(20));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            parent.addView(button);

            dialog.show();
        }
    }

    /**
     * URL-decodes "pack" and starts that package's launch intent. getLaunchIntentForPackage
     * returns null when the package is not installed or has no launcher entry, and then nothing
     * happens.
     */
    public static void launchApp(Uri uri) {
        if (AppConfig.getActivity() == null) {
            return;
        }
        String parm1 = uri.getQueryParameter("pack");
        parm1 = UrlUtils.decodeUrl(parm1, "UTF-8");
        if (StringUtils.isNotEmpty(parm1)) {
            PackageManager pm = AppConfig.getApplication().getPackageManager();
            Intent intent = pm.getLaunchIntentForPackage(parm1);
            if (intent != null) {
                AppConfig.getActivity().startActivity(intent);
            }
        }
    }

    /**
     * Writes the common response envelope into json, replacing any keys of the same names.
     * org.json's put with a null value removes the key, so null data leaves no "data" entry, as
     * with httpRequest's abort and timeout replies.
     */
    public static void putResult(JSONObject json, Object data,
                                 boolean success, int errorCode, String message)
            throws JSONException {
        json.put("data", data);
        json.put("errorCode", errorCode);
        json.put("success", success);
        json.put("message", message);
    }

    /**
     * Uses content as the title and the uri's "message" as the body. Both buttons report success
     * true, and the page tells them apart by data, which is the string "true" or "false". Because
     * the dialog is not cancelable, back or an outside touch cannot close it without one of these
     * two callbacks.
     */
    public static void showConfirmDialog(String content,
                                         final ProtocolRequest request) {
        if (AppConfig.getActivity() == null) {
            return;
        }
        String message = request.uri.getQueryParameter("message");
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                AppConfig.getActivity());
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage(message);
        builder.setTitle(content);
        builder.setPositiveButton("",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            JSONObject json = new JSONObject();
                            putResult(json, "true", true, 0, "");
                            String callbackContent = json.toString();
                            request.webView.handleCallback(request.host,
                                    callbackContent);
                        } catch (Exception e) {
                            LogUtils.logException("", e);
                        }
                    }
                });

        builder.setNegativeButton("",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        try {
                            JSONObject json = new JSONObject();
                            putResult(json, "false", true, 0, "");
                            String callbackContent = json.toString();
                            request.webView.handleCallback(request.host,
                                    callbackContent);
                        } catch (Exception e) {
                            LogUtils.logException("", e);
                        }
                    }
                });
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Passes the page's tag and message straight to LogUtils.info; the request must be non-null.
     */
    public static void logMessage(ProtocolRequest request) {
        Uri uri = request.uri;
        LogUtils.info(uri.getQueryParameter("tag"),
                uri.getQueryParameter("message"));
    }

    /**
     * Requires "channel". The local title holds the "type" parameter and falls back to the title
     * saved by setShareParams, so setShareParams must run first for that fallback and for the
     * share data. The type "image" shares an image url straight through the engine; everything
     * else goes through shareWithProgress.
     */
    public static void share(final ProtocolRequest request) {
        Uri uri = request.uri;
        String channel = uri.getQueryParameter("channel");
        String title = uri.getQueryParameter("type");
        if (StringUtils.isEmpty(channel)) {
            LogUtils.error("Orin", "channel is null , are you ok?");
            return;
        }
        if (StringUtils.isEmpty(title)) {
            if (request.info != null) {
                title = request.info.getTitle();
            }
        }

        if (StringUtils.isNotEmpty(request.url)) {
            TrackingHelper.logShareClick(request.url);
        }
        ShareManager.Params shareParams = new ShareManager.Params(request.url);
        // The channel is lowercased before lookup, so "Email" is parsed as "email".
        shareParams.setShareChannel(ShareChannel.parseByChannel(channel.toLowerCase()));
        if ("image".equals(title)) {
            if (request.info != null) {
                // Gson returns null for a null tag, and then the code falls through to the generic
                // share below.
                ShareData data = GsonProvider.getGson().fromJson(request.info.getTag(), ShareData.class);
                if (data != null) {
                    shareParams.setShareType(ShareType.SHARE_IMAGE);
                    shareParams.setShareImageUrl(data.getImageUrl());
                    ShareManager.getInstance().getShareEngine().share(shareParams, null);
                    return;
                }
            }
        }
        if (request.info != null) {
            shareParams.setShareData(request.info.getTag());
        }
        ShareManager.getInstance().shareWithProgress(shareParams, null);
    }

    /**
     * Saves the share parameters on the request for a later share call; shareKey is stored raw,
     * while the other three values are URL-decoded.
     */
    public static void setShareParams(ProtocolRequest request) {
        Uri uri = request.uri;
        String channel = uri.getQueryParameter("channel");
        String content = uri.getQueryParameter("shareData");
        String title = uri.getQueryParameter("type");
        String key = uri.getQueryParameter("shareKey");
        request.info = new ProtocolInfo(key,
                UrlUtils.decodeUrl(channel, "UTF-8"),
                UrlUtils.decodeUrl(content, "UTF-8"),
                UrlUtils.decodeUrl(title, "UTF-8"));
    }

    /**
     * Each call appends an entry, so registering the same request twice gives it two callbacks per
     * share.
     */
    public static void addShareCallback(ProtocolRequest request) {
        LogUtils.debug("ProtocolUtils", "addShareOnCallBack: " + request.host);
        shareCallbacks.add(new WeakReference<ProtocolRequest>(request));
    }

    /**
     * Sends every live registered page {"success":true,"data":{channel,success,message}}; the
     * outer flag is always true and the real outcome is in data.success. Live entries stay
     * registered, so they are notified on every share until collected. A failure for one page is
     * logged and the loop goes on.
     */
    public static void invokeShareCallbacks(String channel, boolean success,
                                            String message) {
        Iterator<WeakReference<ProtocolRequest>> iterator = shareCallbacks.iterator();
        while (iterator.hasNext()) {
            WeakReference<ProtocolRequest> ref = iterator.next();
            ProtocolRequest request = ref.get();
            if (request == null) {
                iterator.remove();
            } else {
                try {
                    Map<String, Object> outerMap = new HashMap<String, Object>();
                    Map<String, Object> params = new HashMap<String, Object>();
                    outerMap.put("success", true);
                    params.put("channel", channel);
                    params.put("success", success);
                    params.put("message", message);
                    outerMap.put("data", params);

                    request.webView.handleCallback(request.host, JSON.toJSONString(outerMap));
                    LogUtils.debug("ProtocolUtils", "invokeShareOnCallback: " + request.host);
                } catch (Exception e) {
                    LogUtils.info("ProtocolUtils", "oops...", e);
                }
            }
        }
    }

    /**
     * Broadcasts the setting action. showTopPanelNew is added only when "boolbar" is present, so
     * receivers can tell absence from false; title and orientation are always put, possibly as
     * null.
     */
    public static void openWebSetting(ProtocolRequest request) {
        if (request == null) {
            return;
        }
        Uri uri = request.uri;
        String title = uri.getQueryParameter("title");
        String orientation = uri.getQueryParameter("orientation");
        String boolbar = uri.getQueryParameter("boolbar");

        Intent intent = new Intent("cn.callalin.android.web.WEB_SETTING");
        if (StringUtils.isNotEmpty(boolbar)) {
            intent.putExtra("showTopPanelNew", Boolean.valueOf(boolbar));
        }
        intent.putExtra("defaultTitle", title);
        intent.putExtra("showOrientation", orientation);
        AppConfig.getApplication().sendBroadcast(intent);
    }

    /**
     * Blocks the calling thread. It submits the call to AppConfig's task pool, waits on a latch
     * for up to "timeout" seconds (10 by default), then reports a status of abort, success, error
     * or timeout to the page.
     */
    public static void httpRequest(Uri uri,
                                   final ProtocolRequest request,
                                   final CallalinProtocolHttpClient.ProtocolHttpMethod method) {
        String url = uri.getQueryParameter("url");
        final String header = uri.getQueryParameter("header");
        final String params = uri.getQueryParameter("params");
        String sign = uri.getQueryParameter("sign");
        boolean systemInfo = uri.getBooleanQueryParameter("systemInfo", false);
        final boolean base64 = uri.getBooleanQueryParameter("base64", false);

        // For GET, the "params" are appended to the url query; POST sends them as the body
        // instead.
        if (method.equals(CallalinProtocolHttpClient.ProtocolHttpMethod.Get)) {
            List<NameValuePair> paramsLists = CallalinProtocolHttpClient
                    .parseParams(params);
            if (ListUtils.isNotEmpty(paramsLists)) {
                HttpUrl.Builder u = HttpUrl.parse(url)
                        .newBuilder();
                for (NameValuePair pair : paramsLists) {
                    u.a(pair.getName(), pair.getValue());
                }
                url = u.build().toString();
            }
        }
        StringBuilder sb = new StringBuilder(url);

        if (systemInfo) {
            ApiUrlBuilder.appendParams(sb, "", null, true, null);
        }

        LogUtils.debug("Orin", "url with system info : " + sb.toString());

        // Signing runs after the system-info parameters are appended, so they are part of the
        // signed url.
        final String finalUrl = StringUtils.isNotEmpty(sign) ? UrlSigner
                .signUrl(sb.toString(), sign) : sb.toString();

        String timeOut = uri.getQueryParameter("timeout");

        int timeOutInt = 10;

        // A non-numeric timeout is logged and 10 is kept. Zero or a negative value makes await
        // return at once, which reports timeout unless the task has already finished.
        if (StringUtils.isNotEmpty(timeOut)) {
            try {
                timeOutInt = Integer.parseInt(timeOut);
            } catch (NumberFormatException e) {
                LogUtils.logException("", e);
            }
        }
        // One-element arrays let the anonymous Runnable hand results back, since captured locals
        // must be final. countDown happens-before await returns, so the waiting thread sees these
        // writes.
        final CallalinProtocolHttpClient.HttpResult[] postResult = new CallalinProtocolHttpClient.HttpResult[1];
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] errorMessage = new String[]{""};
        AppConfig.submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (method.equals(CallalinProtocolHttpClient.ProtocolHttpMethod.Get)) {
                        postResult[0] = CallalinProtocolHttpClient.getInstance().get(request.requestId, finalUrl, header, base64);
                    } else if (method.equals(CallalinProtocolHttpClient.ProtocolHttpMethod.Post)) {
                        postResult[0] = CallalinProtocolHttpClient.getInstance().post(request.requestId, finalUrl, header, params, base64);
                    }
                } catch (Exception e) {
                    LogUtils.logException("", e);
                    errorMessage[0] = e.getMessage();
                }
                // Reached after success and after a caught exception, so a failed request is
                // reported as "error", not "timeout".
                latch.countDown();
            }
        });
        try {
            // An interruption is logged and, if the task is still running, ends in the timeout
            // branch below.
            latch.await(timeOutInt, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.logException("", e);
        }
        try {
            JSONObject json = new JSONObject();
            // The result is missing after a timeout or a failed request
            CallalinProtocolHttpClient.HttpResult result = postResult[0];
            Object body = result != null ? result.body : null;
            LogUtils.info("", "result content: " + body);
            // The abort check comes first, so an aborted id reports "abort" even when the response
            // has arrived.
            if (abortedHttpIds.containsKey(request.requestId)) {
                json.put("status", "abort");
                putResult(json, null, false, 0, "");
            } else if (latch.getCount() == 0) {
                if (StringUtils.isEmpty(errorMessage[0])) {
                    json.put("status", "success");
                    putResult(json, body, true, 0, "");
                } else {
                    json.put("status", "error");
                    putResult(json, body, false, 0,
                            errorMessage[0]);
                }

                // Response headers are added as a JSON string under "header" only when there are
                // some.
                String responseHeader = result != null ? toJsonString(result.headers) : null;
                if (StringUtils.isNotEmpty(responseHeader)) {
                    json.put("header", responseHeader);
                }
            } else {
                json.put("status", "timeout");
                putResult(json, null, false, 0, "");
            }

            // Removes this request's id and any expired ids, so a later request that reuses the id
            // is not reported as aborted.
            purgeExpiredAborts(request.requestId);
            String content = json.toString();
            request.webView.handleCallback(request.host, content);
        } catch (Exception e) {
            LogUtils.logException("", e);
        }
    }

    /**
     * Returns null for a map that ListUtils.isEmpty treats as empty; otherwise fastjson serialises
     * it.
     */
    private static String toJsonString(Map<String, String> headers) {
        if (ListUtils.isEmpty(headers)) {
            return null;
        }
        return JSON.toJSONString(headers);
    }

    /**
     * Ignores an empty id and the literal "undefined", which is what JavaScript produces when it
     * turns an undefined value into a string. Expired entries are purged before the new id is
     * recorded.
     */
    public static void abortHttp(Uri uri) {
        String httpId = uri.getQueryParameter("httpId");
        if (!StringUtils.isEmpty(httpId) && !"undefined".equals(httpId)) {
            purgeExpiredAborts((String) null);
            LogUtils.debug("", "httpIdsAbort size: "
                    + abortedHttpIds.size());
            if (!abortedHttpIds.containsKey(httpId)) {
                // Expires 1*60*1000 = 60000 ms from now; an id already present keeps its original
                // expiry.
                abortedHttpIds.put(httpId,
                        System.currentTimeMillis() + 1 * 60 * 1000);
            }
            CallalinProtocolHttpClient.getInstance().getClient().a().a(httpId);
        }
    }

    /**
     * Removes requestId, when it is non-empty, plus every entry whose expiry has passed. Ids are
     * collected first and removed afterwards, because removing while iterating entrySet would
     * throw ConcurrentModificationException.
     */
    private synchronized static void purgeExpiredAborts(String requestId) {
        List<String> target = new ArrayList<String>();
        if (StringUtils.isNotEmpty(requestId)) {
            target.add(requestId);
        }
        for (Map.Entry<String, Long> entry : abortedHttpIds.entrySet()) {
            if (entry.getValue() < System.currentTimeMillis() && !target.contains(entry.getKey())) {
                target.add(entry.getKey());
            }
        }
        for (String id : target) {
            abortedHttpIds.remove(id);
        }
    }

    @SuppressWarnings("deprecation")
    public static void copyToClipboard(String text) {
        // SDK_INT > 10 means API 11 and later, which use ClipData; older levels use the deprecated
        // setText.
        if (Build.VERSION.SDK_INT > 10) {
            ClipboardManager clipboard = (ClipboardManager) AppConfig.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
        } else {
            ClipboardManager clipboard = (ClipboardManager) AppConfig.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(text);
        }
    }

    /**
     * Returns the text of the first clip item, or "" when the clipboard is empty; it never returns
     * null.
     */
    @SuppressWarnings("deprecation")
    public static String getClipboardText() {
        String result = "";
        if (Build.VERSION.SDK_INT > 10) {
            ClipboardManager clipboard = (ClipboardManager) AppConfig.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData content = clipboard.getPrimaryClip();
            if (content != null && content.getItemCount() > 0) {
                // A URI or intent item has no text.
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                if (text != null) {
                    result = text.toString();
                }
            }
        } else {
            ClipboardManager cp = (ClipboardManager) AppConfig.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            if (cp.getText() != null) {
                result = cp.getText().toString();
            }
        }
        return result;
    }

    public static UrlChecker getUrlChecker() {
        return urlChecker;
    }

    /**
     * Returns device parameters as a JSON string only when request.outUrl passes isHostAllowed;
     * otherwise it returns "".
     */
    public static String getDeviceInfo(ProtocolRequest request) {
        boolean canAccess = isHostAllowed(request.outUrl);
        return canAccess ? new JSONObject(ApiUrlBuilder.buildParams("4.3")).toString() : "";
    }

    /**
     * Allows any file: url. Otherwise the host must fully match one of the patterns. A null url, a
     * url without a host, or a pattern that does not compile raises an exception, which is caught
     * here and gives false.
     */
    public static boolean isHostAllowed(String url) {
        List<String> domains = new ArrayList<String>(defaultHostWhiteList);
        if (AppConfig.isDebug()) {
            // In debug builds the resource patterns go in at index 0, so they are tried before the
            // defaults.
            domains.addAll(0, Arrays.asList(AppConfig.getApplication().getResources().getStringArray(R.array.core__host_white_list)));
        }

        try {
            Uri uri = Uri.parse(url);
            if ("file".equals(uri.getScheme())) {
                return true;
            }

            String host = uri.getHost();
            for (String domain : domains) {
                // The patterns are compiled again on every call, and the loop stops at the first
                // match.
                Pattern pattern = Pattern.compile(domain);
                if (pattern.matcher(host).matches()) {
                    return true;
                }
            }

        } catch (Exception e) {
            LogUtils.debug("", null, e);
        }
        return false;
    }

}
