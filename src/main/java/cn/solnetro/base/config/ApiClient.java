package cn.solnetro.base.config;

import android.text.TextUtils;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.a_2;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.CallalinRequest;
import cn.callalin.android.core.config.h;
import cn.callalin.android.core.data.params.d;
import cn.callalin.android.core.utils.k;
import cn.callalin.android.core.utils.l;
import cn.callalin.android.core.utils.y;

import cn.solnetro.base.common.bean.PushInfo;
import cn.solnetro.base.common.bean.TokenInfo;
import cn.solnetro.base.common.ops.ActivityOperator;
import cn.solnetro.base.common.push.PushManager;

import com.sawa.module.R;

import java.util.HashMap;
import java.util.List;

import lombok.SneakyThrows;

/**
 * Api请求相关模块
 */
public class ApiClient extends a_2 {

    private String hostOverride = "";
    public static boolean useTestHost;

    @Override
    protected String getApiHost() {
        if (!TextUtils.isEmpty(hostOverride)) {
            return hostOverride;
        }
        if (!h.j() && !ApiClient.useTestHost) {
            return h.l().getResources().
                    getString(R.string.dao__java_server_host_release);
        }
        return h.l().getResources().getString(R.string.dao__java_server_host);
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
    protected <T> cn.callalin.android.core.api.b.b<T> httpGetFetchMoreResponse(StringBuilder urlBuilder,
            cn.callalin.android.core.api.b.a pageParams, Class<T> clazz) throws InternalException {
        addUserTokenInterceptor();
        addResponseLogInterceptor();
        return super.httpGetFetchMoreResponse(urlBuilder, pageParams, clazz);
    }

    /**
     * 处理Api异常，比如 错误状态码为 6003
     */
    private void handleApiException(ApiException e) {
        ApiResponse apiResponse = e.getApiResponse();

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
            throw e;
        }
    }

    @Override
    protected ApiResponse httpPost(String url, List<d> body) throws ApiException, HttpException, InternalException {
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
        } catch (ApiException e) {
            handleApiException(e);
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
        } catch (ApiException e) {
            handleApiException(e);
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

        addRequestInterceptor(new cn.callalin.android.core.api.request.a.a() {

            @Override
            public void a(cn.callalin.android.core.api.request.a_2 apiRequestBuilder) {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("userToken", TokenInfo.getToken());
                if (!AppConfig.silentLog) {
                    k.e("", "userToken= ***");
                }
                apiRequestBuilder.a(params);

            }
        });
    }

    /**
     * 调试模式下，弹出Toast
     */
    public void showDebugToast(final String message) {
        l.a(new Runnable() {
            @Override
            public void run() {
                if (h.j()) {
                    cn.callalin.android.core.ui.c.a(message);
                }
            }
        });
    }

    public static void initLocalData() {
        l.a(new Runnable() {
            @Override
            public void run() {
                String pushId = PushInfo.getPushId();
                String pushTag = PushInfo.getPushTag();
                if (!y.d(pushId)) {
                    PushManager.removeTag(pushId);
                    PushManager.deleteTag(pushTag);
                }
                ActivityOperator.startIncluded(new String[]{

                }, AppConfig.deviceId);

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
        addResponseInterceptor(new cn.callalin.android.core.api.request.a.b() {
            @Override
            public void a(ApiResponse apiResponse, CallalinRequest request) {
                if (apiResponse.isSuccess()) {
                    String data = apiResponse.getMessage();
                    k.b("error", apiResponse.getErrorCode() + data);
                }
            }
        });
    }

    public void setHostOverride(String hostOverride) {
        this.hostOverride = hostOverride;
    }

}
