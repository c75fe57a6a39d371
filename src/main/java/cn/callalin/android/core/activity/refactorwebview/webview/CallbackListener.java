/*
 * Lets JsProtocolHandler tell an observer that callback data was queued.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

public interface CallbackListener {
    void onCallbackAdded();
}
