package cn.callalin.android.core.update;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.DeviceUtils;

import java.net.URLEncoder;

/**
 * 应用升级检查：把本应用的包名与版本号发给升级服务，取回服务器上的最新版本信息（无版本时为 null）。
 * 是否比本机版本新由调用方用 AppVersion 比较。
 */
public class UpdateApi extends ApiClient {

    @Override
    protected String getApiHost() {
        return "http://update.sampleapps.example";
    }

    @Override
    protected String getSignKey() {
        return "";
    }

    public CheckUpdateInfo checkUpdate() throws InternalException {
        String version = DeviceUtils.getVersionName();
        StringBuilder uri = new StringBuilder("/api/open/v3/update/check.htm?system=android");
        try {
            uri.append("&packageName=").append(URLEncoder.encode(AppConfig.getPackageName(), "UTF-8"));
            uri.append("&version=").append(URLEncoder.encode(version == null ? "" : version, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new InternalException(e);
        }
        return httpGet(uri.toString()).getData(CheckUpdateInfo.class);
    }
}
