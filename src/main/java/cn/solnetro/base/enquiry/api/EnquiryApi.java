/*
 * Client calls for the enquiry module, built on ApiClient's httpGet and httpPost. Every create
 * method delegates to postEnquiry, which flattens the car details, image ids, selected services
 * and coordinates into form pairs and posts them to one endpoint. The create methods differ only
 * in the type they pass and what they log. The detail lookups read one view response and split it
 * into a main entity, a type-specific extra object and, for some types, a reminder list. Appending
 * content and supplementing an order both post form pairs and return the boolean found under
 * value.
 */
package cn.solnetro.base.enquiry.api;

import android.text.TextUtils;
import android.util.Log;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.StringUtils;
import cn.solnetro.base.common.bean.ServiceData;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.base.enquiry.bean.EnquiryDetail;
import cn.solnetro.base.enquiry.bean.EnquiryEntity;
import cn.solnetro.base.enquiry.bean.EnquiryInsuranceEntity;
import cn.solnetro.base.enquiry.bean.EnquiryRemindLogEntity;
import cn.solnetro.base.enquiry.bean.EnquirySecondCarEntity;
import cn.solnetro.base.enquiry.bean.EnquiryServiceEntity;
import cn.solnetro.base.order.bean.CarInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:发布询价相关接口
 */

public class EnquiryApi extends ApiClient {
    /**
     * APP 发布服务询价
     *
     * @param carInfo    询价所携带的车辆信息
     * @param fileIds    询价拍摄照片图片id
     * @param serviceContent 询价内容
     * @param content    询价内容
     * @param longitude  经度
     * @param latitude   纬度
     */
    public EnquiryEntity createEnquiry(CarInfo carInfo, List<String> fileIds, List<ServiceData> serviceContent, String content, String longitude, String latitude, String resultID) throws ApiException, HttpException, InternalException {
        Log.e("", "requestID:" + resultID);
        // Passes the same fixed type literal as the other untyped creators; only the typed
        // overload lets the caller choose the type.
        return postEnquiry("", carInfo, fileIds, serviceContent, content, longitude, latitude, resultID);
    }

    /**
     * APP 创建询价 （带入定位信息）
     *
     * @param carInfo    询价所携带的车辆信息
     * @param fileIds    询价拍摄照片图片id
     * @param serviceContent 询价内容
     * @param content    询价内容
     * @param longitude  经度
     * @param latitude   纬度
     */
    public EnquiryEntity createEnquiryWithLocation(CarInfo carInfo, List<String> fileIds, List<ServiceData> serviceContent, String content, String longitude, String latitude, String resultID) throws ApiException, HttpException, InternalException {
        Log.e("", "longitude:" + longitude + ";latitude:" + latitude);
        return postEnquiry("", carInfo, fileIds, serviceContent, content, longitude, latitude, resultID);
    }

    /**
     * APP 创建询价（带入定位信息），注明询价类型（维保、轮胎、钣喷），按类型查看报价
     */
    public EnquiryEntity createEnquiryWithLocation(String type, CarInfo carInfo, List<String> fileIds, List<ServiceData> serviceContent, String content, String longitude, String latitude, String resultID) throws ApiException, HttpException, InternalException {
        return postEnquiry(type, carInfo, fileIds, serviceContent, content, longitude, latitude, resultID);
    }

    /**
     * APP 创建快捷询价（不带图片和询价内容）
     *
     * @param carInfo   询价所携带的车辆信息
     * @param service   快捷询价，用户选择勾选的服务项
     * @param longitude 经度
     * @param latitude  纬度
     */
    public EnquiryEntity createQuickEnquiry(CarInfo carInfo, List<ServiceData> service, String longitude, String latitude, String resultID) throws ApiException, HttpException, InternalException {
        // Images and content are passed as null, so only the car, services, coordinates and
        // resultID carry caller data.
        return postEnquiry("", carInfo, null, service, null, longitude, latitude, resultID);
    }

