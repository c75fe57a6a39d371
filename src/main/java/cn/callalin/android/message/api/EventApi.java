/*
 * Posts one named event to an endpoint given as a full URL. The constructor splits that URL once
 * into the host and the path-plus-query that ApiClient uses for the request.
 */
package cn.callalin.android.message.api;

import android.net.Uri;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class EventApi extends ApiClient {

    private final String apiHost;
    private final String path;

    public EventApi(String url) {
        Uri uri = Uri.parse(url);
        // Only scheme and host form the host. Path and query are joined with a question mark, so
        // path /e with query a=1 gives /e?a=1.
        apiHost = uri.getScheme() + "://" + uri.getHost();
        path = uri.getPath() + "?" + uri.getQuery();
    }

    public void reportEvent(String event) throws ApiException, HttpException, InternalException {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        // The event name is sent as a single form field named event.
        list.add(new NameValuePair("event", event));
        httpPost(path, list);
    }

    @Override
    protected String getApiHost() {
        return this.apiHost;
    }

    @Override
    protected String getSignKey() {
        return "";
    }

}
