package cn.callalin.android.ui.framework.http.callback;

import android.support.annotation.NonNull;

import cn.callalin.android.ui.framework.http.exception.RequestException;

/**
 * RequestTask passes both callbacks through ToastUtils.post and ignores WeakRefLostException
 * thrown from them.
 */
public interface ResponseCallback<M> {

    void onSuccess(@NonNull M model);

    void onError(RequestException error);

}
