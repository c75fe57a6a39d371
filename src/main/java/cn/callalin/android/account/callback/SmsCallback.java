/*
 * Callbacks for the outcome of an SMS send: sent, cancelled or failed.
 */
package cn.callalin.android.account.callback;

public interface SmsCallback {

    void onSmsSent(String phone);

    void onCancel();

    void onSmsFailed(String error);
}
