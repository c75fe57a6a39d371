/*
 * Fetches the list of nearby users from a fixed host. Any failure, including errors, is swallowed
 * and null is returned instead of throwing, so callers must treat null as failure.
 */
package cn.callalin.android.message.api;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.message.api.data.nearby.NearbyItem;

import java.util.List;

public class NearbyApi extends ApiClient {

    public List<NearbyItem> getNearbyUsers() {
        try {
            return httpGetDataList("/api/open/user/nearly.htm", NearbyItem.class);
        } catch (Throwable e) {
        }
        return null;
    }

    @Override
    protected String getApiHost() {
        return "http://nearby.example";
    }

    @Override
    protected String getSignKey() {
        return "";
    }
}
