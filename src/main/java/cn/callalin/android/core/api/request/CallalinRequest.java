package cn.callalin.android.core.api.request;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.body.RequestBodies;
import cn.callalin.android.core.api.request.body.RequestConfig;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptorBase;
import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个组装好的接口请求；可多次执行（例如验证后重试）
 */
public class CallalinRequest {

    public enum HttpMethod {
        GET,
        POST
    }

    private final String url;
    private final HttpMethod method;
    private final RequestBodies.Body body;
    private final RequestConfig requestConfig;
    private final List<ResponseInterceptorBase> responseInterceptors;

    CallalinRequest(String url, HttpMethod method, RequestBodies.Body body, RequestConfig requestConfig,
                    List<ResponseInterceptorBase> responseInterceptors) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.requestConfig = requestConfig;
        this.responseInterceptors = new ArrayList<ResponseInterceptorBase>(responseInterceptors);
    }

    public String getUrl() {
        return url;
    }

    public HttpMethod getMethod() {
        return method;
    }

    /**
     * 发出请求，经响应拦截器处理后返回；HTTP 失败为 HttpException，无法解析为 InternalException，
     * success 为 false 时为 ApiException
     */
    public ApiResponse execute() throws ApiException, HttpException, InternalException {
        Request.Builder builder = HttpClientWrapper.getDefault().newRequestBuilder().url(url);
        if (method == HttpMethod.POST) {
            RequestBodies.Body b = body != null ? body : RequestBodies.ofBytes(new byte[0]);
            if (b.isGzip()) {
                builder.header(RequestBodies.HEADER_GZIP, "true");
            }
            builder.post(b.getRequestBody());
        }
        byte[] bytes;
        try {
            Response response = client().newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                response.body().close();
                throw new HttpException(response.code(), "HTTP " + response.code() + " " + url);
            }
            bytes = HttpClientWrapper.readBytes(response);
        } catch (IOException e) {
            LogUtils.debug("CallalinRequest", e);
            throw new HttpException(e);
        }

        ApiResponse apiResponse;
        try {
            JSONObject json = JSON.parseObject(new String(bytes, "UTF-8"));
            if (json == null) {
                throw new InternalException("empty response: " + url);
            }
            apiResponse = new ApiResponse(json);
        } catch (InternalException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }

        for (ResponseInterceptorBase interceptor : responseInterceptors) {
            try {
                interceptor.intercept(apiResponse, this);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InternalException(e);
            }
        }
        if (!apiResponse.isSuccess()) {
            throw new ApiException(apiResponse);
        }
        return apiResponse;
    }

    private OkHttpClient client() {
        if (requestConfig == null) {
            return HttpClientWrapper.getDefault().getClient();
        }
        return HttpClientWrapper.newClient(requestConfig.getConnectTimeout(), requestConfig.getReadTimeout(),
                requestConfig.getWriteTimeout());
    }
}
