/*
 * Gives share-service JSON requests a common API name and base URL; subclasses add path, response
 * class and parameters.
 */
package cn.callalin.android.share.refactor.http;

import cn.callalin.android.ui.framework.http.builder.JsonRequestBuilder;

public abstract class BaseShareRequest<T> extends JsonRequestBuilder<T> {

    @Override
    protected String getApiName() {
        return "YOUR_SIGN_KEY";
    }

    @Override
    protected String getBaseUrl() {
        return "http://share.example";
    }

}
