/*
 * Request that converts its response into a given class with fastjson. Error-model classes are
 * read from the full JSON object, and all other classes through apiResponse.getData.
 */
package cn.callalin.android.ui.framework.http.request;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.ui.framework.http.callback.ResponseCallback;
import cn.callalin.android.ui.framework.http.model.BaseErrorModel;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class ModelRequest<T> extends BaseRequest<T> {

    private final Class<T> modelClass;

    public ModelRequest(int httpMethod,
                        String apiHost,
                        String baseUrl,
                        String signKey,
                        Map<String, String> queryParams,
                        Map<String, String> extraParams,
                        ResponseCallback<T> callback,
                        Class<T> modelClass) {
        super(httpMethod, apiHost, baseUrl, signKey, queryParams, extraParams, callback);
        this.modelClass = modelClass;
    }

    @Override
    protected T parseResponse(ApiResponse apiResponse) {
        T model = null;
        try {
            // A BaseErrorModel subtype is converted from the complete response object rather than
            // through getData.
            if (BaseErrorModel.class.isAssignableFrom(modelClass)) {
                // 当前 model class 可能为错误消息 model
                model = JSON.toJavaObject(
                        apiResponse.getJsonObject(),
                        modelClass
                );
            } else {
                model = apiResponse.getData(modelClass);
            }
        } catch (Exception e) {
            // Any parsing failure is logged at debug level and yields null. BaseRequest then turns
            // the null into its parse-failure RequestException.
            LogUtils.debug("Exception", e);
        }

        return model;
    }

}
