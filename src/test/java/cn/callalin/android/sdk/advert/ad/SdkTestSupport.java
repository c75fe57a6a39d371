package cn.callalin.android.sdk.advert.ad;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import cn.callalin.android.core.http.HttpClientWrapper;
import stubs.server.StubServer;

/**
 * Puts ads and files to the stand-in advert service the way its operator would.
 */
public final class SdkTestSupport {
    public static final String HOST = "http://advert.sdkhost.example";

    private SdkTestSupport() {
    }

    public static void post(String url, String contentType, byte[] body) throws Exception {
        HttpClientWrapper.getDefault().execute(new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(contentType), body)));
    }

    /** A PNG of the given size served at the returned URL. */
    public static String putImage(String name, int width, int height) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        post(StubServer.ADDRESS + "/api/open/sdk/file-put.htm?name=" + name, "image/png", out.toByteArray());
        return HOST + "/api/open/sdk/file.htm?name=" + name;
    }

    public static JSONObject item(int advertId, String image, String url, String trackPath) {
        JSONObject content = new JSONObject(true);
        content.put("image", image);
        content.put("url", url);
        content.put("target", "_self");
        JSONObject item = new JSONObject(true);
        item.put("advertId", advertId);
        item.put("resourceId", advertId * 10);
        item.put("type", "image");
        item.put("title", "ad " + advertId);
        item.put("showDuration", 3);
        item.put("track", HOST + trackPath + "?action=${action}&advertId=" + advertId + "&url=${url}");
        item.put("content", content);
        return item;
    }

    /** Gives the advert service an ad for a space; cacheTime and checkTime in seconds. */
    public static void putAd(int spaceId, int cacheTime, int checkTime, boolean offlineStatistics, JSONObject... items) throws Exception {
        JSONObject data = new JSONObject(true);
        data.put("id", spaceId);
        data.put("offlineStatistics", offlineStatistics);
        JSONArray list = new JSONArray();
        for (JSONObject item : items) {
            list.add(item);
        }
        data.put("list", list);
        JSONObject ad = new JSONObject(true);
        ad.put("cacheTime", cacheTime);
        ad.put("checkTime", checkTime);
        ad.put("data", data);
        post(HOST + "/api/open/v3/advert-sdk/put.htm", "application/json", ad.toJSONString().getBytes("UTF-8"));
    }
}
