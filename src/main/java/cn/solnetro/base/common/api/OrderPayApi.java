/*
 * Wraps three payment endpoints: the result of a QR code, the QR code for an order, and payment of
 * an order with a given pay type. Each method makes one request through ApiClient and unpacks the
 * response's data object.
 */
package cn.solnetro.base.common.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.base.qrcode.QRCodeStatus;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OrderPayApi extends ApiClient {

    public QRCodeStatus fetchQrStatus(String qrId) throws InternalException{
        // The data object is bound directly onto QRCodeStatus.
        return httpGet(String.format("/api/open/qr-code/fetchResult.htm?id=%s",qrId)).getData(QRCodeStatus.class);
    }

    public HashMap<String,String> fetchOrderQrCode(Long orderId) throws InternalException{
        HashMap<String,String> qrMap = new HashMap<>();
        // A null orderId is formatted into the URL as the text "null".
        JSONObject jsonObject = httpGet(String.format("/api/open/qr-code/orderQrcode.htm?orderId=%s", orderId)).getData();
        // Only content and id are kept, under the same key names the response uses.
        qrMap.put("content", jsonObject.getString("content"));
        qrMap.put("id", jsonObject.getString("id"));
        return qrMap;
    }

    public String payOrder(String orderId, String payType) throws ApiException,HttpException,InternalException {
        List<NameValuePair> valueParis = new ArrayList<>();
        valueParis.add(new NameValuePair("orderId", orderId));
        valueParis.add(new NameValuePair("payType", payType));
        // The parameters are sent as name-value pairs, and only the "content" field of the
        // response data is returned.
        return httpPost("/api/open/pay/pay.htm", valueParis).getData().getString("content");
    }
}
