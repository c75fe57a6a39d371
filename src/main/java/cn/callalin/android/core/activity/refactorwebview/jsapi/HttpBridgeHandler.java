/*
 * Exposes /http/get and /http/post to page scripts and runs the request within the call itself.
 * The URL is built in stages: GET params become query parameters, the app's basic parameters are
 * appended unless disabled, and the URL is signed when a sign key is given. The response body is
 * read as JSON in the shared result shape and wrapped again; any failure gives success false with
 * the exception message, if there was one.
 */
package cn.callalin.android.core.activity.refactorwebview.jsapi;

import cn.callalin.android.core.activity.refactorwebview.client.CallalinProtocolHttpClient;
import cn.callalin.android.core.activity.refactorwebview.client.CallalinProtocolHttpClient.HttpMethod;
import cn.callalin.android.core.activity.refactorwebview.webview.JsBridge;
import cn.callalin.android.core.activity.refactorwebview.webview.CallalinWebView;
import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlSigner;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.HttpUrl;

import java.util.List;
import java.util.Map;

public class HttpBridgeHandler extends RegisteringBridgeHandler {
    public HttpBridgeHandler(CallalinWebView webView, JsBridge bridge) {
        super(webView, bridge);
    }

    @Override
    protected void registerHandlers() {
        bridge.registerFunction("/http/get", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                return requestHttp(data, HttpMethod.Get);
            }
        });

        bridge.registerFunction("/http/post", new JsBridge.JsFunction() {
            @Override
            public String call(final Map<String, String> data) {
                return requestHttp(data, HttpMethod.Post);
            }
        });
    }

    /**
     * Reads url, header, params, sign, noBasicParams, base64 and timeout from the argument map the
     * page sends.
     */
    private String requestHttp(Map<String, String> data, HttpMethod method) {
        String url = data.get("url");
        String header = data.get("header");
        String paramsString = data.get("params");
        String signKey = data.get("sign");
        boolean noBasicParams = toBoolean(data.get("noBasicParams"));
        boolean responseToBase64 = toBoolean(data.get("base64"));
        // Only GET folds params into the URL; POST later sends the raw params string as the
        // request body.
        if (method == HttpMethod.Get) {
            List<NameValuePair> params = CallalinProtocolHttpClient.parseParams(paramsString);
            if (ListUtils.isNotEmpty(params)) {
                HttpUrl.Builder builder = HttpUrl.parse(url).newBuilder();
                for (NameValuePair pair : params) {
                    builder.addQueryParameter(pair.getName(), pair.getValue());
                }
                url = builder.build().toString();
            }
        }

        StringBuilder uriBuilder = new StringBuilder(url);
        // Basic parameters are appended before signing, so they are part of the string handed to
        // the signer.
        if (!noBasicParams) {
            ApiUrlBuilder.appendParams(uriBuilder, "", null, true, null);
        }
        LogUtils.debug("HttpJsBridge", "url with system info : " + uriBuilder.toString());
        url = StringUtils.isNotEmpty(signKey) ? UrlSigner.signUrl(uriBuilder.toString(), signKey) : uriBuilder.toString();

        // The timeout is given in seconds: the default of 5 gives 5000 ms, and a value of 12 gives
        // 12000 ms.
        long timeout = 1000 * MiscUtils.parseIntOrDefault(data.get("timeout"), 5);
        // Single-element holders keep the error text and the response so both can be read after
        // the try block; the error stays empty unless an exception was caught.
        final String[] error = {""};
        final CallalinProtocolHttpClient.HttpResponseData[] resultData = new CallalinProtocolHttpClient.HttpResponseData[1];
        try {
            if (method == HttpMethod.Get) {
                resultData[0] = CallalinProtocolHttpClient.getInstance(timeout).httpGet(webView.getProtocolContext().getUuid(), url, header, responseToBase64);
            } else if (method == HttpMethod.Post) {
                resultData[0] = CallalinProtocolHttpClient.getInstance(timeout).httpPost(webView.getProtocolContext().getUuid(), url, header, paramsString, responseToBase64);
            }
        } catch (Exception e) {
            LogUtils.debug("", e);
            error[0] = e.getMessage();
        }

        JSONObject res = new JSONObject();
        try {
            // If the request threw or produced no response, reading content here throws, and the
            // catch below reports failure with the captured message.
            LogUtils.info("HttpJsBridge", "result content: " + resultData[0].content);
            JSONObject returnObject = JSON.parseObject(resultData[0].content);
            // Only the four shared keys are copied from the server's JSON, with data read as a
            // JSON object; any other fields are dropped.
            fillResult(res, returnObject.getJSONObject("data"), returnObject.getBoolean("success"), returnObject.getIntValue("errorCode"), returnObject.getString("message"));
            return res.toString();
        } catch (Exception e) {
            LogUtils.debug("", e);
            fillResult(res, "", false, 0, error[0]);
            return res.toString();
        }
    }
}
