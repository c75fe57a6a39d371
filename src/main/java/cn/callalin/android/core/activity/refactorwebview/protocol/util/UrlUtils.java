/*
 * Groups static helpers for web view URLs. There are prefix checks that classify links, a host
 * test against a fixed list of domain regexes, and a host test against a remotely configured list.
 * There is also query-string parsing, plus clipboard access that picks the API by SDK level. The
 * regex list is a static field filled once at class load; isHostWhitelisted copies it on each
 * call, so debug-only entries never stay in it. Most checks answer false for null or empty input,
 * while isUnlistedHost answers true when data is missing.
 */
package cn.callalin.android.core.activity.refactorwebview.protocol.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.URLUtil;

import cn.callalin.android.core.activity.ActivityRouter;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.RemoteConfig;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.framework.core.R;

import com.alibaba.fastjson.JSONArray;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UrlUtils {
    /**
     * Each entry matches a host that is exactly the listed domain or any subdomain of it, because
     * the optional group needs at least one character followed by a dot. A host that only ends in
     * the same letters, with no dot before them, does not match.
     */
    private static List<String> hostPatterns = new ArrayList<>();

    static {
        hostPatterns.clear();

        hostPatterns.add("^((.{1,}\\.)?)siteone\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)sitetwo\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)sitethree\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)sitefour\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)sitefive\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)sitesix\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)siteseven\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)siteeight\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)sitenine\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)siteten\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)siteeleven\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)vendor\\.example$");
        hostPatterns.add("^((.{1,}\\.)?)sitetwelve\\.example$");
    }

    public static boolean isTel(String href) {
        // Only the prefix is checked, so any string beginning with "tel", such as "tel:123",
        // counts.
        return StringUtils.isNotEmpty(href) && href.startsWith("tel");
    }

    public static boolean isWebUrl(String url) {
        // File URLs are excluded first; after that, http, https and any string starting with "mc-"
        // count as web URLs.
        return !URLUtil.isFileUrl(url) && (URLUtil.isNetworkUrl(url) || url.startsWith("mc-"));
    }

    public static boolean isEnabledFlag(String url) {
        return ActivityRouter.setHandlerEnabled(url, false);
    }

    public static boolean isMcWebUrl(String url) {
        return StringUtils.isNotEmpty(url) && url.startsWith("mc-web");
    }

    public static boolean isLubanHost(String url) {
        // This is a substring test, so the marker may appear anywhere in the URL, including its
        // path or query.
        return StringUtils.isNotEmpty(url) && url.contains(".bridge.vendor.example");
    }

    public static boolean isListenerUrl(String url) {
        // This is the same prefix that JsBridge.dispatchCallback puts in front of callback
        // function names.
        return StringUtils.isNotEmpty(url) && url.startsWith("http://listener.bridge.vendor.example");
    }

    public static String getUrlHost(String url) {
        // Returns null for anything that is not an http or https URL, and also for such a URL that
        // has no host.
        if (!URLUtil.isNetworkUrl(url)) {
            return null;
        }
        Uri uri = Uri.parse(url);
        return uri.getHost();
    }

    public static boolean parseBooleanOrDefault(String boolStr, boolean defaultValue) {
        // A non-empty string is parsed by Boolean.parseBoolean, so "TRUE" gives true and "yes"
        // gives false; only null or empty falls back to defaultValue.
        return !StringUtils.isEmpty(boolStr) ? Boolean.parseBoolean(boolStr) : defaultValue;
    }

    public static boolean isApkUrl(String url) {
        // The suffix must end the whole string, so a URL with a query after ".apk" is not matched.
        return StringUtils.isNotEmpty(url) && url.endsWith(".apk");
    }

    public static String getClipboardText() {
        String clipboardText = "";
        // Above API level 10 the content ClipboardManager is used, and older levels use the legacy
        // text ClipboardManager. The result is an empty string when the clipboard is empty or its
        // first item has no text.
        if (Build.VERSION.SDK_INT > 10) {
            ClipboardManager clipboard = (ClipboardManager)
                    AppConfig.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData primaryClip = clipboard.getPrimaryClip();
            if (primaryClip != null && primaryClip.getItemCount() > 0) {
                CharSequence text = clipboard.getPrimaryClip().getItemAt(0).getText();
                if (text != null) {
                    clipboardText = text.toString();
                }
            }
        } else {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                    AppConfig.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboardText = clipboard.getText() != null ? clipboard.getText().toString() : "";
        }

        return clipboardText;
    }

    public static void copyToClipboard(String text) {
        // Null or empty text leaves the clipboard unchanged.
        if (!StringUtils.isEmpty(text)) {
            if (Build.VERSION.SDK_INT > 10) {
                ClipboardManager clipboard = (ClipboardManager)
                        AppConfig.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
            } else {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)
                        AppConfig.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(text);
            }
        }
    }

    // Returns false only when the host contains one of the remotely configured hosts.
    public static boolean isUnlistedHost(String url) {
        // Each missing piece (the url, the parsed uri, the remote list or the host) leads to true.
        if (StringUtils.isEmptyOrNull(url)) {
            return true;
        }
        Uri uri = Uri.parse(url);
        if (uri == null) {
            return true;
        }
        JSONArray hosts = RemoteConfig.getInstance().getDisableCloseButtons();
        if (hosts == null) {
            return true;
        }
        String host = uri.getHost();
        if (host == null) {
            return true;
        }
        for (int i = 0; i < hosts.size(); i++) {
            String unlistedHost = hosts.getString(i);
            // Matching is by substring, so a configured entry also matches any host that contains
            // it, even in the middle.
            if (host.contains(unlistedHost)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the text between the first and second '?' is read. For "p?x=1&y=&z=a%20b" the result is
     * {x=1, z=a b}: y is dropped because its value is empty. A value keeps any later '=' signs,
     * because the split stops at the first one. The method returns null only when decoding throws
     * UnsupportedEncodingException; a malformed escape makes URLDecoder throw
     * IllegalArgumentException, which is not caught here.
     */
    public static Map<String, String> parseQueryParams(String url) {
        try {
            Map<String,String> queryParams = new HashMap<>();

            String[] params = url.split("\\?");
            if (params.length > 1) {
                String queryString = params[1];
                params = queryString.split("&");

                for (String param : params) {
                    String[] pair = param.split("=", 2);

                    String key = URLDecoder.decode(pair[0], "UTF-8");
                    String value = "";
                    if (pair.length > 1) {
                        value = URLDecoder.decode(pair[1], "UTF-8");
                    }

                    if (!StringUtils.isEmpty(value)) {
                        queryParams.put(key, value);
                    }
                }
            }
            return queryParams;
        } catch (UnsupportedEncodingException e) {
            LogUtils.error("e", e);
        }

        return null;
    }

    public static boolean isHostWhitelisted(String url) {
        if (StringUtils.isEmpty(url)) {
            return false;
        }

        // Copying keeps the static list unchanged when debug entries are added. In debug builds
        // the resource entries are tried before the built-in ones.
        List<String> patterns = new ArrayList<>(hostPatterns);
        if (AppConfig.isDebug()) {
            patterns.addAll(0, Arrays.asList(AppConfig.getApplication().getResources().getStringArray(R.array.core__host_white_list)));
        }

        try {
            Uri uri = Uri.parse(url);

            // file URLs pass without any host check.
            if ("file".equals(uri.getScheme())) {
                return true;
            }

            String host = uri.getHost();
            Iterator<String> iterator = patterns.iterator();
            while (iterator.hasNext()) {
                // A null host makes matcher throw, and the catch below turns that into false. Each
                // pattern is compiled again on every call.
                if (Pattern.compile(iterator.next()).matcher(host).matches()) {
                    return true;
                }
            }

            return false;
        } catch (Exception e) {
            LogUtils.warn("UrlUtils", null, e);
        }

        return false;
    }
}
