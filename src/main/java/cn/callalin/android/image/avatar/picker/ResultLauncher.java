/*
 * Launches an activity and delivers its result to a callback without the caller handling
 * onActivityResult. Each instance registers a broadcast receiver at construction, and every start
 * is routed through EmptyResultActivity. Relayed results with a matching code go through the
 * subclass's parseResult to the callback. stop unregisters the receiver.
 */
package cn.callalin.android.image.avatar.picker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.image.avatar.activity.EmptyResultActivity;

import java.util.concurrent.atomic.AtomicInteger;

public abstract class ResultLauncher<T> {
    /**
     * Shared by all instances, so each generated code is one more than the last one handed out by
     * any launcher.
     */
    private static final AtomicInteger requestCodes = new AtomicInteger(1988);

    /**
     * Set by the last startForResult that found an activity. Every launcher receives every result
     * broadcast, so broadcasts with a different "__request_code__" are dropped.
     */
    private int requestCode;
    private Callback<T> callback;
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback != null) {
                // A null Intent reaches the callback as a null result, without calling
                // parseResult.
                if (intent == null) {
                    callback.onResult(null);
                    return;
                }

                int requestCode = intent.getIntExtra("__request_code__", 0);
                int resultCode = intent.getIntExtra("__result_code__", 0);
                if (requestCode == ResultLauncher.this.requestCode) {
                    T result = parseResult(resultCode, intent);
                    callback.onResult(result);
                }
            }
        }
    };

    public ResultLauncher() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.callalin.android_result");
        configureFilter(filter);
        AppConfig.getBroadcastManager().registerReceiver(resultReceiver, filter);
    }

    public void start(Intent intent) {
        startForResult(-1, intent);
    }

    public void startForResult(int requestCode, Intent intent) {
        Activity activity = AppConfig.getActivity();
        if (activity != null) {
            // Any code of 0 or below, such as the -1 passed by start, is replaced by the next
            // shared counter value.
            this.requestCode = requestCode <= 0 ? requestCodes.incrementAndGet() : requestCode;
            Intent request = new Intent();
            request.putExtras(intent);
            ComponentName component = intent.getComponent();
            if (component != null) {
                request.putExtra("__request_activity_class__", component.getClassName());
            }
            request.putExtra("__request_activity_request_code__", this.requestCode);
            request.setAction(intent.getAction());
            request.setData(intent.getData());
            // The relay is started instead of the target. The original component survives only as
            // a class name, and the result comes back as a broadcast.
            request.setComponent(new ComponentName(activity, EmptyResultActivity.class));
            activity.startActivity(request);
        }
    }

    protected abstract T parseResult(int resultCode, Intent data);

    public void stop() {
        if (resultReceiver != null) {
            AppConfig.getBroadcastManager().unregisterReceiver(resultReceiver);
            resultReceiver = null;
        }
    }

    protected void configureFilter(IntentFilter filter) {

    }

    public void setCallback(Callback<T> callback) {
        this.callback = callback;
    }

    public interface Callback<T> {
        void onResult(T result);
    }
}
