/*
 * Covers broker sign-up. One call asks the server to send an SMS to a phone and returns the
 * reply's "value" field. The other posts every entry of the registration entity's parameter map.
 */
package cn.solnetro.branch.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.solnetro.base.config.ApiClient;
import cn.solnetro.branch.bean.BrokerRegisterEntity;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrokerRegisterApi extends ApiClient {

    public String sendRegisterSms(String phone) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("phone", phone));
        // The returned string is the reply's "value" field, and its meaning is set by the server.
        return httpPost("/api/open/broker-register/send-sms.htm", params).getData().getString("value");
    }

    //经纪人注册
    public Boolean register(BrokerRegisterEntity registerEntity) throws ApiException, HttpException, InternalException {
        List<NameValuePair> params = new ArrayList<>();
        // Each map entry becomes one form parameter, in the map's iteration order, so the entity
        // decides which fields are sent.
        Map<String, String> mapParams = registerEntity.getParams();
        Set<Map.Entry<String, String>> entries = mapParams.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            params.add(new NameValuePair(entry.getKey(), entry.getValue()));
        }
        JSONObject jsonObjectResult = httpPost("/api/open/broker-register/create.htm", params).getData();
        // The result is the "value" field read as a Boolean. fastjson returns null when that field
        // is missing.
        return jsonObjectResult.getBoolean("value");
    }
}
