package cn.callalin.android.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.webkit.URLUtil;

import cn.callalin.android.core.api.params.ApiUrlBuilder;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.CollectionUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.WebViewUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class DefaultRouter implements UrlRouter {
    private Context context;

    private Map<String, Class<? extends Activity>> activityMap = new HashMap<>();
    private Map<String, UrlInterceptor> interceptors = new HashMap<>();
    /**
     * Keys are matched against strings built by buildKey, so a key that holds a query or fragment
     * never matches a navigation.
     */
    private Map<String, UrlHandler> handlers = new HashMap<>();
    /**
     * Keyed by bare scheme and checked before any host-based key.
     */
    private Map<String, UrlHandler> virtualHandlers = new HashMap<>();

    private static final Pattern SCHEME_PATTERN = Pattern.compile("[a-z\\-]+");

    public DefaultRouter(Context context) {
        this.context = context;
    }

    @Override
    public synchronized boolean registerHandler(String urlHandler, UrlHandler urlHandle) {
        // A null URL or null handler is rejected with false. An existing key is silently replaced.
        if (urlHandler != null && urlHandle != null) {
            handlers.put(urlHandler, urlHandle);
            return true;
        }

        return false;
    }

    @Override
    public UrlHandler findHandler(String urlHandle) {
        // Uses the string exactly as given, with no parsing, and falls back to the scheme-keyed
        // map under the same string.
        UrlHandler handler = handlers.get(urlHandle);
        if (handler == null) {
            handler = virtualHandlers.get(urlHandle);
        }
        return handler;
    }

    @Override
    public synchronized boolean canHandle(String urlString) {
        // Passes true, so a URL that no handler or Activity takes may still open as a web page.
        return setHandlerEnabled(urlString, true);
    }

    @Override
    public synchronized boolean setHandlerEnabled(String urlString, boolean traditional) {
        if (urlString == null) {
            return false;
        }

        Uri uri = Uri.parse(urlString);

        String scheme = uri.getScheme();
        if (scheme != null && virtualHandlers.containsKey(scheme)) {
            return virtualHandlers.get(scheme).start(context, urlString);
        }

        // 先尝试无path的Key，即scheme://host 这种形式
        String shortKey = buildKey(uri, false);
        if (handlers.containsKey(shortKey)) {
            return handlers.get(shortKey).start(context, urlString);
        }

        // 再尝试完整Key，即scheme://host/path 这种形式
        String longKey = buildKey(uri, true);
        if (handlers.containsKey(longKey)) {
            return handlers.get(longKey).start(context, urlString);
        }

        if (activityMap.containsKey(longKey)) {
            // 如果Uri中存在Interceptor，则先判断能否路由至Activity
            if (interceptors.containsKey(longKey)) {
                // An interceptor that returns false ends routing with false; the web fallback is
                // not tried.
                if (!interceptors.get(longKey).intercept(urlString)) {
                    return false;
                }
            }

            Class<? extends Activity> activityClazz = activityMap.get(longKey);

            Intent intent = new Intent(context, activityClazz);

            intent.setData(uri);
            // Needed because the context passed to init may be the application rather than an
            // Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        // 导航地址补充未携带的默认参数
        String host = uri.getHost();
        // Each default parameter missing from the query is appended and existing ones are kept.
        // With defaults {a=1, b=2} and "?a=9", only b=2 is added.
        if (!StringUtils.isEmpty(host) && host.endsWith("nav.router.example")) {
            Uri.Builder builder = Uri.parse(urlString).buildUpon();
            Set<String> queryParameterNames = uri.getQueryParameterNames();
            HashMap<String, String> defaultParams = ApiUrlBuilder.defaultParams();
            for (String key : defaultParams.keySet()) {
                if (CollectionUtils.isEmpty(queryParameterNames) || !queryParameterNames.contains(key)) {
                    builder.appendQueryParameter(key, defaultParams.get(key));
                }
            }
            urlString = builder.toString();
        }

        // 尝试使用HTML5
        return traditional && openWebUrl(urlString);
    }

    private boolean openWebUrl(String urlString) {
        // Accepts http and https URLs, as judged by URLUtil.isNetworkUrl, plus the mc-web scheme,
        // and opens them with the application context.
        if (URLUtil.isNetworkUrl(urlString) || urlString.startsWith("mc-web://")) {
            WebViewUtils.openHtml5(AppConfig.getApplication(), urlString);
            return true;
        }
        return false;
    }

    @NonNull
    static String buildKey(Uri uri, boolean withPath) {
        StringBuilder sb = new StringBuilder();
        sb.append(uri.getScheme()).append("://").append(uri.getHost());
        if (withPath && !uri.getPath().isEmpty()) {
            sb.append(uri.getPath());
        }
        return sb.toString();
    }
}
