/*
 * Performs HTTP requests for a web page: handle sends /get and /post to requestHttp and /abort to
 * abortRequest based on the URI path. requestHttp builds the final URL, runs the request on a
 * background task through the shared client tagged with the session UUID, blocks the calling
 * thread on a latch up to the timeout, then queues a JSON result for the page under the session
 * referrer. abortRequest cancels by the given httpId and records it in the static abortDeadlines
 * map, which requestHttp checks against the session UUID to report the request as failed.
 * purgeAborts drops the entry of a finished request and any whose 60-second deadline has passed.
 */
package cn.callalin.android.core.activity.refactorwebview.protocol;

import android.net.Uri;
import android.webkit.URLUtil;

import cn.callalin.android.core.activity.refactorwebview.client.CallalinProtocolHttpClient;
import cn.callalin.android.core.activity.refactorwebview.config.BaseProtocolHandler;
import cn.callalin.android.core.activity.refactorwebview.protocol.util.UrlUtils;
import cn.callalin.android.core.activity.refactorwebview.webview.WebViewSession;
import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlSigner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.HttpUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 网络协议处理器：/get、/post、/abort。
 */
public class HttpProtocolHandler extends BaseProtocolHandler {

    // 已中止的请求 ID -> 中止记录的过期时间
    private static Map<String, Long> abortDeadlines = new HashMap<>();

    public HttpProtocolHandler(Uri uri) {
        super(uri);
    }

    /**
     * Always returns null; results reach the page only through addCallbackData.
     */
    @Override
    public String handle(final WebViewSession session) {
        switch (uri.getPath()) {
            case "/get":
                requestHttp(session, CallalinProtocolHttpClient.HttpMethod.Get);
                break;
            case "/post":
                requestHttp(session, CallalinProtocolHttpClient.HttpMethod.Post);
                break;
            case "/abort":
                abortRequest();
                break;
            default:
                break;
        }
        return null;
    }

    // --- Private implementations ---

