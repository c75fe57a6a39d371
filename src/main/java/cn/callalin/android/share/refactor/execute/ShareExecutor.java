/*
 * The contract for running a share in two steps, plus the listener types. shareWithCallback loads
 * share data into params and reports to a ShareCallback. shareWithListener performs the platform
 * share and reports to a ShareResultListener, which also receives ShareSDK's
 * PlatformActionListener events.
 */
package cn.callalin.android.share.refactor.execute;

import cn.callalin.android.share.refactor.ShareManager;
import cn.callalin.android.share.refactor.ShareManager.Params;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/**
 * 执行分享请求
 */
public interface ShareExecutor {

    interface ShareCallback {

        void onSuccess(ShareManager.Params params);

        void onFailure(ShareManager.Params params, Throwable error);

    }

    /**
     * Combines the data-step callback with the platform events. It adds onStart, called before a
     * share, and onShareError, for failures reported with params instead of a platform.
     */
    interface ShareResultListener extends ShareCallback, PlatformActionListener {

        void onStart(ShareManager.Params params);

        void onShareError(ShareManager.Params params, Throwable error);

    }

    /**
     * 分享事件监听的适配器
     *
     */
    public abstract class ShareListenerAdapter implements ShareResultListener {

        /**
         * Every adapter method does nothing, so a caller overrides only the events it needs.
         */
        @Override
        public void onShareError(Params params, Throwable error) {

        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {

        }

        @Override
        public void onCancel(Platform platform, int action) {

        }

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {

        }

        @Override
        public void onSuccess(Params params) {
        }

        @Override
        public void onFailure(Params params, Throwable error) {
        }

        @Override
        public void onStart(ShareManager.Params params) {

        }
    }

    /**
     * Performs the platform share. Results arrive through the listener's onStart, onShareError and
     * platform events.
     */
    void shareWithListener(ShareManager.Params params, ShareResultListener resultListener);

    /**
     * Loads share data for params and reports success or failure to the callback.
     */
    void shareWithCallback(ShareManager.Params params, ShareCallback callback);

}
