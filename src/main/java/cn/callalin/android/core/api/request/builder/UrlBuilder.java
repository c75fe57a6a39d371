package cn.callalin.android.core.api.request.builder;

import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlSigner;

import java.util.Map;

/**
 * 完整的接口地址：主机 + 路径 + 系统参数 + 附加参数，有签名密钥时签名
 */
public class UrlBuilder {

    private UrlBuilder() {
    }

    public static String build(String host, String path, String signKey, Map<String, String> extraParams) {
        StringBuilder sb = new StringBuilder();
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            sb.append(path);
        } else {
            sb.append(host == null ? "" : host);
            if (path != null) {
                sb.append(path);
            }
        }
        ApiUrlBuilder.appendParams(sb, null, extraParams, true, null);
        String url = sb.toString();
        if (StringUtils.isNotEmpty(signKey)) {
            url = UrlSigner.signUrl(url, signKey);
        }
        return url;
    }
}
