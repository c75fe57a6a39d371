/*
 * Base for HTTP API clients: each request method builds an ApiRequestBuilder from the subclass's
 * host, sign key, extra params and request config plus this client's interceptor lists, sets the
 * method and body, and executes it into an ApiResponse. Subclasses must supply getApiHost and
 * getSignKey and may override the two optional hooks. ApiException, HttpException and
 * InternalException reach callers as they are, and any other Exception is wrapped in
 * InternalException. The GET helpers rethrow these checked exceptions without declaring them.
 */
package cn.callalin.android.core.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.interceptor.ErrorActionInterceptor;
import cn.callalin.android.core.api.interceptor.ForbiddenLogoutInterceptor;
import cn.callalin.android.core.api.model.PageParams;
import cn.callalin.android.core.api.model.PagedResult;
import cn.callalin.android.core.api.request.ApiRequestBuilder;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.body.RequestBodies;
import cn.callalin.android.core.api.request.body.RequestConfig;
import cn.callalin.android.core.api.request.interceptor.RequestInterceptor;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptorBase;
import cn.callalin.android.core.api.util.JsonSerializer;
import cn.callalin.android.core.data.params.NameValuePair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class ApiClient {

    /**
     * Shared by every request this client builds, so an interceptor added later applies to all
     * requests from then on.
     */
    private final List<RequestInterceptor> requestInterceptors = new ArrayList<RequestInterceptor>();
    /**
     * The constructor adds the logout and error-action interceptors first, so any interceptor
     * added through addResponseInterceptor sits after them in the list.
     */
    private final List<ResponseInterceptorBase> responseInterceptors = new ArrayList<ResponseInterceptorBase>();

    protected abstract String getApiHost();

    protected abstract String getSignKey();

    /**
     * Null by default, meaning no extra params; createDefaultBuilder reads it again for every
     * request.
     */
    protected Map<String, String> getExtraParams() {
        return null;
    }

    protected RequestConfig getRequestConfig() {
        return null;
    }

    public ApiClient() {
        responseInterceptors.add(new ForbiddenLogoutInterceptor());
        responseInterceptors.add(new ErrorActionInterceptor());
    }

    protected void addRequestInterceptor(RequestInterceptor requestInterceptor) {
        if (requestInterceptor != null) {
            requestInterceptors.add(requestInterceptor);
        }
    }

    protected void addResponseInterceptor(ResponseInterceptorBase interceptor) {
        if (interceptor != null) {
            responseInterceptors.add(interceptor);
        }
    }

    protected ApiResponse httpGet(String uri) {
        try {
            // The inner try keeps the three API exception types as they are and wraps any other
            // Exception; the outer catch then rethrows the result through sneakyThrow, so callers
            // get checked exceptions this method does not declare.
            try {
                ApiRequestBuilder builder = createDefaultBuilder(uri);
                builder.setMethod(CallalinRequest.HttpMethod.GET);
                return builder.build().execute();
            } catch (ApiException | InternalException | HttpException e) {
                throw e;
            } catch (Exception e) {
                throw new InternalException(e);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    protected <T> T httpGetData(String uri, Class<T> clazz) throws ApiException, InternalException {
        return httpGet(uri).getData(clazz);
    }

    /**
     * Declares no exceptions, yet InternalException and the other API exceptions from httpGet or
     * getDataArray can still reach the caller unchecked.
     */
    protected <T> List<T> httpGetDataList(String uri, Class<T> clazz) {
        return httpGet(uri).getDataArray(clazz);
    }

    /**
     * 分页获取数据通用函数
     *
     * @param uri      访问的地址
     * @param cursor   分页游标
     * @param classOfT 数据对象类型
     * @return 分页返回
     * @throws InternalException
     */
    protected <T> PagedResult<T> httpGetFetchMoreResponse(StringBuilder uri, PageParams cursor, Class<T> classOfT) throws InternalException {
        // Appends the page params to the caller's StringBuilder in place, so the builder passed in
        // has changed after the call.
        JsonSerializer.appendPageParams(uri, cursor);
        return httpGet(uri.toString()).parseFetchMoreResponse(classOfT);
    }

    protected ApiResponse httpPost(String uri, byte[] body) throws ApiException, HttpException, InternalException {
        // Sends the body as plain bytes, without gzip.
        return httpPost(uri, body, false);
    }

    protected ApiResponse httpPost(String uri, byte[] body, boolean gzip) throws ApiException, HttpException, InternalException {
        try {
            ApiRequestBuilder builder = createDefaultBuilder(uri);
            builder.setMethod(CallalinRequest.HttpMethod.POST);
            if (gzip) {
                builder.setBody(RequestBodies.ofGzipBytes(body));
            } else {
                builder.setBody(RequestBodies.ofBytes(body));
            }
            return builder.build().execute();
        } catch (ApiException | InternalException | HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    protected ApiResponse httpPost(String uri, List<NameValuePair> parameters) throws ApiException, HttpException, InternalException {
        try {
            ApiRequestBuilder builder = createDefaultBuilder(uri);
            builder.setMethod(CallalinRequest.HttpMethod.POST);
            builder.setBody(RequestBodies.ofParams(parameters));
            return builder.build().execute();
        } catch (ApiException | InternalException | HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    protected ApiResponse httpPostEncrypted(String uri, String body) throws ApiException, HttpException, InternalException {
        try {
            ApiRequestBuilder builder = createDefaultBuilder(uri);
            builder.setMethod(CallalinRequest.HttpMethod.POST);
            // A null body throws here, and the generic catch below wraps that in
            // InternalException.
            builder.setBody(RequestBodies.ofEncryptedBytes(body.getBytes("UTF-8")));
            return builder.build().execute();
        } catch (ApiException | InternalException | HttpException e) {
            throw e;
        } catch (Exception e) {
            throw new InternalException(e);
        }
    }

    private ApiRequestBuilder createDefaultBuilder(String uri) {
        // The hooks are read on every call, so a subclass can change host, key, params or config
        // between requests.
        ApiRequestBuilder builder = new ApiRequestBuilder(getApiHost(), uri, getSignKey());
        builder.setExtraParams(getExtraParams());
        builder.setRequestConfig(getRequestConfig());
        builder.addRequestInterceptors(requestInterceptors);
        builder.setResponseInterceptors(responseInterceptors);
        return builder;
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
        // E is inferred as RuntimeException at each call site, so the unchecked cast lets any
        // Throwable pass without a throws clause; the RuntimeException return type only lets
        // callers write throw sneakyThrow(t), since the method never returns.
        throw (E) t;
    }
}
