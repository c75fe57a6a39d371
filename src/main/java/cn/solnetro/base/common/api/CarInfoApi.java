/*
 * Fetches a car's stored details by carNo and copies the response's JSON fields onto a new
 * CarInfo.
 */
package cn.solnetro.base.common.api;

import cn.callalin.android.core.api.exception.InternalException;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.base.order.bean.CarInfo;

import com.alibaba.fastjson.JSONObject;

public class CarInfoApi extends ApiClient {

    public CarInfo fetchCarInfo(String carNo) throws InternalException{
        // The server's field names differ from CarInfo's, e.g. "brand" goes to brandName and
        // "model" goes to styleName.
        JSONObject object = httpGet(String.format("/api/open/car-info/car.htm?carNo=%s", carNo)).getData();
        CarInfo carInfo = new CarInfo();
        // carNo is taken from the argument, not from the response.
        carInfo.setCarNo(carNo);
        carInfo.setBrandId(object.getString("brandId"));
        carInfo.setBrandName(object.getString("brand"));
        carInfo.setSeriesId(object.getString("seriesId"));
        carInfo.setSeriesName(object.getString("series"));
        carInfo.setStyleId(object.getString("modelId"));
        carInfo.setStyleName(object.getString("model"));
        carInfo.setLogo(object.getString("logoUrl"));
        carInfo.setVin(object.getString("vin"));
        carInfo.setInsuranceDueTime(object.getString("insuranceDueTime"));
        return carInfo;
    }
}
