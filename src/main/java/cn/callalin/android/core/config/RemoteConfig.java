/*
 * Reads key-value configuration fetched from a remote endpoint and answers typed questions about
 * it, including whether a URL belongs to an internal or whitelisted host. Each lookup goes through
 * RemoteConfigCache: it asks for a rate-limited background refresh and returns at once from the
 * map held in memory. A value therefore appears only after the cached or network fetch completes
 * on the cache's single worker thread. Cache keys combine the URL with the user, GPS and IP
 * cities, and lookup failures are logged and read as missing.
 */
package cn.callalin.android.core.config;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.callalin.android.core.TrackingHelper;
import cn.callalin.android.core.api.cache.CacheAwareRequester;
import cn.callalin.android.core.api.cache.CacheConfig;
import cn.callalin.android.core.api.cache.CacheKeyStrategy;
import cn.callalin.android.core.api.cache.CacheMode;
import cn.callalin.android.core.location.LocationInfo;
import cn.callalin.android.core.location.LocationUtils;
import cn.callalin.android.core.runlimit.RunLimiter;
import cn.callalin.android.core.security.Digest;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.ProcessUtils;
import cn.callalin.android.core.utils.StringUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @功能说明: 用于获取用户云端配置
 */
public class RemoteConfig {
    private static final String TAG = RemoteConfig.class.getSimpleName();
    private RemoteConfigCache cache;
    @Deprecated
    public RemoteConfig(){
        // Uses the same shared cache as getInstance, so both kinds of instance see one config map.
        this.cache = RemoteConfigCache.getInstance();
    }

    RemoteConfig(RemoteConfigCache cache){
        this.cache = cache;
    }

    public static RemoteConfig getInstance(){
        // The holder class defers creating the instance, and with it the cache and its first
        // fetch, until first use.
        return DefaultHolder.INSTANCE;
    }

    @Nullable
    static String extractHost(final String url) {
        try {
            final Uri uri = Uri.parse(url);
            final String host = uri.getHost();
            return TextUtils.isEmpty(host)
                    ? extractHost("http://" + url)
                    : host;
        } catch (Exception e) {
            return null;
        }
    }

    static boolean isInternalHost(String host) {
        if (!TextUtils.isEmpty(host)) {
            final String hostLowerCase = host.toLowerCase();
            // Only the last two labels are compared. A host with fewer than two labels, such as
            // "localhost", returns false.
            final String[] labels = hostLowerCase.split("\\.");
            if (labels.length >= 2) {
                final String domainLabel = labels[labels.length - 2];
                // The top-level label is checked too, so the same name under another domain is not
                // taken for an own host.
                return labels[labels.length - 1].equals("example")
                        && (domainLabel.equals("sampleapps") || domainLabel.equals("acmesoft"));
            }
        }
        return false;
    }

    public boolean isInternalUrl(final String url) {
        if (!TextUtils.isEmpty(url)) {
            final String host = extractHost(url);
            if (!TextUtils.isEmpty(host)) {
                final String hostLowerCase = host.toLowerCase();
                // The host is lowercased once, so the regex whitelist and the label check see the
                // same form.
                return isWhitelistedHost(hostLowerCase) || isInternalHost(hostLowerCase);
            }
        }
        return false;
    }

