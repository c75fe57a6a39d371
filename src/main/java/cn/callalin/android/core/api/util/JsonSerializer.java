package cn.callalin.android.core.api.util;

import cn.callalin.android.core.api.model.PageParams;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 分页参数写入请求地址
 */
public class JsonSerializer {

    private JsonSerializer() {
    }

    /**
     * 在地址后追加 cursor（有值时）与 pageSize；地址已带参数时用 & 连接
     */
    public static void appendPageParams(StringBuilder url, PageParams pageParams) {
        if (url == null || pageParams == null) {
            return;
        }
        if (pageParams.getCursor() != null && pageParams.getCursor().length() > 0) {
            appendParam(url, "cursor", pageParams.getCursor());
        }
        if (pageParams.getPageSize() > 0) {
            appendParam(url, "pageSize", String.valueOf(pageParams.getPageSize()));
        }
    }

    private static void appendParam(StringBuilder url, String name, String value) {
        url.append(url.indexOf("?") >= 0 ? '&' : '?').append(name).append('=');
        try {
            url.append(URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            url.append(value);
        }
    }
}
