/*
 * Receives one verification outcome; true means the server accepted the answer.
 */
package cn.callalin.android.core.api.verify;

public interface VerifyCallback {

    void onResult(boolean success);

}