    boolean isWhitelistedHost(String host) {
        try {
            // Expects a JSON object whose "hostsRegexList" array holds patterns. String.matches
            // requires the whole host to match. Malformed JSON or a bad pattern is logged and
            // counts as not whitelisted.
            String hostsJsonString = getConfig("callalin_hosts");
            if (!TextUtils.isEmpty(hostsJsonString)) {
                JSONArray array = JSON.parseObject(hostsJsonString).getJSONArray("hostsRegexList");
                if (array != null && array.size() != 0) {
                    for (int i = 0; i < array.size(); i++) {
                        String regex = array.getString(i);
                        if (!TextUtils.isEmpty(regex) && host.matches(regex)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.debug("默认替换", e);
        }
        return false;
    }

    public JSONArray getDisableCloseButtons(){
        String config = getConfig("disable_close_button");
        if(TextUtils.isEmpty(config))
            return null;
        // Returns null when unset. Otherwise the value must be a JSON array for parsing to
        // succeed.
        return JSON.parseArray(config);
    }

    public String getRemainConfig(){
        return getConfig("remain_config");
    }

    public String getWebviewInjectWhitelist(){
        return getConfig("webview_forminject_whitelist");
    }

    /**
     * 获取oort是否被隔离的配置
     */
    public boolean isOortProtected() {
        String value = getConfig("oort_protect_value");
        // Unset gives false. Otherwise Boolean.valueOf applies, which is true only for "true" in
        // any letter case.
        return StringUtils.isEmpty(value) ? false : Boolean.valueOf(value);
    }

    /**
     * 获取离开时间间隔配置
     */
    public long getMinLeaveTime() {
        long value = MiscUtils.parseIntOrDefault(getConfig("min_leave_time"), -1);
        // Seconds in, milliseconds out: "30" gives 30000. A value of -1 or less, which is also the
        // fallback for missing or unparsable text, gives 300000, while 0 stays 0.
        return value <= -1 ? 300000 : value * 1000;
    }

    /**
     * 获取开屏广告请求间隔时间， 单位为毫秒，默认5分钟
     */
    public long getAdvertStartupInterval() {
        long value = MiscUtils.parseIntOrDefault(getConfig("advert_startup_interval"), -1);
        // Unlike getMinLeaveTime, 0 also falls back to 300000 here; "10" gives 10000.
        return value <= 0 ? 300000 : value * 1000;
    }

    /**
     * 是否使用在线表单配置，仅当配置值为"true"时返回true
     */
    public boolean isFormInjectOnline() {
        String value = getConfig("form_inject_use_online");
        // Case-sensitive, so "TRUE" gives false.
        return "true".equals(value);
    }

    /**
     * 获取boolean类型配置，如果未获取到，返回默认值
     * @param key
     * @param defValue
     */
    public boolean getBooleanConfig(String key, boolean defValue) {
        String value = getConfig(key);
        // Only "true" or "false" in any case count. "yes", an empty value or a missing value
        // returns defValue.
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)
                ? Boolean.valueOf(value)
                : defValue;
    }

    /**
     * 获取字符串类型配置，如果未获取到，返回默认值
     * @param key
     * @param defValue
     */
    public String getStringConfig(String key, String defValue) {
        String value = lookup(key);
        // Empty and missing values both fall back to defValue.
        return !TextUtils.isEmpty(value) ? value : defValue;
    }

    public String getConfig(String key) {
        return lookup(key);
    }

    private String lookup(String key) {
        String localValue = null;
        try {
            // Each lookup requests a refresh. The limiter and the main-process check decide
            // whether a fetch actually runs, and this call does not wait for it.
            cache.refreshRemote();
            Map<String, String> config = cache.getConfigMap();
            if (!ListUtils.isEmpty(config)) {
                // Null when the map is not loaded yet or has no such key.
                localValue = config.get(key);
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, e);
        }
        return localValue;
    }

    private static class CityParamInterceptor implements CacheKeyStrategy {
        private final static CityParamInterceptor INSTANCE = new CityParamInterceptor();

        @Override
        public String buildKey(String url) {
            // Each non-empty city adds one query parameter, in the order user, GPS, IP. The MD5 of
            // the resulting string becomes the cache key, so a change in any city misses the
            // earlier entry.
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            // 拼接用户城市
            CityProvider provider = AppConfig.getCityProvider();
            if (provider != null) {
                String userCity = provider.getCity();
                if (StringUtils.isNotEmpty(userCity)) {
                    builder.appendQueryParameter("_userCity", userCity);
                }
            }
            // 拼接GPS城市
            LocationInfo locationInfo = LocationUtils.getLocation();
            if (locationInfo != null) {
                String gpsCity = locationInfo.getCityName();
                if (StringUtils.isNotEmpty(gpsCity)) {
                    builder.appendQueryParameter("_gpsCity", gpsCity);
                }
            }
            // 拼接IP城市
            String ipCity = LocationUtils.getIpCity();
            if (StringUtils.isNotEmpty(ipCity)) {
                builder.appendQueryParameter("_ipCity", ipCity);
            }
            return Digest.md5Text(builder.toString());
        }
    }

    static class RemoteConfigCache extends CacheAwareRequester {
        /**
         * No mode is set here, unlike the cache-only config used at start-up.
         */
        private static final CacheConfig refreshConfig = new CacheConfig.Builder()
                .setKeyGenerator(CityParamInterceptor.INSTANCE)
                .setInheritDefaults(true)
                .build();
        /**
         * volatile because the worker thread replaces the map while lookups read it from other
         * threads.
         */
        private volatile Map<String, String> configMap;
        /**
         * Allows one refresh per 60000 ms under the "_remote_config_" name. It reads
         * AppConfig.getApplication when the cache is built, which is null if AppConfig.init has
         * not run.
         */
        private RunLimiter.TimeLimitedRunner refresher =
                RunLimiter.IntervalRunner.getInstance(
                        AppConfig.getApplication(),
                        "_remote_config_",
                        60 * 1000);

        private ExecutorService executor;

        private static RemoteConfigCache getInstance() {
            return CacheHolder.instance;
        }

        private RemoteConfigCache() {
            // One worker thread, handed to the limiter as well, so the start-up read and the
            // refreshes run one at a time.
            executor = Executors.newSingleThreadExecutor();

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    CacheConfig cacheOnlyConfig = new CacheConfig.Builder()
                            .setMode(CacheMode.CACHE_ONLY)
                            .setKeyGenerator(CityParamInterceptor.INSTANCE)
                            .setInheritDefaults(true)
                            .build();
                    try {
                        // Reads only the locally cached response first, so settings are available
                        // without waiting on the network.
                        configMap = fetchData(cacheOnlyConfig, "/api/open/v4/config/get.htm", Map.class);
                        LogUtils.debug("remoteConfig","remoteConfig="+configMap);
                        // When nothing is cached, the event is reported and a network refresh is
                        // requested, still subject to the rate limit.
                        if (configMap == null) {
                            TrackingHelper.reportEvent("初始化方法中remoteConfig为空");
                            // 缓存中没有配置, 从网络再取一次
                            refreshRemote();
                        }
                    } catch (Exception e) {
                        LogUtils.debug(TAG, e);
                    }
                }
            });
        }

        @Nullable
        Map<String, String> getConfigMap() {
            return configMap;
        }

        void refreshRemote() {
            // Secondary processes never fetch here. They keep whatever the start-up cache read
            // loaded.
            if (ProcessUtils.isMainProcess()) {
                refresher.submitIfAllowed(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        try {
                            Map map = fetchData(refreshConfig, "/api/open/v4/config/get.htm", Map.class);
                            LogUtils.debug("remoteConfig","httpGetData.map="+map);
                            // An empty or null response keeps the previous map instead of clearing
                            // it.
                            if (ListUtils.isNotEmpty(map)) {
                                configMap = map;
                            }
                            return true;
                        } catch (Exception e) {
                            LogUtils.debug(TAG, e);
                            return false;
                        }
                    }
                }, executor);
            }
        }

        @Override
        protected String getApiHost() {
            // Host for the "/api/open/v4/config/get.htm" requests.
            return "http://config.sampleapps.example";
        }

        @Override
        protected String getSignKey() {
            return "YOUR_SIGN_KEY";
        }

        private static class CacheHolder {
            /**
             * Created on the first getInstance call, which also starts the start-up cache read.
             */
            private static RemoteConfigCache instance = new RemoteConfigCache();
        }
    }


    private static class DefaultHolder {
        final static RemoteConfig INSTANCE = new RemoteConfig(RemoteConfigCache.getInstance());
    }
}
