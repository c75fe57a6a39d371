/*
 * Serializable carrier of the ad ids, options and HTML extra, passed from AdWebActivity.launch
 * through bundle extras into AdWebFragment and copied into the WebStatEvent objects.
 */
package cn.callalin.android.sdk.advert.webview;

import android.support.annotation.RestrictTo;

import cn.callalin.android.core.activity.refactorwebview.HtmlExtra;
import cn.callalin.android.sdk.advert.ad.AdOption;
import cn.callalin.android.sdk.advert.util.AdOptionCopier;

import java.io.Serializable;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class AdWebParams implements Serializable {

    /**
     * Set to a new AdOption filled by AdOptionCopier instead of the caller's instance; its
     * interface domain becomes the stats host in AdWebFragment.
     */
    private AdOption adOption;
    private HtmlExtra htmlExtra;
    private long spaceId;
    private long advertId;
    private long resourceId;
    /**
     * When true, WebViewStatApi adds an adUpdateTime parameter to each stat request.
     */
    private boolean ec;
    /**
     * Sent as uniqKey with each stat, but only when it is non-empty.
     */
    private String uniqKey;

    public String getUniqKey() {
        return uniqKey;
    }

    public void setUniqKey(String uniqKey) {
        this.uniqKey = uniqKey;
    }

    public AdOption getAdOption() {
        return adOption;
    }

    public void setAdOption(AdOption adOption) {
        this.adOption = new AdOption();
        AdOptionCopier.copy(adOption, this.adOption);
    }

    public void setHtmlExtra(HtmlExtra htmlExtra) {
        this.htmlExtra = htmlExtra;
    }

    public HtmlExtra getHtmlExtra() {
        return htmlExtra;
    }


    public long getSpaceId() {
        return spaceId;
    }

    public void setSpaceId(long spaceId) {
        this.spaceId = spaceId;
    }

    public long getAdvertId() {
        return advertId;
    }

    public void setAdvertId(long advertId) {
        this.advertId = advertId;
    }

    public long getResourceId() {
        return resourceId;
    }

    public void setResourceId(long resourceId) {
        this.resourceId = resourceId;
    }

    public boolean isEc() {
        return ec;
    }

    public void setEc(boolean ec) {
        this.ec = ec;
    }
}
