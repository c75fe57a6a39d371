/*
 * Thread-safe map of URL query parameters that silently drops entries with an empty key or value.
 * Typed put helpers turn numbers into strings, and the putIfGtZero variants also skip non-positive
 * values. toString renders the map as a query string, and the static addUrlParamMap appends a
 * map's entries to an existing URL.
 */
package cn.callalin.android.select.car.library.utils;

import android.net.Uri;
import android.text.TextUtils;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * URL参数map，忽略空的键或值
 */
public class AscUrlParamMap extends ConcurrentHashMap<String, String> {
    @Override
    public String put(String key, String value) {
        // Filtering here also keeps nulls away from ConcurrentHashMap, which throws on null keys
        // or values. The null returned for a dropped entry looks the same as "no previous value".
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return null;
        } else {
            return super.put(key, value);
        }
    }

    @Override
    public String toString() {
        Uri.Builder builder = Uri.parse("").buildUpon();
        Set<String> keys = keySet();
        // Parameters come out in the map's iteration order, which need not match the order they
        // were put.
        for (String key : keys) {
            builder.appendQueryParameter(key, get(key));
        }
        return builder.toString();
    }

    public static String addUrlParamMap(String url, AscUrlParamMap paramMap) {
        if (!ListUtils.isEmpty(paramMap)) {
            StringBuilder stringBuilder = new StringBuilder(url);
            for (Map.Entry<String, String> entry : paramMap.entrySet()) {
                // A URL without '?' gets one, a URL ending in '?' gets nothing, and any other gets
                // '&'. E.g. "a/b" plus {k=v} gives "a/b?k=v", and "a/b?x=1" gives "a/b?x=1&k=v".
                if (stringBuilder.indexOf("?") == -1) {
                    stringBuilder.append("?");
                } else if (stringBuilder.indexOf("?") != stringBuilder.length() - 1) {
                    stringBuilder.append("&");
                }
                stringBuilder.append(UrlUtils.encodeUrl(entry.getKey(), "UTF-8"));
                stringBuilder.append("=");
                stringBuilder.append(UrlUtils.encodeUrl(entry.getValue(), "UTF-8"));
            }
            url = stringBuilder.toString();
        }
        return url;
    }

    public void putIfNotEmpty(String key, String value) {
        if (!StringUtils.isEmpty(value)) {
            this.put(key, value);
        }
    }

    public void put(String key, int value) {
        this.put(key, String.valueOf(value));
    }

    public void putIfGtZero(String key, int value) {
        if (value > 0) {
            this.put(key, String.valueOf(value));
        }
    }

    public void put(String key, long value) {
        this.put(key, String.valueOf(value));
    }

    public void putIfGtZero(String key, long value) {
        if (value > 0) {
            this.put(key, String.valueOf(value));
        }
    }

    public void put(String key, float value) {
        this.put(key, String.valueOf(value));
    }

    public void putIfGtZero(String key, float value) {
        // Written as !(value <= 0), so NaN passes and is stored as "NaN", while 0 and negatives
        // are skipped.
        if (!(value <= 0)) {
            this.put(key, String.valueOf(value));
        }
    }
}
