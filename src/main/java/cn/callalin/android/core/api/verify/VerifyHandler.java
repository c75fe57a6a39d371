/*
 * Router handler holding one VerifyCallback, which verification screens find by action URL and
 * report to.
 */
package cn.callalin.android.core.api.verify;

import cn.callalin.android.core.activity.UrlRouter;

public abstract class VerifyHandler implements UrlRouter.UrlHandler {

    private VerifyCallback callback;

    public void setCallback(VerifyCallback callback) {
        this.callback = callback;
    }

    // 回调只触发一次
    public void notifyResult(boolean success) {
        if (callback != null) {
            VerifyCallback cb = callback;
            // Cleared before the call, so a later notifyResult does nothing.
            callback = null;
            cb.onResult(success);
        }
    }

}
