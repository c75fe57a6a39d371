/*
 * Client for the click-event naming service, built on ApiClient. One call registers a name for an
 * event id and the other reads the stored record back as a ClickEventModel. Both send form
 * parameters by POST and let ApiClient's exceptions propagate to the caller.
 */
package cn.callalin.android.core.stat.oort.clicklog;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;

import java.util.ArrayList;
import java.util.List;

public class ClickEventApi extends ApiClient {

    @Override
    protected String getApiHost() {
        return "http://admin.example";
    }

    @Override
    protected String getSignKey() {
        return "YOUR_EVENT_SIGN_KEY";
    }

    /**
     * The response body is discarded; success is signalled only by the absence of an exception.
     */
    public void addClickEvent(String clickEventId, String clickEventName) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("clientEventId", clickEventId));
        params.add(new NameValuePair("clientEventName", clickEventName));
        httpPost("/api/open/client-event/add.htm", params);
    }

    /**
     * Uses the same clientEventId key as addClickEvent, so a name added for an id can be fetched
     * back with that id.
     */
    public ClickEventModel fetchClickEvent(String clientEventId) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new NameValuePair("clientEventId", clientEventId));
        // The response's data section is mapped onto ClickEventModel; failures surface as the
        // declared exceptions.
        return httpPost("/api/open/client-event/view.htm", params).getData(ClickEventModel.class);
    }

}
