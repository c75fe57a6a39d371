// Stand-in for Mob's tools library (not served by Maven Central): NetworkHelper makes GET, form/
// multipart POST, JSON POST and raw POST requests with OkHttp, through the app's shared client
// (HttpClientWrapper, which also sends *.example hosts to the stand-in server when one is set).
// A status outside 200-299 or an I/O failure is thrown (unchecked where the method declares none).
package com.mob.tools.network;

import cn.callalin.android.core.http.HttpClientWrapper;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okio.BufferedSink;

public class NetworkHelper {

    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType OCTET = MediaType.parse("application/octet-stream");

    /** Timeouts (ms) for one request; 0 keeps the shared client's. */
    public static class NetworkTimeOut {
        public int readTimeout;
        public int connectionTimeout;
    }

    public String httpGet(String url, ArrayList<KVPair<String>> values, ArrayList<KVPair<String>> headers, NetworkTimeOut timeout) throws Throwable {
        String query = encode(values);
        String full = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        return text(call(new Request.Builder().url(full).headers(headers(headers)).build(), timeout));
    }

    /** Form POST of values; with a file (name = form field, value = path) a multipart POST. */
    public String httpPost(String url, ArrayList<KVPair<String>> values, KVPair<String> file, ArrayList<KVPair<String>> headers, NetworkTimeOut timeout) {
        RequestBody body;
        if (file != null && file.value != null) {
            MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
            if (values != null) {
                for (KVPair<String> pair : values) {
                    multipart.addFormDataPart(pair.name, pair.value == null ? "" : pair.value);
                }
            }
            File f = new File(file.value);
            multipart.addFormDataPart(file.name, f.getName(), RequestBody.create(OCTET, f));
            body = multipart.build();
        } else {
            body = RequestBody.create(FORM, encode(values));
        }
        try {
            return text(call(new Request.Builder().url(url).headers(headers(headers)).post(body).build(), timeout));
        } catch (IOException e) {
            throw new IllegalStateException("POST " + url + " failed", e);
        }
    }

    /** POST of the values as one JSON object. */
    public String jsonPost(String url, ArrayList<KVPair<String>> values, ArrayList<KVPair<String>> headers, NetworkTimeOut timeout) {
        JSONObject json = new JSONObject();
        try {
            if (values != null) {
                for (KVPair<String> pair : values) {
                    json.put(pair.name, pair.value);
                }
            }
            RequestBody body = RequestBody.create(JSON, json.toString());
            return text(call(new Request.Builder().url(url).headers(headers(headers)).post(body).build(), timeout));
        } catch (IOException | org.json.JSONException e) {
            throw new IllegalStateException("POST " + url + " failed", e);
        }
    }

    /** POST of a raw body; the response body goes to the callback. */
    public void rawPost(String url, ArrayList<KVPair<String>> headers, final HTTPPart part, RawNetworkCallback callback, NetworkTimeOut timeout) {
        RequestBody body = new RequestBody() {
            @Override
            public MediaType contentType() {
                return OCTET;
            }

            @Override
            public long contentLength() throws IOException {
                try {
                    return part == null ? 0 : part.length();
                } catch (Throwable t) {
                    return -1;
                }
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                if (part == null) {
                    return;
                }
                try (InputStream in = part.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        sink.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    throw e;
                } catch (Throwable t) {
                    throw new IOException(t);
                }
            }
        };
        try {
            Response response = call(new Request.Builder().url(url).headers(headers(headers)).post(body).build(), timeout);
            try (InputStream in = response.body().byteStream()) {
                if (callback != null) {
                    callback.onResponse(in);
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException("POST " + url + " failed", t);
        }
    }

    private static Response call(Request request, NetworkTimeOut timeout) throws IOException {
        OkHttpClient client = HttpClientWrapper.getDefault().getClient();
        if (timeout != null && (timeout.readTimeout > 0 || timeout.connectionTimeout > 0)) {
            client = client.clone();
            if (timeout.readTimeout > 0) {
                client.setReadTimeout(timeout.readTimeout, TimeUnit.MILLISECONDS);
            }
            if (timeout.connectionTimeout > 0) {
                client.setConnectTimeout(timeout.connectionTimeout, TimeUnit.MILLISECONDS);
            }
        }
        Request resolved = request.newBuilder().url(HttpClientWrapper.resolveUrl(request.urlString())).build();
        Response response = client.newCall(resolved).execute();
        if (response.code() < 200 || response.code() > 299) {
            String message = response.message();
            response.body().close();
            throw new IOException("HTTP " + response.code() + " " + message + " for " + request.urlString());
        }
        return response;
    }

    private static String text(Response response) throws IOException {
        try (InputStream in = response.body().byteStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        }
    }

    private static Headers headers(ArrayList<KVPair<String>> pairs) {
        Headers.Builder builder = new Headers.Builder();
        if (pairs != null) {
            for (KVPair<String> pair : pairs) {
                if (pair.name != null && pair.value != null) {
                    builder.add(pair.name, pair.value);
                }
            }
        }
        return builder.build();
    }

    private static String encode(ArrayList<KVPair<String>> pairs) {
        StringBuilder sb = new StringBuilder();
        if (pairs != null) {
            try {
                for (KVPair<String> pair : pairs) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(pair.name, "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.value == null ? "" : pair.value, "UTF-8"));
                }
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return sb.toString();
    }
}
