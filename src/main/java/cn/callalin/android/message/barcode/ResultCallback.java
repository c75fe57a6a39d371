package cn.callalin.android.message.barcode;

/**
 * Receives the result of a barcode job (null when it failed).
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
