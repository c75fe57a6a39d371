/*
 * Extends the base API client for this app and chooses the server host. Every request method
 * overridden here first adds a user-token request interceptor and an error-logging response
 * interceptor, then delegates to the parent. The plain GET and POST overrides also catch
 * ApiException, pass it to handleApiException and rethrow it unchanged, so callers still see the
 * failure. Error code 6003 triggers initLocalData. That method posts a runnable which drops the
 * push tags, clears the stored token and hands activity handling to ActivityOperator.
 */
package cn.solnetro.base.config;

import android.app.Activity;
import android.text.TextUtils;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.model.PageParams;
import cn.callalin.android.core.api.model.PagedResult;
import cn.callalin.android.core.api.request.ApiRequestBuilder;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.api.request.interceptor.RequestInterceptor;
import cn.callalin.android.core.api.request.interceptor.ResponseInterceptorBase;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.ToastUtils;

import cn.solnetro.base.common.bean.PushInfo;
import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.base.common.ops.ActivityOperator;
import cn.solnetro.base.common.push.PushHelper;

import com.sawa.module.R;

import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Api请求相关模块
 */
public class ApiClient extends cn.callalin.android.core.api.ApiClient {

    /**
     * Set through setHostOverride. Any non-empty value takes priority over both configured hosts.
     */
    private String hostOverride = "";
    public static boolean useReleaseHost;

    @Override
    protected String getApiHost() {
        // A null or empty override falls through to the configured hosts, because
        // TextUtils.isEmpty covers both cases.
        if (!TextUtils.isEmpty(hostOverride)) {
            return hostOverride;
        }
        // In a debug build the result is dao__java_server_host whatever the flag says. In a
        // non-debug build, the release host is used when useReleaseHost is false, and
        // dao__java_server_host when it is true.
        if (!cn.callalin.android.core.config.AppConfig.isDebug() && !ApiClient.useReleaseHost) {
            return cn.callalin.android.core.config.AppConfig.getApplication().getResources().
                    getString(R.string.dao__java_server_host_release);
        }
        return cn.callalin.android.core.config.AppConfig.getApplication().getResources().getString(R.string.dao__java_server_host);
    }


    @Override
    protected String getSignKey() {
        return "";
    }


    /**
     * 加密的post请求
     */
    @Override
    protected ApiResponse httpPostEncrypted(String url, String body) throws ApiException, HttpException, InternalException {
        addUserTokenInterceptor();
        addResponseLogInterceptor();
        return super.httpPostEncrypted(url, body);
    }

    /**
     * 获取更多内容
     */
    @Override
    protected <T> PagedResult<T> httpGetFetchMoreResponse(StringBuilder urlBuilder,
            PageParams pageParams, Class<T> clazz) throws InternalException {
        addUserTokenInterceptor();
        addResponseLogInterceptor();
        return super.httpGetFetchMoreResponse(urlBuilder, pageParams, clazz);
    }

    /**
     * 处理Api异常，比如 错误状态码为 6003
     */
    private void handleApiException(ApiException e) {
        ApiResponse apiResponse = e.getApiResponse();

        // Code 6003 resets local login data and shows the message as a toast in debug builds only.
        // Codes below 1000, for example 500, go to handleErrorResponse. Any other code, for
        // example 4001, is only rethrown.
        if (apiResponse.getErrorCode() == 6003) {
            initLocalData();
            showDebugToast(e.getMessage());
        } else if (apiResponse.getErrorCode() < 1000) {
            handleErrorResponse(apiResponse);
        }
    }

    @Override
    protected ApiResponse httpPost(String url, byte[] body) throws ApiException, HttpException, InternalException {
        try {
            addUserTokenInterceptor();
            addResponseLogInterceptor();
            return super.httpPost(url, body);
        } catch (ApiException e) {
            handleApiException(e);
            // Rethrown after handling so the caller's own error path still runs.
            throw e;
        }
    }

    @Override
    protected ApiResponse httpPost(String url, List<NameValuePair> body) throws ApiException, HttpException, InternalException {
        try {
            addUserTokenInterceptor();
            addResponseLogInterceptor();
            return super.httpPost(url, body);
        } catch (ApiException e) {
            handleApiException(e);
            throw e;
        }
    }

