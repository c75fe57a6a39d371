/*
 * Process-wide singleton that reports URL overrides and tests URLs against a rule list fetched
 * from the server. The first getInstance() call creates the instance and starts a background fetch
 * of regex rules. Until that fetch stores a non-empty list, matchesAnyRule returns false for every
 * URL. track() builds a ClickInfo and posts it on a background task.
 */
package cn.callalin.android.core.activity.tracker;

import cn.callalin.android.core.activity.tracker.http.ClickStatApi;
import cn.callalin.android.core.activity.tracker.http.UrlListApi;
import cn.callalin.android.core.activity.tracker.http.model.ClickInfo;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;

import java.util.List;

/**
 * override stat.
 */
public class OverrideTracker {

    /**
     * volatile so the list written by the background fetch is visible to callers on other threads.
     * The field is only ever replaced as a whole.
     */
    private volatile List<String> urlRules;

    private OverrideTracker() {
        loadRules();
    }

    public static OverrideTracker getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void track(final String entryUrl, final String fromUrl, final String overrideUrl, final String finalUrl) {
        // entryUrl, fromUrl and overrideUrl are required, and the call is silently skipped if any
        // is empty; finalUrl may be empty.
        if (StringUtils.isEmpty(entryUrl)
                || StringUtils.isEmpty(fromUrl)
                || StringUtils.isEmpty(overrideUrl)) return;

        final ClickInfo clickInfo = new ClickInfo(finalUrl, overrideUrl, entryUrl, fromUrl);
        LogUtils.debug("WebViewOverrideTracker", "override track -->" + clickInfo.toString());
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                new ClickStatApi().postClick(clickInfo);
            }
        });
    }

    private void loadRules() {
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                urlRules = new UrlListApi().fetchUrlList();
            }
        });
    }

    /**
     * check the url matches any rules.
     *
     * @param url target url.
     * @return true, matches any one.
     */
    public boolean matchesAnyRule(String url) {
        if (StringUtils.isEmpty(url))
            return false;

        if (!ListUtils.isEmpty(this.urlRules))
            for (String reg : this.urlRules)
                if (url.matches(reg))
                    return true;

        return false;
    }

    /**
     * The instance is created when this holder class is first loaded, which happens on the first
     * getInstance() call; the JVM's class initialisation makes that creation thread-safe.
     */
    private static class SingletonHolder {
        static final OverrideTracker INSTANCE = new OverrideTracker();
    }
}
