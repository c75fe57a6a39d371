/*
 * Lists the error actions the client knows, each with a full URL, the highest version it supports
 * and an optional server error code. shouldIntercept decides whether a numeric error code is
 * handled here. isActionSupported matches an action URL by prefix and checks that the requested
 * version is not newer than the supported one.
 */
package cn.callalin.android.core.api.verify;

import cn.callalin.android.core.utils.StringUtils;

/**
 * 异常处理
 */
public enum ErrorAction {
    DIALOG_DEFAULT("/dialog/default", "1.1"),
    VERIFY_SMS("/verify/sms", "1.0", 444), // 短信验证码
    VERIFY_GEETEST("/verify/geetest", "1.0", 445); // 极验证码

    public static final String BASE_URL = "http://error.nav.example";

    public final String url;
    public final String version;
    public final Integer errorCode;

    ErrorAction(String url, String version) {
        this(url, version, null);
    }

    ErrorAction(String url, String version, Integer errorCode) {
        this.url = BASE_URL + url;
        this.version = version;
        this.errorCode = errorCode;
    }

    /**
     * True for any code from 50000 to 59999, or for a code equal to a declared errorCode (444 or
     * 445); any other code, including 0, is false.
     */
    public static boolean shouldIntercept(int code) {
        if (code >= 50000 && code < 60000) {
            return true;
        }

        for (ErrorAction action : values()) {
            if (action.errorCode != null && action.errorCode == code) {
                return true;
            }
        }

        return false;
    }

    public static boolean isActionSupported(String actionUrl, String version) {
        ErrorAction matchedAction = null;
        if (!StringUtils.isEmpty(actionUrl)) {
            for (ErrorAction action : values()) {
                // This is a prefix match, so a URL with extra path or query text still matches,
                // and the first action in declaration order wins.
                if (actionUrl.startsWith(action.url)) {
                    matchedAction = action;
                    break;
                }
            }
        }

        if (matchedAction == null || StringUtils.isEmpty(version)) {
            return false;
        }

        try {
            // Passes when the supported version is at least the requested one. DIALOG_DEFAULT's
            // "1.1" against "1.0" gives 1 (true), and against "1.2" gives -1 (false). A
            // non-numeric part throws and ends in false.
            return compareVersions(matchedAction.version, version) >= 0;
        } catch (NumberFormatException ignored) {
        }

        return false;
    }

    /**
     * Compares dot-separated numbers part by part and treats missing parts as 0, so "1" equals
     * "1.0".
     */
    private static int compareVersions(String v1, String v2) {
        String[] parts1 = v1.split("\\.");
        String[] parts2 = v2.split("\\.");
        int length = Math.max(parts1.length, parts2.length);
        int result = 0;
        for (int i = 0; i < length; i++) {
            int int1 = i < parts1.length ? Integer.parseInt(parts1[i]) : 0;
            int int2 = i < parts2.length
                    ? Integer.parseInt(parts2[i])
                    : 0;
            result = Integer.valueOf(int1).compareTo(int2);
            if (result != 0) {
                break;
            }
        }
        return result;
    }

}
