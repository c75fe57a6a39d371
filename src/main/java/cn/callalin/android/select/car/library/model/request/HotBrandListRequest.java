/*
 * Fetches hot brands as a list of AscBrandEntity, optionally narrowed by a price band. Path and
 * parameters come from the overrides, and requestHotBrands launches the call through
 * CacheRequester.
 */
package cn.callalin.android.select.car.library.model.request;

import android.text.TextUtils;

import cn.callalin.android.select.car.library.model.AbstractListener;
import cn.callalin.android.select.car.library.model.CacheRequester;
import cn.callalin.android.select.car.library.model.entity.AscBrandEntity;
import cn.callalin.android.select.car.library.utils.TypeCapture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HotBrandListRequest extends CacheRequester<List<AscBrandEntity>> {
    private String priceMin;
    private String priceMax;

    @Override
    protected String getPath() {
        return "/api/open/v3/car-basic/get-hot-brand-list.htm";
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> paramMap = new HashMap<>();
        // Each bound is checked on its own: with only priceMax set the map holds just priceMax,
        // and with neither it is empty. String.valueOf returns a non-null String unchanged.
        if (!TextUtils.isEmpty(priceMin)) {
            paramMap.put("priceMin", String.valueOf(priceMin));
        }
        if (!TextUtils.isEmpty(priceMax)) {
            paramMap.put("priceMax", String.valueOf(priceMax));
        }
        return paramMap;
    }

    public void requestHotBrands(AbstractListener<List<AscBrandEntity>> abstractListener) {
        // The list type is captured by an anonymous TypeCapture subclass, because
        // List<AscBrandEntity>.class is not valid Java.
        request(new ResponseCallback<List<AscBrandEntity>>(abstractListener, new TypeCapture<List<AscBrandEntity>>() {
        }.getActualType()));
    }
}
