package cn.callalin.android.sdk.advert.ad;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.egglog.DebugLogStore;

/**
 * Host of the advert service for new options: the debug domain set in the egg panel (debug builds
 * only), else the default.
 */
class AdDomainManager {
    private static volatile String domain;

    static void loadDomain() {
        String debugDomain = null;
        try {
            debugDomain = DebugLogStore.getInstance().getDebugDomain();
        } catch (Exception e) {
            // no application yet
        }
        domain = StringUtils.isEmpty(debugDomain) ? null : debugDomain;
    }

    static String getDomain() {
        String d = domain;
        return d == null ? AdOption.DEFAULT_INTERFACE_DOMAIN : d;
    }
}
