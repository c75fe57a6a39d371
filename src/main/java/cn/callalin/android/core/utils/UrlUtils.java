package cn.callalin.android.core.utils;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL 编解码与主机名
 */
public class UrlUtils {

    private UrlUtils() {
    }

    /**
     * 编码失败或为 null 时原样返回
     */
    public static String encodeUrl(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return URLEncoder.encode(text, charset);
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * 解码失败或为 null 时原样返回
     */
    public static String decodeUrl(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            return URLDecoder.decode(text, charset);
        } catch (Exception e) {
            return text;
        }
    }

    public static String decode(String text, String charset) {
        return decodeUrl(text, charset);
    }

    /**
     * 地址的主机名，无法解析时为 null
     */
    public static String getHost(String url) {
        if (url == null) {
            return null;
        }
        return Uri.parse(url).getHost();
    }
}
