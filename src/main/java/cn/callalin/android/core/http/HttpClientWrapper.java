package cn.callalin.android.core.http;

import cn.callalin.android.core.data.params.ResponseData;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

/**
 * 统一的 OkHttp 客户端封装。所有请求都经过同一个拦截器：设置了系统属性 stub.server 时，
 * 发往 *.example 主机的请求改发到该地址。
 */
public class HttpClientWrapper {

    private static final long DEFAULT_TIMEOUT = 15000L;

    private static volatile HttpClientWrapper defaultInstance;

    private final OkHttpClient client;

    private HttpClientWrapper(OkHttpClient client) {
        this.client = client;
    }

    public static HttpClientWrapper getDefault() {
        if (defaultInstance == null) {
            synchronized (HttpClientWrapper.class) {
                if (defaultInstance == null) {
                    defaultInstance = new ProtocolHttpEngineBuilder().build();
                }
            }
        }
        return defaultInstance;
    }

    public static HttpClientWrapper getInstance() {
        return getDefault();
    }

    /**
     * 新建一个独立的客户端（默认超时，不保存 cookie）
     */
    public static HttpClientWrapper create() {
        return new ProtocolHttpEngineBuilder().build();
    }

    /**
     * 设置了 stub.server 时，把 *.example 主机的地址换成该地址，路径与参数不变
     */
    public static String resolveUrl(String url) {
        String server = System.getProperty("stub.server");
        if (url == null || server == null || server.isEmpty()) {
            return url;
        }
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        String authority = url.substring(hostStart, hostEnd);
        int at = authority.lastIndexOf('@');
        String host = at >= 0 ? authority.substring(at + 1) : authority;
        int colon = host.indexOf(':');
        if (colon >= 0) {
            host = host.substring(0, colon);
        }
        if (!host.toLowerCase().endsWith(".example")) {
            return url;
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server + url.substring(hostEnd);
    }

    public OkHttpClient getClient() {
        return client;
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public Request.Builder newRequestBuilder() {
        return new Request.Builder();
    }

    public Response execute(Request request) throws IOException {
        return client.newCall(request).execute();
    }

    /**
     * 执行请求并以 UTF-8 文本返回响应体
     */
    public String execute(Request.Builder request) throws IOException {
        Response response = execute(request.build());
        checkStatus(response);
        return new String(readBytes(response), "UTF-8");
    }

    /**
     * GET 请求，返回响应体文本
     */
    public String httpGet(String url) throws IOException {
        return execute(newRequestBuilder().url(url));
    }

    public String fetch(String url) throws IOException {
        return httpGet(url);
    }

    public byte[] requestBytes(String url) throws IOException {
        Response response = execute(newRequestBuilder().url(url).build());
        checkStatus(response);
        return readBytes(response);
    }

    /**
     * GET 请求，返回响应流（调用者负责关闭）
     */
    public ResponseData request(String url) throws IOException {
        Response response = execute(newRequestBuilder().url(url).build());
        checkStatus(response);
        ResponseBody body = response.body();
        return new ResponseData(body.contentLength(), body.byteStream(), response.code());
    }

    /**
     * 读出响应体的全部字节；响应声明了 gzip 编码时解压
     */
    public static byte[] readBytes(Response response) throws IOException {
        ResponseBody body = response.body();
        if (body == null) {
            return new byte[0];
        }
        InputStream in = body.byteStream();
        try {
            if ("gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void checkStatus(Response response) throws IOException {
        if (!response.isSuccessful()) {
            int code = response.code();
            response.body().close();
            throw new IOException("HTTP " + code);
        }
    }

    /**
     * 把请求改发到 stub.server（见 resolveUrl）
     */
    private static final Interceptor REDIRECT_INTERCEPTOR = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String url = request.urlString();
            String resolved = resolveUrl(url);
            if (!url.equals(resolved)) {
                request = request.newBuilder().url(resolved).build();
            }
            return chain.proceed(request);
        }
    };

    public static class ProtocolHttpEngineBuilder {
        private long timeout = DEFAULT_TIMEOUT;
        private boolean cookieCache;

        public ProtocolHttpEngineBuilder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public ProtocolHttpEngineBuilder setCookieCache(boolean cookieCache) {
            this.cookieCache = cookieCache;
            return this;
        }

        public HttpClientWrapper build() {
            OkHttpClient client = new OkHttpClient();
            client.setConnectTimeout(timeout, TimeUnit.MILLISECONDS);
            client.setReadTimeout(timeout, TimeUnit.MILLISECONDS);
            client.setWriteTimeout(timeout, TimeUnit.MILLISECONDS);
            if (cookieCache) {
                client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
            }
            client.interceptors().add(REDIRECT_INTERCEPTOR);
            return new HttpClientWrapper(client);
        }
    }

    /**
     * 以给定超时（毫秒）建立一个走同一改发规则的客户端
     */
    public static OkHttpClient newClient(long connectTimeout, long readTimeout, long writeTimeout) {
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS);
        client.setReadTimeout(readTimeout, TimeUnit.MILLISECONDS);
        client.setWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS);
        client.interceptors().add(REDIRECT_INTERCEPTOR);
        return client;
    }
}
