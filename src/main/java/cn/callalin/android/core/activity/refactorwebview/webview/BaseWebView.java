/*
 * Base class for the app's web views. It screens addJavascriptInterface calls: a non-null object
 * is handed on to WebView, and a null object is rejected according to AppConfig.isDebug. The four
 * constructors only forward to the matching WebView constructors.
 */
package cn.callalin.android.core.activity.refactorwebview.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

import cn.callalin.android.core.config.AppConfig;

/**
 * WebView that refuses null JavaScript interface objects (throws in debug builds, ignores otherwise).
 */
public abstract class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * WebView gained this four-argument constructor in API 21, so this constructor must not be
     * used on older devices.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        // The debug exception message includes the name argument, which points to the failing
        // registration. In release builds the call returns without registering anything under that
        // name.
        if (object == null) {
            if (AppConfig.isDebug()) {
                throw new RuntimeException(name + "的js接口的对象不能为null");
            }
        } else {
            super.addJavascriptInterface(object, name);
        }
    }
}
