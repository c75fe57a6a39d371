/*
 * Reads a list of URL strings from the stat host through the inherited httpGet of
 * CacheAwareRequester, converting the response's data array to Strings.
 */
package cn.callalin.android.core.activity.tracker.http;

import cn.callalin.android.core.api.cache.CacheAwareRequester;
import cn.callalin.android.core.utils.LogUtils;

import java.util.List;

public class UrlListApi extends CacheAwareRequester {

    @Override
    protected String getApiHost() {
        return "http://stat.tracker.example";
    }

    @Override
    protected String getSignKey() {
        return "YOUR_STAT_SIGN_KEY";
    }

    public List<String> fetchUrlList() {
        // Starts as null and stays null when the request or the conversion throws. The error is
        // only logged, so callers must check for null rather than for an empty list.
        List<String> dataArray = null;
        try {
            dataArray = httpGet("/api/open/v3/stat/url-list.htm").getDataArray(String.class);
        } catch (Exception e) {
            LogUtils.debug("e", e);
        }
        return dataArray;
    }
}
