/*
 * Turns a null or unsuccessful response into an ApiException carrying that response, even when the
 * response is null, so code that runs after this check only sees successful responses.
 */
package cn.callalin.android.core.api.interceptor;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptorBase;

public class ResponseValidator implements ResponseInterceptorBase {

    @Override
    public void intercept(ApiResponse response, CallalinRequest request) throws ApiException {
        if (response == null || !response.isSuccess()) {
            throw new ApiException(response);
        }
    }
}
