/*
 * Fetches the grouped car list of one series, keyed by the serialId fixed at construction, and
 * reads the reply into AscCarListRsp through CacheRequester.
 */
package cn.callalin.android.select.car.library.model.request;

import cn.callalin.android.select.car.library.model.AbstractListener;
import cn.callalin.android.select.car.library.model.CacheRequester;
import cn.callalin.android.select.car.library.model.entity.AscCarListRsp;

import java.util.HashMap;
import java.util.Map;

public class SerialCarListRequest extends CacheRequester<AscCarListRsp> {
    private long serialId;

    public SerialCarListRequest(long serialId) {
        this.serialId = serialId;
    }

    @Override
    protected String getPath() {
        return "/api/open/v3/car-basic/get-group-car-list-by-serial.htm";
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> paramMap = new HashMap<>();
        // serialId is always sent; even 0 goes out as "0".
        paramMap.put("serialId", String.valueOf(serialId));
        return paramMap;
    }

    public void requestCarList(AbstractListener<AscCarListRsp> abstractListener) {
        // A plain class literal is enough here because AscCarListRsp is not generic.
        request(new ResponseCallback<AscCarListRsp>(abstractListener, AscCarListRsp.class));
    }
}
