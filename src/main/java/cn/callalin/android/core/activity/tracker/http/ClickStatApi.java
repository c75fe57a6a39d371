/*
 * Reports a single click to the stat host. postClick copies the four ClickInfo values into form
 * parameters and posts them through the inherited httpPost. The two overrides supply the host and
 * the sign key that ApiClient asks for.
 */
package cn.callalin.android.core.activity.tracker.http;

import cn.callalin.android.core.activity.tracker.http.model.ClickInfo;
import cn.callalin.android.core.api.ApiClient;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ClickStatApi extends ApiClient {

    @Override
    protected String getApiHost() {
        return "http://stat.tracker.example";
    }

    @Override
    protected String getSignKey() {
        return "YOUR_STAT_SIGN_KEY";
    }

    public void postClick(ClickInfo clickInfo) {
        // Every exception is caught here and only logged at debug level, including a
        // NullPointerException from a null clickInfo. The caller therefore never learns whether
        // the click was recorded.
        try {
            List<NameValuePair> params = new ArrayList<>();
            params.add(new NameValuePair("url", clickInfo.getUrl()));
            params.add(new NameValuePair("fromUrl", clickInfo.getFromUrl()));
            // Index and ref are sent under the one-letter names i and r, the same labels that
            // ClickInfo.toString prints.
            params.add(new NameValuePair("i", clickInfo.getIndex()));
            params.add(new NameValuePair("r", clickInfo.getRef()));
            httpPost("/api/open/v3/stat/click.htm", params);
        } catch (Exception e) {
            LogUtils.debug("e", e);
        }
    }
}
