package cn.callalin.android.ui.framework.http.request;

import cn.callalin.android.ui.framework.http.callback.RequestCallback;

import java.util.Map;

/**
 * GET 请求，响应的 data 解析为 responseClass（BaseErrorModel 的子类映射整个响应）。
 * apiName 是接口的签名 key，baseUrl 是主机，path 是接口路径；headers 随附加参数（ApiClient.getExtraParams）发出。
 */
public class JsonRequest<T> extends Request<T> {

    private final ModelRequest<T> parser;

    public JsonRequest(int retryCount,
                       String apiName,
                       String baseUrl,
                       String path,
                       Map<String, String> params,
                       Map<String, String> headers,
                       RequestCallback<T> callback,
                       Class<T> responseClass) {
        super(retryCount, 0, baseUrl, path, apiName, params, headers, callback);
        this.parser = new ModelRequest<T>(0, baseUrl, path, apiName, params, headers, null, responseClass);
    }

    @Override
    protected T parseResponse(cn.callalin.android.core.api.ApiResponse apiResponse) {
        return parser.parseResponse(apiResponse);
    }
}
