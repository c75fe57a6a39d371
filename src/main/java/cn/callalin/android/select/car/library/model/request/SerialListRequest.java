/*
 * Fetches the series list of one brand into AscSerialListRsp. brandId is taken as a string at
 * construction, and caching is switched on for this request.
 */
package cn.callalin.android.select.car.library.model.request;

import cn.callalin.android.select.car.library.model.AbstractListener;
import cn.callalin.android.select.car.library.model.CacheRequester;
import cn.callalin.android.select.car.library.model.entity.AscSerialListRsp;

import java.util.HashMap;
import java.util.Map;

public class SerialListRequest extends CacheRequester<AscSerialListRsp> {
    private String brandId;

    public SerialListRequest(String brandId) {
        this.brandId = brandId;
    }

    @Override
    protected String getPath() {
        return "/api/open/v3/car-basic/get-serial-list-by-brand.htm";
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> paramMap = new HashMap<>();
        // Put without an emptiness check, so a null brandId is stored as a null value, which
        // HashMap allows.
        paramMap.put("brandId", brandId);
        return paramMap;
    }

    @Override
    protected boolean isCacheEnabled() {
        // Returning true enables CacheRequester's cache here, while the other requests in this
        // package keep the inherited setting.
        return true;
    }

    public void requestSerialList(AbstractListener<AscSerialListRsp> abstractListener) {
        request(new ResponseCallback<AscSerialListRsp>(abstractListener, AscSerialListRsp.class));
    }
}
