/*
 * Builds the form parameters for one web-view stat event and posts them to a fixed path on the
 * host given at construction. It relies on ApiClient.httpPost to send, and on the overridden
 * getApiHost and getSignKey for the target host and the signing key.
 */
package cn.callalin.android.sdk.advert.webview;

import android.support.annotation.RestrictTo;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class WebViewStatApi extends ApiClient {

    private String apiHost;

    public WebViewStatApi(String apiHost) {
        this.apiHost = apiHost;
    }

    /**
     * A null event sends nothing. The three ids always go out, as "0" when unset, while the string
     * fields are added only when non-empty, so an event without a URL has no url key at all.
     */
    void reportStat(WebStatEvent event) throws ApiException, HttpException, InternalException {
        if (event != null) {
            List<NameValuePair> params = new ArrayList<>();
            if (StringUtils.isNotEmpty(event.getType())) {
                params.add(new NameValuePair("type", event.getType()));
            }
            params.add(new NameValuePair("spaceId", String.valueOf(event.getSpaceId())));
            params.add(new NameValuePair("advertId", String.valueOf(event.getAdvertId())));
            params.add(new NameValuePair("resourceId", String.valueOf(event.getResourceId())));
            if (StringUtils.isNotEmpty(event.getUrl())) {
                params.add(new NameValuePair("url", event.getUrl()));
            }
            if (StringUtils.isNotEmpty(event.getUniqKey())) {
                params.add(new NameValuePair("uniqKey", event.getUniqKey()));
            }
            if (StringUtils.isNotEmpty(event.getHttpCode())) {
                params.add(new NameValuePair("httpCode", event.getHttpCode()));
            }
            if (StringUtils.isNotEmpty(event.getFailReason())) {
                params.add(new NameValuePair("failReason", event.getFailReason()));
            }
            if (event.isEc()) {
                // Integer division drops the remainder and rounds the current time down to a
                // multiple of 6, e.g. 1000003 / 6 = 166667, times 6 gives 1000002.
                long updateTime = (System.currentTimeMillis() / 6) * 6;
                params.add(new NameValuePair("adUpdateTime", String.valueOf(updateTime)));
            }
            httpPost("/api/open/v3/stat/webview.htm", params);
        }
    }


    @Override
    protected String getApiHost() {
        return apiHost;
    }

    @Override
    protected String getSignKey() {
        return "YOUR_SIGN_KEY";
    }
}
