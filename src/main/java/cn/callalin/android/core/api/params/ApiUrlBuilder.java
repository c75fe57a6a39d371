package cn.callalin.android.core.api.params;

import android.os.Build;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.CityProvider;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.device.DeviceId;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.location.LocationUtils;
import cn.callalin.android.core.utils.DeviceUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 拼接接口地址的公共参数（系统参数、注册的动态参数、附加参数）
 */
public class ApiUrlBuilder {

    /**
     * 每次拼接地址时取值的参数
     */
    public interface DynamicValue {
        String getValue();
    }

    private static final Map<String, DynamicValue> dynamicValues = new ConcurrentHashMap<String, DynamicValue>();

    private ApiUrlBuilder() {
    }

    /**
     * 注册一个动态参数；名字为空的不注册
     */
    public static void register(String name, DynamicValue value) {
        if (StringUtils.isEmpty(name) || value == null) {
            return;
        }
        dynamicValues.put(name, value);
    }

    public static void unregister(String name) {
        if (name != null) {
            dynamicValues.remove(name);
        }
    }

    /**
     * 系统参数：平台、应用、版本、设备、位置与城市
     */
    public static HashMap<String, String> defaultParams() {
        HashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("_platform", "android");
        if (AppConfig.getApplication() != null) {
            putIfNotEmpty(params, "_appName", safe(new Value() {
                public String get() {
                    return DeviceUtils.getAppName();
                }
            }));
            putIfNotEmpty(params, "_version", safe(new Value() {
                public String get() {
                    return DeviceUtils.getVersionName();
                }
            }));
            putIfNotEmpty(params, "_device", safe(new Value() {
                public String get() {
                    return DeviceId.getDeviceId();
                }
            }));
        }
        putIfNotEmpty(params, "_system", Build.VERSION.RELEASE);
        putIfNotEmpty(params, "_manufacturer", Build.MANUFACTURER);
        putIfNotEmpty(params, "_model", Build.MODEL);

        LocationInfo location = LocationUtils.getLocation();
        if (location != null) {
            params.put("_latitude", String.valueOf(location.getLatitude()));
            params.put("_longitude", String.valueOf(location.getLongitude()));
            putIfNotEmpty(params, "_gpsCity", location.getCityName());
        }
        CityProvider cityProvider = AppConfig.getCityProvider();
        if (cityProvider != null) {
            putIfNotEmpty(params, "_userCity", cityProvider.getCity());
        }
        for (Map.Entry<String, DynamicValue> entry : dynamicValues.entrySet()) {
            putIfNotEmpty(params, entry.getKey(), entry.getValue().getValue());
        }
        return params;
    }

    /**
     * 系统参数，另附协议版本 _protocolVersion（为空时不附）
     */
    public static Map<String, String> buildParams(String protocolVersion) {
        HashMap<String, String> params = defaultParams();
        putIfNotEmpty(params, "_protocolVersion", protocolVersion);
        return params;
    }

    /**
     * 向地址追加参数
     *
     * @param url             地址，原地修改
     * @param protocolVersion 协议版本，为空时不附
     * @param extraParams     附加参数，可为 null
     * @param systemParams    是否附系统参数
     * @param moreParams      另外的参数，可为 null
     */
    public static void appendParams(StringBuilder url, String protocolVersion, Map<String, String> extraParams,
                                    boolean systemParams, List<NameValuePair> moreParams) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (systemParams) {
            params.putAll(buildParams(protocolVersion));
        } else if (StringUtils.isNotEmpty(protocolVersion)) {
            params.put("_protocolVersion", protocolVersion);
        }
        if (extraParams != null) {
            for (Map.Entry<String, String> e : extraParams.entrySet()) {
                if (StringUtils.isNotEmpty(e.getKey()) && e.getValue() != null) {
                    params.put(e.getKey(), e.getValue());
                }
            }
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            appendParam(url, e.getKey(), e.getValue());
        }
        if (moreParams != null) {
            for (NameValuePair p : moreParams) {
                if (p != null && StringUtils.isNotEmpty(p.getName())) {
                    appendParam(url, p.getName(), p.getValue());
                }
            }
        }
    }

    /**
     * 返回追加了这些参数的地址
     */
    public static String appendParamList(String url, List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder(url);
        appendParams(sb, null, null, false, params);
        return sb.toString();
    }

    private static void appendParam(StringBuilder url, String name, String value) {
        // A bare trailing '?' or '&' takes the parameter without another separator.
        int len = url.length();
        char last = len > 0 ? url.charAt(len - 1) : 0;
        if (last != '?' && last != '&') {
            url.append(url.indexOf("?") >= 0 ? '&' : '?');
        }
        url.append(encode(name)).append('=').append(encode(value == null ? "" : value));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    private static void putIfNotEmpty(Map<String, String> params, String name, String value) {
        if (StringUtils.isNotEmpty(name) && StringUtils.isNotEmpty(value)) {
            params.put(name, value);
        }
    }

    private interface Value {
        String get();
    }

    private static String safe(Value value) {
        try {
            return value.get();
        } catch (Exception e) {
            LogUtils.debug("ApiUrlBuilder", e);
            return null;
        }
    }
}
