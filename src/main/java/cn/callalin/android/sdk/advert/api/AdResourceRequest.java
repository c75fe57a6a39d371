/*
 * Asks the resource endpoint for the resource URLs that belong to a set of ad ids, reading the
 * response's data array as strings. The host comes from the given AdOptions.
 */
package cn.callalin.android.sdk.advert.api;

import android.support.annotation.RestrictTo;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.cache.CacheAwareRequester;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.sdk.advert.ad.AdOptions;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.List;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
public class AdResourceRequest extends CacheAwareRequester {
    private final AdOptions adOptions;

    public AdResourceRequest(AdOptions option) {
        this.adOptions = option;
    }

    @Override
    protected String getApiHost() {
        return adOptions.getInterfaceDomain();
    }

    @Override
    protected String getSignKey() {
        return "YOUR_SIGN_KEY";
    }

    /**
     * Returns null, not an empty list, both for a null or empty id list and for a response whose
     * data array is missing or empty.
     */
    public List<String> fetchResourceUrls(List<Long> adIdList) {
        List<String> resourceList = null;
        if (ListUtils.isEmpty(adIdList)) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (Long adId : adIdList) {
            sb.append(adId).append(",");
        }

        // Drops the trailing comma, so ids 3 and 7 are sent as adidList=3,7.
        String ids = sb.substring(0, sb.length() - 1);
        ApiResponse apiResponse = httpGet("/api/open/v3/advert-sdk/resource.htm?adidList=" + ids);

        JSONArray jsonArray = apiResponse.getJsonObject().getJSONArray("data");
        if (jsonArray != null && jsonArray.size() > 0) {
            resourceList = new ArrayList<>();
            for (int i = 0; i < jsonArray.size(); i++) {
                resourceList.add(jsonArray.getString(i));
            }
        }
        return resourceList;
    }
}
