/*
 * Posts a raw byte body of logs to the collector endpoint through the shared ApiClient POST. Every
 * failure is logged and turned into a null result instead of being thrown.
 */
package cn.callalin.android.core.stat.oort.api;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.utils.LogUtils;

import com.alibaba.fastjson.JSONException;

public class LogSendApi extends ApiClient {

    @Override
    protected String getApiHost() {
        return "http://collector.example";
    }

    @Override
    protected String getSignKey() {
        return "YOUR_LOG_SIGN_KEY";
    }

    /**
     * Returns the parsed response on success and null whenever the request throws, so callers must
     * check for null before reading it.
     */
    public ApiResponse send(byte[] body) {
        ApiResponse response = null;
        try {
            response = httpPost("/api/open/receiver/send.htm", body, true);
        } catch (ApiException e) {
            LogUtils.logException("默认替换", e);
        } catch (HttpException e) {
            LogUtils.logException("默认替换", e);
        } catch (InternalException e) {
            LogUtils.logException("默认替换", e);
        } catch (JSONException e) {
            LogUtils.logException("默认替换", e);
        } catch (Exception e) {
            LogUtils.logException("默认替换", e);
        }
        return response;
    }
}
