/*
 * Asks the master server which host to use for message requests and returns the answer as
 * SlaveInfo. MessageSyncManager calls it when no host is cached, or when the message server
 * answers 302 without a host.
 */
package cn.callalin.android.message.api;

import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.message.api.data.SlaveInfo;

public class SlaveHostApi extends ApiClient {

    /**
     * Public and mutable, so assigning it changes the host used by every later request.
     */
    public static String masterHost = "http://master.mercury.example";

    public SlaveInfo getSlaveInfo() throws InternalException {
        String url = "/api/open/master/slave-host.htm";
        ApiResponse response = httpGet(url);
        return response.getData(SlaveInfo.class);
    }

    @Override
    protected String getApiHost() {
        return masterHost;
    }

    @Override
    protected String getSignKey() {
        return "";
    }

}