    private void requestHttp(final WebViewSession session, final CallalinProtocolHttpClient.HttpMethod method) {
        String url = uri.getQueryParameter("url");
        final String header = uri.getQueryParameter("header");
        final String params = uri.getQueryParameter("params");
        final String sign = uri.getQueryParameter("sign");
        boolean debugInfo = uri.getBooleanQueryParameter("systemInfo", false);
        final boolean isBase64 = uri.getBooleanQueryParameter("base64", false);
        // URLUtil.isNetworkUrl accepts only http and https URLs; anything else returns with no
        // callback, so the page receives no answer.
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }
        if (method == CallalinProtocolHttpClient.HttpMethod.Get) {
            List<NameValuePair> paramList = CallalinProtocolHttpClient.parseParams(params);
            if (ListUtils.isNotEmpty(paramList)) {
                HttpUrl.Builder httpUrlBuilder = HttpUrl.parse(url).newBuilder();
                for (NameValuePair p : paramList) {
                    httpUrlBuilder.addQueryParameter(p.getName(), p.getValue());
                }
                url = httpUrlBuilder.build().toString();
            }
        }
        // System info parameters and signing are added only when the page's own URL is on the host
        // whitelist, and only when the page asked for them through systemInfo or sign.
        boolean hostWhitelisted = UrlUtils.isHostWhitelisted(session.getWebView().getProtocolContext().getUrl());
        final StringBuilder urlBuilder = new StringBuilder(url);
        if (debugInfo && hostWhitelisted) {
            ApiUrlBuilder.appendParams(urlBuilder, "", null, true, null);
        }
        LogUtils.debug("HttpProtocol", "url with system info : " + urlBuilder.toString());
        // Signing runs after the system info is appended, so the signature is computed over the
        // final URL string.
        final String finalUrl = StringUtils.isNotEmpty(sign) && hostWhitelisted ?
                UrlSigner.signUrl(urlBuilder.toString(), sign) : urlBuilder.toString();
        String timeoutStr = uri.getQueryParameter("timeout");
        // Timeout is in seconds, default 10; a non-numeric value such as "abc" is logged and 10 is
        // kept.
        int timeout = 10;
        if (StringUtils.isNotEmpty(timeoutStr)) {
            try {
                timeout = Integer.parseInt(timeoutStr);
            } catch (NumberFormatException e) {
                LogUtils.error("", e);
            }
        }
        // The latch and the one-element arrays carry the response and the error message out of the
        // background task back to this thread.
        final CountDownLatch mainLatch = new CountDownLatch(1);
        final String[] error = new String[]{""};
        final CallalinProtocolHttpClient.HttpResponseData[] httpResponseDatas = new CallalinProtocolHttpClient.HttpResponseData[1];
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    if (method == CallalinProtocolHttpClient.HttpMethod.Get) {
                        httpResponseDatas[0] = CallalinProtocolHttpClient.getInstance(0).httpGet(session.getUuid(),
                                finalUrl, header, isBase64);
                    } else if (method == CallalinProtocolHttpClient.HttpMethod.Post) {
                        httpResponseDatas[0] = CallalinProtocolHttpClient.getInstance(0).httpPost(session.getUuid(),
                                finalUrl, header, params, isBase64);
                    }
                } catch (Exception e) {
                    LogUtils.error("", e);
                    error[0] = e.getMessage();
                }
                mainLatch.countDown();
            }
        });
        try {
            // Blocks for at most timeout seconds; if the task has not counted down by then, the
            // count stays 1 and the request is reported as failed even if a response arrives
            // later.
            mainLatch.await(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            LogUtils.error("", e);
        }
        try {
            JSONObject jsonObject = new JSONObject();
            LogUtils.info("HttpProtocol", "result content: "
                    + (httpResponseDatas[0] != null ? httpResponseDatas[0].content : null));
            // An abort recorded for this session wins over any response, so the page gets success
            // false.
            if (abortDeadlines.containsKey(session.getUuid())) {
                jsonObject.put("success", false);
                fillResult(jsonObject, null, false, 0, "");
            } else if (mainLatch.getCount() == 0 && httpResponseDatas[0] != null) {
                try {
                    // The body is read as a JSON object whose data, success, errorCode and message
                    // fields are copied into the page's result.
                    JSONObject content = JSON.parseObject(httpResponseDatas[0].content);
                    fillResult(jsonObject, content.getJSONObject("data"), content.getBoolean("success"),
                            content.getIntValue("errorCode"), content.getString("message"));
                } catch (RuntimeException e) {
                    // A body that is no JSON answer is a failure the page is told of.
                    LogUtils.error("", e);
                    fillResult(jsonObject, null, false, 0, "");
                }
            } else {
                // Timed out, or the request failed with the message in error[0].
                fillResult(jsonObject, null, false, 0, error[0]);
            }
            // The session's abort record is removed once reported, along with expired records, so
            // a later request from the same session is not reported as aborted.
            purgeAborts(session.getUuid());
            String result = jsonObject.toString();
            session.getWebView().getProtocolHandler().addCallbackData(session.getReferrer(), result);
        } catch (Exception e) {
            LogUtils.error("", e);
        }
    }

    private void abortRequest() {
        String requestId = uri.getQueryParameter("httpId");
        // Missing IDs and the literal "undefined" are ignored, so nothing is recorded or
        // cancelled.
        if (StringUtils.isEmpty(requestId) || "undefined".equals(requestId)) {
            return;
        }
        // Passing null purges only expired records before the new one is added.
        purgeAborts((String) null);
        LogUtils.debug("HttpProtocol", "httpIdsAbort size: " + abortDeadlines.size());
        // An ID already recorded keeps its first deadline; a new one expires 60 * 1000 = 60000 ms
        // from now.
        if (!abortDeadlines.containsKey(requestId)) {
            abortDeadlines.put(requestId, System.currentTimeMillis() + 60 * 1000);
        }
        // The cancel uses the ID as the tag, matching requests started with the same ID.
        CallalinProtocolHttpClient.getInstance(0).getClient().getHttpClient().cancel(requestId);
    }

    /**
     * Keys are collected first and removed after the loop, since removing from a HashMap while
     * iterating its entry set throws ConcurrentModificationException. The given key is always
     * removed; others only once their deadline is before now, e.g. a record made at time t goes on
     * the first purge after t + 60000.
     */
    private synchronized void purgeAborts(String except) {
        List<String> reads = new ArrayList<>();
        if (StringUtils.isNotEmpty(except)) {
            reads.add(except);
        }
        for (Map.Entry<String, Long> entry : abortDeadlines.entrySet()) {
            if (entry.getValue() < System.currentTimeMillis() && !reads.contains(entry.getKey())) {
                reads.add(entry.getKey());
            }
        }
        for (String r : reads) {
            abortDeadlines.remove(r);
        }
    }
}
