package com.sawa.module.toast;

import android.content.Context;
import android.widget.Toast;

import cn.callalin.android.core.utils.ToastUtils;

/**
 * Short toasts from any thread: the toast is shown on the main thread with the application context,
 * so a finished screen passed as context does not matter.
 */
public class ToastHelper {

    public static void showToast(final Context context, final String message) {
        if (context == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
