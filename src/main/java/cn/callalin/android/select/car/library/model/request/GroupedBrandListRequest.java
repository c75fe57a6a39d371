/*
 * Fetches brands grouped into AscBrandGroupEntity lists through CacheRequester. getPath and
 * buildParams supply the endpoint and query, and requestBrandList starts the call with a callback
 * that carries the target type.
 */
package cn.callalin.android.select.car.library.model.request;

import android.text.TextUtils;

import cn.callalin.android.select.car.library.model.AbstractListener;
import cn.callalin.android.select.car.library.model.CacheRequester;
import cn.callalin.android.select.car.library.model.entity.AscBrandGroupEntity;
import cn.callalin.android.select.car.library.utils.TypeCapture;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupedBrandListRequest extends CacheRequester<List<AscBrandGroupEntity>> {
    private String brandType;

    @Override
    protected String getPath() {
        return "/api/open/v3/car-basic/get-grouped-brand-list.htm";
    }

    @Override
    protected Map<String, String> buildParams() {
        Map<String, String> paramMap = new HashMap<>();
        // The type parameter is sent only when brandType is non-empty, so a null or empty value
        // yields an empty map.
        if (!TextUtils.isEmpty(brandType)) {
            paramMap.put("type", String.valueOf(brandType));
        }
        return paramMap;
    }

    public void requestBrandList(AbstractListener<List<AscBrandGroupEntity>> abstractListener) {
        // An anonymous TypeCapture subclass records List<AscBrandGroupEntity> as a Type, which a
        // class literal cannot express because generics are erased.
        request(new ResponseCallback<List<AscBrandGroupEntity>>(abstractListener, new TypeCapture<List<AscBrandGroupEntity>>() {
        }.getActualType()));
    }
}