    @Override
    protected ApiResponse httpPost(String url, byte[] body, boolean isEncrypt) throws ApiException, HttpException, InternalException {
        try {
            addUserTokenInterceptor();
            addResponseLogInterceptor();
            return super.httpPost(url, body, isEncrypt);
        } catch (ApiException e) {
            handleApiException(e);
            throw e;
        }
    }

    @SneakyThrows
    @Override
    protected ApiResponse httpGet(String url) {
        try {
            addUserTokenInterceptor();
            addResponseLogInterceptor();
            return super.httpGet(url);
        } catch (Exception e) {
            // The super throws its API exceptions without declaring them.
            if (e instanceof ApiException) {
                handleApiException((ApiException) e);
            }
            throw e;
        }
    }

    @Override
    protected <T> T httpGetData(String url, Class<T> clazz) throws ApiException, InternalException {
        try {
            addUserTokenInterceptor();
            addResponseLogInterceptor();
            return super.httpGetData(url, clazz);
        } catch (ApiException e) {
            handleApiException(e);
            throw e;
        }
    }

    @SneakyThrows
    @Override
    protected <T> List<T> httpGetDataList(String url, Class<T> clazz) {
        try {
            addUserTokenInterceptor();
            addResponseLogInterceptor();
            return super.httpGetDataList(url, clazz);
        } catch (Exception e) {
            // The super throws its API exceptions without declaring them.
            if (e instanceof ApiException) {
                handleApiException((ApiException) e);
            }
            throw e;
        }
    }

    /**
     * 错误请求处理
     */
    private void handleErrorResponse(ApiResponse apiResponse) {
    }

    /**
     * 用户认证拦截请求
     */
    public void addUserTokenInterceptor() {

        addRequestInterceptor(new RequestInterceptor() {

            @Override
            public void intercept(ApiRequestBuilder apiRequestBuilder) {
                HashMap<String, String> params = new HashMap<String, String>();
                // The token is read when the request is built, not when the interceptor is added.
                params.put("userToken", TokenInfo.getToken());
                if (!AppConfig.silentLog) {
                    // Logs only a masked placeholder, and only when silentLog is false.
                    LogUtils.error("", "userToken= ***");
                }
                apiRequestBuilder.addExtraParams(params);

            }
        });
    }

    /**
     * 调试模式下，弹出Toast
     */
    public void showDebugToast(final String message) {
        // The debug check runs inside the posted runnable, at the time it executes, not when
        // showDebugToast is called.
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                if (cn.callalin.android.core.config.AppConfig.isDebug()) {
                    DialogUtils.showToast(message);
                }
            }
        });
    }

    /**
     * Static, and all its work is posted through ToastUtils.post, so handleApiException can call
     * it from inside a request method.
     */
    public static void initLocalData() {
        ToastUtils.post(new Runnable() {
            @Override
            public void run() {
                String pushId = PushInfo.getPushId();
                String pushTag = PushInfo.getPushTag();
                // Push tags are removed only when a push id is stored. The token is cleared in
                // either case.
                if (!StringUtils.isEmpty(pushId)) {
                    PushHelper.removeTag(pushId);
                    PushHelper.deleteTag(pushTag);
                }
                TokenInfo.clear();
                // The screen in front opens the sign-in screen; the others close below.
                Activity current = cn.callalin.android.core.config.AppConfig.getActivity();
                // If there is no front activity, the array holds a single empty name.
                ActivityOperator.startIncluded(new String[]{
                        current != null ? current.getClass().getSimpleName() : ""
                }, AppConfig.deviceId);

                // The two shared key values are passed as the exclusion list for the activities
                // that get finished.
                ActivityOperator.finishExcluded(new String[]{
                        AppConfig.sharedKeyOne, AppConfig.sharedKeyTwo
                });

            }
        });

    }

    /**
     * 返回体日志拦截器
     */
    public void addResponseLogInterceptor() {
        addResponseInterceptor(new ResponseInterceptorBase() {
            @Override
            public void intercept(ApiResponse apiResponse, CallalinRequest request) {
                // Only failed responses are logged, as the error code joined directly to the
                // message. For example, code 6003 with message "expired" is logged as
                // "6003expired".
                if (!apiResponse.isSuccess()) {
                    String data = apiResponse.getMessage();
                    LogUtils.debug("error", apiResponse.getErrorCode() + data);
                }
            }
        });
    }

    /**
     * Passing null or an empty string brings back the configured host choice in getApiHost.
     */
    public void setHostOverride(String hostOverride) {
        this.hostOverride = hostOverride;
    }

}
