/*
 * Holds the share key and share type read from a page URL's query; the share type starts as 4.
 */
package cn.callalin.android.core.activity.refactorwebview;

import android.net.Uri;

import cn.callalin.android.core.utils.StringUtils;

public class UrlShareParams {
    private String shareKey;
    private String shareType = "4";

    /**
     * An empty URL changes nothing, and each value is overwritten only when the URL supplies a
     * non-empty one, so earlier values survive later calls.
     */
    public void parseParams(String url) {
        if (StringUtils.isEmpty(url)) {
            return;
        }

        Uri originUri = Uri.parse(url);
        String shareKey = WebUrlParams.getShareKey(originUri);
        if (!StringUtils.isEmptyOrNull(shareKey)) {
            this.shareKey = shareKey;
        }

        String shareType = WebUrlParams.getShareType(originUri);
        if (!StringUtils.isEmptyOrNull(shareType)) {
            this.shareType = shareType;
        }
    }

    public String getShareKey() {
        return this.shareKey;
    }

    public String getShareType() {
        return this.shareType;
    }
}
