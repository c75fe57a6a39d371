package cn.callalin.android.core.utils;

/**
 * URL 解码
 */
public class UrlEncodingUtils {

    private UrlEncodingUtils() {
    }

    public static String decodeUrl(String text, String charset) {
        return UrlUtils.decodeUrl(text, charset);
    }
}
