/*
 * Sends GET or form-encoded POST requests through an OkHttp client built by HttpClientWrapper and
 * returns the body plus a flat header map. Request headers and POST fields both arrive as JSON
 * object strings: buildRequest turns the first into headers, and parseParams turns the second into
 * name/value pairs. Both public request methods then pass the builder to execute, which runs the
 * call synchronously and decodes the body either as charset-aware text or as Base64. Any exception
 * raised inside execute reaches the caller as a plain IOException after being logged.
 */
package cn.callalin.android.core.activity.refactorwebview.client;

import android.support.annotation.NonNull;
import android.util.Base64;

import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * 统一的HTTP访问类
 */
public class CallalinProtocolHttpClient {
    /**
     * Shared instance created lazily by getInstance and reused for every later call.
     */
    private static CallalinProtocolHttpClient instance;
    private HttpClientWrapper client;

    /**
     * A timeOut of zero or less leaves the builder's default timeout in place; isCookieCache is
     * always applied.
     */
    public CallalinProtocolHttpClient(boolean isCookieCache, long timeOut) {
        HttpClientWrapper.ProtocolHttpEngineBuilder builder = new HttpClientWrapper.ProtocolHttpEngineBuilder();
        if (timeOut > 0) {
            builder.setTimeout(timeOut);
        }
        builder.setCookieCache(isCookieCache);
        client = builder.build();
    }

    /**
     * Only the first call's timeOut takes effect, because later calls return the existing instance
     * unchanged.
     */
    public static CallalinProtocolHttpClient getInstance(long timeOut) {
        if (instance == null) {
            instance = new CallalinProtocolHttpClient(true, timeOut);
        }
        return instance;
    }

    public HttpClientWrapper getClient() {
        return client;
    }

    /**
     * HTTP的Get方法
     *
     * @param url       URL
     * @param secondary 是否以Base64返回内容
     * @throws java.io.IOException
     */
    public HttpResponseData httpGet(String tag, String url, String params, boolean secondary) throws IOException {
        // Header JSON is parsed here, before the try block, so a malformed params string is not
        // turned into the IOException below.
        Request.Builder request = buildRequest(tag, params);

        request.url(url);
        try {
            LogUtils.debug("CallalinProtocolHttpClien", "httpGetWithExtraInfoReturned,url=" + url);
            return execute(request, secondary);
        } catch (Exception e) {
            LogUtils.error("CallalinProtocolHttpClien", e);
            throw new IOException("网络连接失败");
        }
    }

    /**
     * POST方式访问HTTP
     *
     * @param secondary 是否以Base64返回内容
     * @throws java.io.IOException
     */
    public HttpResponseData httpPost(String tag, String url, String params, String postParams, boolean secondary) throws IOException {
        Request.Builder request = buildRequest(tag, params);
        request.url(url);

        // Every key of the postParams JSON becomes one form field, its value taken as a string;
        // null or empty postParams yields an empty form body.
        List<NameValuePair> postParamList = parseParams(postParams);
        FormEncodingBuilder formBuilder = new FormEncodingBuilder();
        for (NameValuePair pair : postParamList) {
            formBuilder.add(pair.getName(), pair.getValue());
        }
        request.post(formBuilder.build());

        try {
            LogUtils.debug("CallalinProtocolHttpClien", "httpPostWithExtraInfoReturned,url=" + url);
            return execute(request, secondary);
        } catch (Exception e) {
            LogUtils.error("CallalinProtocolHttpClien", e);
            throw new IOException("网络连接失败");
        }
    }

    @NonNull
    private HttpResponseData execute(Request.Builder request, boolean secondary) throws IOException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        HttpResponseData data = new HttpResponseData();

        // The call is synchronous and blocks the calling thread until the response arrives.
        Response response = client.getHttpClient().newCall(request.build()).execute();
        byte[] bytes = HttpClientWrapper.readBytes(response);
        // Android's Base64.DEFAULT inserts line breaks into long output, so long bodies come back
        // as multi-line text.
        if (secondary) { // 返回Base64编码的内容
            data.content = Base64.encodeToString(bytes, Base64.DEFAULT);
        } else {
            MediaType mediaType = null;
            String encoding = response.header("content-type");
            if (encoding != null) {
                mediaType = MediaType.parse(encoding);
            }

            // A header such as "text/html; charset=GBK" decodes the bytes as GBK; a missing header
            // or one without a charset falls back to UTF-8.
            data.content = new String(bytes, mediaType == null || mediaType.charset() == null ? Charset.forName("UTF-8") : mediaType.charset());
        }

        // Header names that repeat, such as several Set-Cookie lines, keep only their last value
        // because each put overwrites the earlier one.
        int len = response.headers().size();
        Map<String, String> result = new HashMap<String, String>();
        for (int i = 0; i < len; i++) {
            result.put(response.headers().name(i), response.headers().value(i));
        }

        data.headers = result;
        return data;
    }

    private Request.Builder buildRequest(String tag, String params) {
        Request.Builder request = HttpClientWrapper.getDefault().newRequestBuilder();
        if (StringUtils.isNotEmpty(params)) {
            JSONObject json = JSON.parseObject(params);
            // Request.Builder.header replaces any earlier value for the same name, so each JSON
            // key yields exactly one header.
            for (String key : json.keySet()) {
                request.header(key, json.getString(key));
            }
        }

        request.tag(tag);
        return request;
    }

    /**
     * Returns an empty list, never null, when postParams is null or empty.
     */
    public static List<NameValuePair> parseParams(String postParams) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        if (StringUtils.isNotEmpty(postParams)) {
            JSONObject json = JSON.parseObject(postParams);
            for (String key : json.keySet()) {
                list.add(new NameValuePair(key, json.getString(key)));
            }
        }

        return list;
    }

    public enum HttpMethod {
        Post,
        Get,
        ;
    }

    /**
     * Filled by execute: content holds either decoded text or Base64, depending on the secondary
     * flag.
     */
    public static class HttpResponseData {
        public String content;
        public Map<String, String> headers;
    }
}
