/*
 * Handles responses whose error code ErrorAction flags for interception. The action URI is read
 * from the response data, and if it is supported it is routed through ActivityRouter via
 * ToastUtils.post. When the action carries retry=true and its handler is a VerifyHandler, the
 * calling thread blocks until the verify callback reports. On success the request runs again and
 * the fresh response is copied into the original. The instance fields carry per-call state between
 * intercept, the helpers and the callback.
 */
package cn.callalin.android.core.api.interceptor;

import android.net.Uri;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.activity.UrlRouter.UrlHandler;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptorBase;
import cn.callalin.android.core.api.verify.ErrorAction;
import cn.callalin.android.core.api.verify.VerifyCallback;
import cn.callalin.android.core.api.verify.VerifyHandler;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.CountDownLatch;

/**
 * 处理需要执行错误动作（action）的响应，必要时等待验证结果后重新请求
 */
public class ErrorActionInterceptor implements ResponseInterceptorBase {

    private CountDownLatch latch; // 用于上锁
    private boolean verified; // 用于记录验证结果。
    /**
     * Set by resolveAction from the retry query flag, and cleared whenever no verify callback can
     * arrive to release a wait.
     */
    private boolean retryPending;

    // 验证结果回调
    private final VerifyCallback verifyCallback = new VerifyCallback() {

        // A result that arrives before any wait (latch still null) is dropped. verified is set
        // before countDown so the waiting thread reads the new value.
        @Override
        public void onResult(final boolean success) {
            if (latch != null) {
                verified = success;
                latch.countDown();
            }
        }
    };

    @Override
    public void intercept(ApiResponse response, CallalinRequest request) throws ApiException, HttpException, InternalException, InterruptedException {
        if (response == null) {
            return;
        }
        int code = response.getErrorCode();
        if (ErrorAction.shouldIntercept(code)) {
            interceptAction(response);
            if (retryPending) {
                // A new latch and a reset verified flag keep an earlier result from carrying over.
                // The await has no timeout, so the thread stays blocked until the callback fires
                // or it is interrupted.
                latch = new CountDownLatch(1);
                verified = false;
                latch.await();
                if (verified) {
                    // The retried response is copied into the original object, so the caller and
                    // later interceptors see the retried result.
                    response.copyFromOtherResponse(request.execute());
                }
            }
        }
    }

    private void interceptAction(ApiResponse response) throws InternalException {
        retryPending = false;

        final String action = resolveAction(response);
        if (!StringUtils.isEmpty(action)) {
            UrlHandler handler = ActivityRouter.findHandler(action.split("\\?")[0]);
            if (handler instanceof VerifyHandler) {
                ((VerifyHandler) handler).setCallback(verifyCallback);
            } else {
                retryPending = false;
            }

            ToastUtils.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            ActivityRouter.canHandle(action);
                        }
                    }
            );
        } else {
            // 不支持的 action 不会有验证回调，不能等待
            retryPending = false;
        }
    }

    /**
     * The retry flag is recorded before the support check and is compared case-insensitively, so
     * "retry=TRUE" counts. An unsupported action returns null, and interceptAction then clears the
     * flag.
     */
    private String resolveAction(ApiResponse response) throws InternalException {
        JSONObject data = response.getData();
        String action = data.getString("action");
        String minVersion = data.getString("minVersion");

        Uri parsedUri = Uri.parse(action);
        boolean needRetry = "true".equalsIgnoreCase(parsedUri.getQueryParameter("retry"));

        if (needRetry) {
            retryPending = true;
        }
        if (ErrorAction.isActionSupported(action, minVersion)) {
            return parsedUri.toString();
        }
        return null;
    }

}
