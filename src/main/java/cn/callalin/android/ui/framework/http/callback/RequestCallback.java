package cn.callalin.android.ui.framework.http.callback;

/**
 * JsonRequestBuilder 生成的请求的结果回调
 */
public interface RequestCallback<M> extends ResponseCallback<M> {
}
