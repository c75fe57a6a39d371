package cn.callalin.android.core.api.request;

import cn.callalin.android.core.api.request.body.RequestBodies;
import cn.callalin.android.core.api.request.body.RequestConfig;
import cn.callalin.android.core.api.request.builder.UrlBuilder;
import cn.callalin.android.core.api.request.interceptor.RequestInterceptor;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptorBase;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 组装一个接口请求：地址为 主机 + 路径 + 公共参数 + 附加参数；build 时先让请求拦截器修改本对象
 */
public class ApiRequestBuilder {

    private String host;
    private String path;
    private String signKey;
    private final Map<String, String> extraParams = new LinkedHashMap<String, String>();
    private RequestConfig requestConfig;
    private CallalinRequest.HttpMethod method = CallalinRequest.HttpMethod.GET;
    private RequestBodies.Body body;
    private final List<RequestInterceptor> requestInterceptors = new ArrayList<RequestInterceptor>();
    private final List<ResponseInterceptorBase> responseInterceptors = new ArrayList<ResponseInterceptorBase>();

    public ApiRequestBuilder(String host, String path, String signKey) {
        this.host = host;
        this.path = path;
        this.signKey = signKey;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSignKey() {
        return signKey;
    }

    /**
     * 替换附加参数
     */
    public void setExtraParams(Map<String, String> params) {
        extraParams.clear();
        addExtraParams(params);
    }

    /**
     * 增加附加参数，同名的覆盖
     */
    public void addExtraParams(Map<String, String> params) {
        if (params != null) {
            extraParams.putAll(params);
        }
    }

    public Map<String, String> getExtraParams() {
        return extraParams;
    }

    public void setRequestConfig(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    public void setMethod(CallalinRequest.HttpMethod method) {
        this.method = method;
    }

    public void setBody(RequestBodies.Body body) {
        this.body = body;
    }

    public void addRequestInterceptors(List<RequestInterceptor> interceptors) {
        if (interceptors != null) {
            requestInterceptors.addAll(interceptors);
        }
    }

    public void setResponseInterceptors(List<ResponseInterceptorBase> interceptors) {
        responseInterceptors.clear();
        if (interceptors != null) {
            responseInterceptors.addAll(interceptors);
        }
    }

    public CallalinRequest build() {
        for (RequestInterceptor interceptor : new ArrayList<RequestInterceptor>(requestInterceptors)) {
            interceptor.intercept(this);
        }
        String url = UrlBuilder.build(host, path, signKey, extraParams);
        return new CallalinRequest(url, method, body, requestConfig, responseInterceptors);
    }
}
