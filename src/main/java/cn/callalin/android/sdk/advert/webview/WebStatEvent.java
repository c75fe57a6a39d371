/*
 * Read-only record of one web-view stat: a type name, the ad ids, URL, uniqKey and ec flag, plus
 * an HTTP code and fail reason that only fail events fill. The two short constructors copy the ad
 * fields from AdWebParams at construction time and delegate to the full one. WebViewStatApi reads
 * the event through its getters to build the request parameters.
 */
package cn.callalin.android.sdk.advert.webview;

import android.support.annotation.RestrictTo;

/**
 * 广告素材统计
 */
@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class WebStatEvent {

    private String type;
    private long spaceId;
    private long advertId;
    private long resourceId;
    private String url;
    private String uniqKey;
    private boolean ec;
    /**
     * Kept as a string; WebViewStatApi sends it only when non-empty, so null means no httpCode
     * parameter.
     */
    private String httpCode;
    private String failReason;

    /**
     * failReason type 为fail时有值
     */
    public WebStatEvent(String type, String url, String httpCode, String failReason, AdWebParams params) {
        this(type, params.getSpaceId(), params.getAdvertId(), params.getResourceId(), url, params.getUniqKey(), params.isEc(), httpCode, failReason);
    }

    /**
     * Takes a snapshot of the params fields, so later changes to params do not alter this event.
     */
    public WebStatEvent(String type, String url, AdWebParams params) {
        this(type, params.getSpaceId(), params.getAdvertId(), params.getResourceId(), url, params.getUniqKey(), params.isEc(), null, null);
    }

    public WebStatEvent(String type, long spaceId, long advertId, long resourceId, String url, String uniqKey, boolean ec, String httpCode, String failReason) {
        this.type = type;
        this.spaceId = spaceId;
        this.advertId = advertId;
        this.resourceId = resourceId;
        this.url = url;
        this.uniqKey = uniqKey;
        this.ec = ec;
        this.httpCode = httpCode;
        this.failReason = failReason;
    }

    public String getHttpCode() {
        return httpCode;
    }

    public String getFailReason() {
        return failReason;
    }

    public boolean isEc() {
        return ec;
    }

    public String getType() {
        return type;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public long getAdvertId() {
        return advertId;
    }

    public long getResourceId() {
        return resourceId;
    }

    public String getUrl() {
        return url;
    }

    public String getUniqKey() {
        return uniqKey;
    }
}
