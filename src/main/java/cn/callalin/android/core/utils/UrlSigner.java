package cn.callalin.android.core.utils;

import cn.callalin.android.core.jni.Riddle;
import cn.callalin.android.core.security.Encoding;

import java.net.URI;

public class UrlSigner {

    /**
     * Removes any existing sign parameter from the path and query, signs the rest
     * and appends the new sign parameter.
     */
    public static String signUrl(String uriStr, String signKey) {
        // Any failure, including a malformed URI, returns null. Only path and query are signed;
        // scheme, host and port are not.
        try {
            URI uri = new URI(uriStr);
            String withPath = uri.getRawPath();
            if (uri.getRawQuery() != null) {
                // '+' becomes "%20" before signing, so the signed text and the returned query
                // match.
                withPath += "?" + uri.getRawQuery().replace("+", "%20");
            }
            // Only the first "sign" parameter of the query is removed, up to the next '&' or the end.
            int queryIndex = withPath.indexOf('?');
            int signStartIndex = queryIndex == -1 ? -1 : ("&" + withPath.substring(queryIndex + 1)).indexOf("&sign=");
            if (signStartIndex != -1) {
                signStartIndex += queryIndex + 1;
            }
            int signEndIndex = -1;
            if (signStartIndex != -1) {
                for (int i = signStartIndex + 5; i < withPath.length(); i++) {
                    if (withPath.charAt(i) == '&') {
                        signEndIndex = i;
                        break;
                    }
                }
            }
            StringBuilder sb = new StringBuilder(withPath);
            if (signStartIndex != -1) {
                if (signEndIndex != -1) {
                    // Removes the parameter with the '&' after it, so "/a?sign=ab&b=1" becomes
                    // "/a?b=1".
                    sb.delete(signStartIndex, signEndIndex + 1);
                } else {
                    sb.delete(signStartIndex, withPath.length());
                    // Drops the separator left before a trailing parameter, e.g. "/a?x=1&sign=ab"
                    // becomes "/a?x=1".
                    if (sb.charAt(signStartIndex - 1) == '&' || sb.charAt(signStartIndex - 1) == '?') {
                        sb.deleteCharAt(signStartIndex - 1);
                    }
                }
            }
            withPath = sb.toString();
            // '&' follows an existing query, nothing follows a bare trailing '?', and '?' is added
            // when there is no query.
            int wwwStartIndex = withPath.indexOf('?');
            if (wwwStartIndex != -1) {
                if (wwwStartIndex < withPath.length() - 1) {
                    sb.append("&");
                }
            } else {
                sb.append("?");
            }
            // Signs withPath, which does not yet hold the separator appended above.
            String signStr = Encoding.encodeHex(Riddle.s(withPath, signKey));
            sb.append("sign=").append(signStr);
            if (uri.getPort() > 0) {
                sb.insert(0, ":" + uri.getPort());
            }
            if (uri.getHost() != null) {
                sb.insert(0, uri.getHost());
            }
            if (uri.getScheme() != null) {
                sb.insert(0, uri.getScheme() + "://");
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        return null;
    }
}
