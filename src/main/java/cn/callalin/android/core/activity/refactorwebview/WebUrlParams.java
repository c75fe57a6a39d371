/*
 * Static helpers that read page flags and share or channel values from a page URL's query,
 * fragment or path. Query values go through getQueryParam, which returns an empty string for
 * opaque URIs. Fragment values go through getFragmentParam, which decodes them.
 */
package cn.callalin.android.core.activity.refactorwebview;

import android.net.Uri;
import android.support.annotation.NonNull;

import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlUtils;

public class WebUrlParams {
    /**
     * 页面的渠道号
     */
    public static String getPageChannel(@NonNull Uri uri) {
        String host = UrlUtils.getHost(uri.toString());
        try {
            // Only this host has a channel: the path without its leading slash, so /abc gives abc;
            // a null path throws, which is logged and gives an empty string.
            if ("123.click.example".equals(host)) {
                return uri.getPath().substring(1);
            }
        } catch (Exception e) {
            LogUtils.error("e", e);
        }
        return "";
    }

    /**
     * 页面加载完成后是否关闭
     */
    public static boolean isFinishPage(@NonNull Uri uri) {
        return cn.callalin.android.core.activity.refactorwebview.protocol.util.UrlUtils.parseBooleanOrDefault(getQueryParam(uri, "mc-web-finish"), false);
    }

    /**
     * 页面的 tel 协议是否跳转到拨号界面
     */
    public static boolean isTelOpenDialer(@NonNull Uri uri) {
        // True unless mc-web-tel is exactly call, so an absent parameter opens the dialer.
        return !"call".equals(getQueryParam(uri, "mc-web-tel"));
    }

    /**
     * 页面是否由外部唤起（mc-web-call-app=true）：是则在页面根部返回时打开应用首页，否则关闭页面
     */
    public static boolean isCallApp(@NonNull Uri uri) {
        String mcCall = getQueryParam(uri, "mc-web-call-app");
        // Absent or empty means false, so an in-app page closes on back. Otherwise
        // Boolean.parseBoolean applies.
        if (StringUtils.isEmpty(mcCall)) {
            return false;
        }
        return Boolean.parseBoolean(mcCall);
    }

    /**
     * 获取渠道号
     */
    public static String getPlaceChannel(@NonNull String url) {
        // An empty URL gives null, and an absent parameter also comes back null from
        // getQueryParameter.
        return StringUtils.isEmpty(url) ? null : getQueryParam(Uri.parse(url), "placeChannel");
    }

    /**
     * 获取分享数据
     */
    public static String getShareData(@NonNull String url) {
        return getFragmentParam(url, "shareData");
    }

    private static String getFragmentParam(String url, String key) {
        String v = "";
        if (!StringUtils.isEmpty(url) && !StringUtils.isEmpty(key)) {
            try {
                Uri uri = Uri.parse(url);
                String fragment = uri.getEncodedFragment();
                // Splits the raw fragment on & and then on =, keeping only entries with exactly
                // two parts, and the first matching key wins; for example, a=1&shareData=x%20y
                // picks x%20y before decoding.
                if (StringUtils.isNotEmpty(fragment) && fragment.contains(key + "=")) {
                    String[] its = fragment.split("&");
                    for (String st : its) {
                        String[] eqs = st.split("=");
                        if (eqs.length == 2) {
                            if (eqs[0].equals(key)) {
                                v = eqs[1];
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.error("默认替换", e);
            }
            // Decoding runs even when nothing matched, and then it decodes the empty string.
            return UrlUtils.decode(v, "UTF-8");
        } else {
            return "";
        }
    }


    public static String getShareKey(Uri uri) {
        return getQueryParam(uri, "shareKey");
    }

    public static String getShareType(Uri uri) {
        return getQueryParam(uri, "shareType");
    }

    private static String getQueryParam(Uri uri, String key) {
        String paramValue = "";
        if (uri != null && !StringUtils.isEmpty(key)) {
            // Opaque URIs such as mailto:x have no query and return an empty string, because
            // getQueryParameter throws on them.
            if (!uri.isHierarchical()) {
                return paramValue;
            }
            // Null when the key is absent.
            paramValue = uri.getQueryParameter(key);
        }
        return paramValue;
    }
}
