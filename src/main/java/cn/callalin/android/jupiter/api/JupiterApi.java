/*
 * Sends user features and push information to the Jupiter service through the inherited ApiClient
 * HTTP helpers, using one lazily created shared instance. Feature uploads turn a JupiterProperties
 * or a plain map into JSON and post it as a single "features" form field to the same feature
 * endpoint. uploadUnsentFeatures keeps only the properties not yet marked uploaded and hands them
 * to uploadFeatures, which sends nothing when the set is empty. The push calls build query strings
 * with Uri.Builder and issue GETs.
 */
package cn.callalin.android.jupiter.api;

import android.net.Uri;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.data.params.NameValuePair;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.LogUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.jupiter.JupiterProperties;
import cn.callalin.android.push.PushStatus;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JupiterApi extends cn.callalin.android.core.api.ApiClient {

    /**
     * The holder class is initialized only on the first getInstance call, so the instance is
     * created lazily, and class initialization guarantees it is created once.
     */
    private static class SingletonHolder {
        public static final JupiterApi INSTANCE = new JupiterApi();
    }

    public static final String TAG = JupiterApi.class.getName();

    private JupiterApi() {
    }

    public static JupiterApi getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected String getApiHost() {
        return "https://jupiter.example";
    }

    @Override
    protected String getSignKey() {
        return "";
    }

    /**
     * Posts the whole property set as JSON. A non-null authToken is appended to the path as a
     * query parameter; otherwise the request goes without one. Exceptions from httpPost propagate
     * to the caller.
     */
    public void uploadFeatures(JupiterProperties properties, String authToken)
            throws ApiException, HttpException, InternalException {
        // Returning early avoids posting an empty features object.
        if (properties.isEmpty()) {
            LogUtils.info(TAG, "没有任何标签需要上传");
            return;
        }

        LogUtils.info(TAG, "" + properties.toJSONObject().toString());
        List<NameValuePair> params = new ArrayList<>();
        params.add(new NameValuePair("features", properties.toJSONObject().toString()));
        httpPost("/api/open/user/feature.htm" +
                        (authToken == null ? "" : ("?authToken=" + authToken)),
                params
        );
    }

    public void uploadUnsentFeatures(JupiterProperties properties, String authToken)
            throws ApiException, HttpException, InternalException {
        // The new set keeps the source namespace, so the filtered upload is attributed the same
        // way as the full set.
        JupiterProperties unsent = new JupiterProperties(properties.namespace);
        Collection<JupiterProperties.JupiterProperty> values = properties.getPropertiesValuesCopy();
        for (JupiterProperties.JupiterProperty p : values) {
            Set<String> ss = p.valuesCopy();
            LogUtils.info(TAG, String.format("key:%s values:%s uploaded:%s", p.key, Arrays.toString(ss.toArray()), p.uploaded));
            // Only properties whose uploaded flag is false are copied. For example, with key a
            // uploaded and key b not uploaded, only b is sent.
            if (!p.uploaded) {
                LogUtils.info(TAG, p.key + "" + Arrays.toString(ss.toArray()));
                unsent.setProperty(p.key, ss);
            }
        }
        // When every property is already uploaded, unsent is empty and uploadFeatures returns
        // without making a request.
        uploadFeatures(unsent, authToken);
    }

    /**
     * 上报Push状态
     */
    public void reportPushStatus(String pushId, PushStatus pushStatus) {
        // Uri.Builder percent-encodes each appended query value, so ids with reserved characters
        // reach the server intact.
        Uri.Builder builder = Uri.parse("/api/open/push/count.htm").buildUpon();
        builder.appendQueryParameter("pushId", pushId);
        builder.appendQueryParameter("pushStatus", pushStatus.name());
        // The response is not inspected, so the outcome of the report is ignored here.
        httpGet(builder.toString());
    }

    /**
     * 保存Push Id
     */
    public boolean savePushId(String jPushId) {
        Uri.Builder builder = Uri.parse("/api/open/user/save-push-id.htm").buildUpon();
        builder.appendQueryParameter("pushId", jPushId);
        ApiResponse response = httpGet(builder.toString());
        // A null response counts as a failure, the same as an unsuccessful one.
        return response != null && response.isSuccess();
    }

    public boolean saveUserLocation(String city, String province) {
        // At least one of city or province must be non-empty. The other is still put into the map
        // as given, so it may be sent empty or null.
        if (!StringUtils.isEmpty(city) || !StringUtils.isEmpty(province)) {
            Map<String, String> features = new HashMap<>();
            features.put("/user/personal_info/city", city);
            features.put("/user/personal_info/province", province);
            return postFeatures(features);
        } else {
            return false;
        }
    }

    /**
     * Unlike uploadFeatures, this posts without an authToken. It also turns any of the three
     * exceptions into false after logging, so callers only see success or failure.
     */
    private boolean postFeatures(Map<String, String> features) {
        if (ListUtils.isEmpty(features)) {
            return false;
        }
        List<NameValuePair> featuresParams = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : features.entrySet()) {
            // Null entries are skipped rather than written into the JSON.
            if (entry != null) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        }
        featuresParams.add(new NameValuePair("features", jsonObject.toString()));
        try {
            // 上传标签到jupiter
            httpPost("/api/open/user/feature.htm", featuresParams);
            return true;
        } catch (ApiException | HttpException | InternalException e) {
            LogUtils.error("Exception", e);
            return false;
        }
    }
}
