/*
 * Holds a toast type enum and a Handler bound to the main looper, created at class initialization.
 */
package cn.callalin.android.ui.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * 自定义toast
 */
public class ToastView {

    private enum Type {
        COMMON, UPDATE;
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());


}
