/*
 * Client for an image upload service: it posts raw image bytes and converts the reply's data field
 * to ImageUploadResult. The bucket goes with every request as an extra param, and every request
 * uses the same fixed RequestConfig values.
 */
package cn.callalin.android.core.api;

import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.api.request.body.RequestConfig;

import java.util.HashMap;
import java.util.Map;

public class ImageUploadClient extends ApiClient {

    private String signKey;
    private Map<String, String> extraParams;

    @Override
    protected RequestConfig getRequestConfig() {
        // A new config object is built for every request, since createDefaultBuilder calls this
        // hook each time.
        return new RequestConfig(10000L, 10000L, 60000L);
    }

    public ImageUploadClient(String bucket, String signKey) {
        this.signKey = signKey;
        // The map is created once and returned for every request, so the bucket stays fixed for
        // this client.
        this.extraParams = new HashMap<String, String>();
        this.extraParams.put("bucket", bucket);
    }

    public ImageUploadResult uploadImage(byte[] data) throws ApiException, HttpException, InternalException {
        return httpPost("/api/open/upload.htm", data).getData(ImageUploadResult.class);
    }

    @Override
    protected Map<String, String> getExtraParams() {
        return extraParams;
    }

    @Override
    protected String getApiHost() {
        return "https://upload.image.example";
    }

    @Override
    protected String getSignKey() {
        return signKey;
    }
}