    /**
     * carInfo is dereferenced for every car field, so it must be non-null. The image id and
     * service lists are each serialized into one JSON string with fastjson instead of being sent
     * as repeated pairs.
     */
    private EnquiryEntity postEnquiry(String type, CarInfo carInfo, List<String> fileIds, List<ServiceData> service, String content, String longitude, String latitude, String resultID) throws ApiException, HttpException, InternalException {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("type", type));
        nameValuePairs.add(new NameValuePair("content", content));
        nameValuePairs.add(new NameValuePair("imageList", JSON.toJSONString(fileIds)));
        nameValuePairs.add(new NameValuePair("carNo", carInfo.getCarNo()));
        nameValuePairs.add(new NameValuePair("vinNo", carInfo.getVin()));
        nameValuePairs.add(new NameValuePair("brandId", carInfo.getBrandId()));
        nameValuePairs.add(new NameValuePair("brand", carInfo.getBrandName()));
        nameValuePairs.add(new NameValuePair("seriesId", carInfo.getSeriesId()));
        nameValuePairs.add(new NameValuePair("series", carInfo.getSeriesName()));
        // The car's style id and name are sent under the modelId and model keys.
        nameValuePairs.add(new NameValuePair("modelId", carInfo.getStyleId()));
        nameValuePairs.add(new NameValuePair("model", carInfo.getStyleName()));
        nameValuePairs.add(new NameValuePair("logoUrl", carInfo.getLogo()));
        nameValuePairs.add(new NameValuePair("serviceContent", JSON.toJSONString(service)));
        nameValuePairs.add(new NameValuePair("longitude", longitude));
        nameValuePairs.add(new NameValuePair("latitude", latitude));
        // A non-empty resultID adds a detectionId pair. A null or empty resultID sends only the
        // enquirySourceType pair.
        if (TextUtils.isEmpty(resultID)) {
            nameValuePairs.add(new NameValuePair("enquirySourceType", ""));
        } else {
            nameValuePairs.add(new NameValuePair("enquirySourceType", ""));
            nameValuePairs.add(new NameValuePair("detectionId", resultID));
        }
        Log.e("", "resultID:" + resultID);
        return httpPost("/api/open/enquiry/createService1.htm", nameValuePairs).getData(EnquiryEntity.class);
    }

    /**
     * 获取用户的询价列表
     *
     * @param status 询价状态（见 status 定义）
     * @param page   页码
     */
    public List<EnquiryEntity> listEnquiries(String type, int status, int page) {
        // Page size is fixed at 10 in the query, and type is appended only when it is non-empty.
        // For example, status 1, page 2 and type "a" give
        // list.htm?status=1&page=2&limit=10&type=a.
        if (StringUtils.isNotEmpty(type)) {
            return httpGet(String.format("/api/open/enquiry/list.htm?status=%s&page=%s&limit=10&type=%s", status, page, type))
                    .getDataArray(EnquiryEntity.class);
        } else {
            return httpGet(String.format("/api/open/enquiry/list.htm?status=%s&page=%s&limit=10", status, page))
                    .getDataArray(EnquiryEntity.class);
        }
    }


    /**
     * 询价详情
     *
     * @param id         询价ID
     * @param extraClass 泛型T
     * @return 询价详情
     */
    public <T> EnquiryDetail<T> getEnquiryDetail(Long id, Class<T> extraClass) throws InternalException {
        // The view response holds the enquiry under main and the type-specific data under extra.
        // extra is parsed into whatever class the caller supplies, so the caller must already know
        // which class matches the enquiry's type.
        JSONObject jsonObject = httpGet(String.format("/api/open/enquiry/view.htm?id=%s", id)).getData();
        EnquiryEntity enquiryEntity = JSON.parseObject(jsonObject.getString("main"), EnquiryEntity.class);
        T extra = JSON.parseObject(jsonObject.getString("extra"), extraClass);
        return new EnquiryDetail<>(enquiryEntity, extra);
    }

    /**
     * 获取询价详情
     *
     * @param id 询价ID
     * @return 询价详情
     */
    public EnquiryDetail<?> getEnquiryDetailByType(Long id) throws InternalException {
        JSONObject jsonObject = httpGet(String.format("/api/open/enquiry/view.htm?id=%s", id)).getData();
        EnquiryEntity enquiryEntity = JSON.parseObject(jsonObject.getString("main"), EnquiryEntity.class);
        EnquiryDetail<?> enquiryDetail = null;

        // Picks the class for extra from the entity's type string. One value maps to
        // EnquiryInsuranceEntity and three share EnquiryServiceEntity; these four also parse
        // remindList into EnquiryRemindLogEntity items. The EnquirySecondCarEntity case builds its
        // detail without a reminder list.
        switch (enquiryEntity.getType()) {
            case "\u4fdd\u9669":
                enquiryDetail = new EnquiryDetail<>(enquiryEntity,
                        JSON.parseObject(jsonObject.getString("extra"), EnquiryInsuranceEntity.class),
                        JSON.parseArray(jsonObject.getString("remindList"), EnquiryRemindLogEntity.class));
                break;
            case "\u94a3\u55b7":
            case "\u8f6e\u80ce":
            case "\u7ef4\u4fdd":
                enquiryDetail = new EnquiryDetail<>(enquiryEntity,
                        JSON.parseObject(jsonObject.getString("extra"), EnquiryServiceEntity.class),
                        JSON.parseArray(jsonObject.getString("remindList"), EnquiryRemindLogEntity.class));
                break;
            case "\u4e8c\u624b\u8f66":
                enquiryDetail = new EnquiryDetail<>(enquiryEntity,
                        JSON.parseObject(jsonObject.getString("extra"), EnquirySecondCarEntity.class));
                break;
            default:
                // Any other type leaves enquiryDetail null, so callers must check the result
                // before use.
                break;
        }
        return enquiryDetail;
    }

    /**
     * 追加询价描述
     *
     * @param enquiryId 询价ID
     * @param content   追加描述内容
     * @param imageIds  追加描述照片图片ID
     */
    public Boolean appendEnquiryContent(Long enquiryId, String content, List<String> imageIds) throws ApiException, HttpException, InternalException {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        // enquiryId must be non-null, because toString is called on it.
        nameValuePairs.add(new NameValuePair("enquiryId", enquiryId.toString()));
        nameValuePairs.add(new NameValuePair("content", content));
        nameValuePairs.add(new NameValuePair("imageList", JSON.toJSONString(imageIds)));
        JSONObject jsonObject = httpPost("/api/open/enquiry/append.htm", nameValuePairs).getData();
        // The result is read from the value field of the response's data object and returned as a
        // Boolean.
        return jsonObject.getBoolean("value");
    }

    /**
     * 订单补充内容
     *
     * @param orderId   订单id
     */
    public Boolean supplementOrderContent(long orderId, String insuranceId, String miles, String carNo) throws ApiException, HttpException, InternalException {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new NameValuePair("orderId", String.valueOf(orderId)));
        // The form keys differ from the parameter names: insuranceId is sent as type, miles as
        // amount and carNo as content.
        nameValuePairs.add(new NameValuePair("type", insuranceId));
        nameValuePairs.add(new NameValuePair("amount", miles));
        nameValuePairs.add(new NameValuePair("content", carNo));
        JSONObject jsonObject = httpPost("/api/open/order/supplement-content.htm", nameValuePairs).getData();
        return jsonObject.getBoolean("value");
    }
}
