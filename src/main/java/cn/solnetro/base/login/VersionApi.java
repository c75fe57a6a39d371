/*
 * Asks the Android app-version check endpoint for update information, setting the client's host
 * override before the GET. The response data is mapped to UpDataBean.
 */
package cn.solnetro.base.login;

import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.base.config.ApiClient;

public class VersionApi extends ApiClient {

    /**
     * 检查版本更新
     *
     */
    public UpDataBean checkVersion() throws InternalException {
        super.setHostOverride("https://api.example");
        return httpGet("/api/open/app-version/check-version.htm?system=ANDROID")
                .getData(UpDataBean.class);
    }
}
