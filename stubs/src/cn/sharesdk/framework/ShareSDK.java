// Stand-in for ShareSDK (Mob, not served by Maven Central): ShareSDK holds one instance of each
// platform the app names, the developer info of assets/ShareSDK.xml (one element per platform, its
// attributes the values: <ShareSDK><Wechat AppId="..." AppSecret="..."/></ShareSDK>) and counts of
// API events, all in memory.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Xml;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ShareSDK {

    private static final String DEV_INFO_ASSET = "ShareSDK.xml";

    private static volatile Context appContext;
    private static Map<String, Platform> platforms;
    private static Map<String, Map<String, String>> devInfo;
    private static final Map<String, Integer> apiEvents = new HashMap<>();

    public static synchronized void initSDK(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        devInfo = null;
    }

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }

    /** The platform of this name, or null for a name the app does not carry. */
    public static synchronized Platform getPlatform(String name) {
        return platforms().get(name);
    }

    public static synchronized Platform[] getPlatformList() {
        return platforms().values().toArray(new Platform[0]);
    }

    public static synchronized void logApiEvent(String name, int count) {
        Integer sum = apiEvents.get(name);
        apiEvents.put(name, sum == null ? count : sum + count);
    }

    public static synchronized int getApiEventCount(String name) {
        Integer sum = apiEvents.get(name);
        return sum == null ? 0 : sum;
    }

    static synchronized String getDevinfo(String platformName, String key) {
        if (devInfo == null) {
            devInfo = readDevInfo(appContext);
        }
        Map<String, String> values = devInfo.get(platformName);
        return values == null ? null : values.get(key);
    }

    private static Map<String, Platform> platforms() {
        if (platforms == null) {
            platforms = new LinkedHashMap<>();
            for (Platform platform : new Platform[]{new QQ(), new QZone(), new SinaWeibo(), new Wechat(), new WechatMoments()}) {
                platforms.put(platform.getName(), platform);
            }
        }
        return platforms;
    }

    private static Map<String, Map<String, String>> readDevInfo(Context context) {
        Map<String, Map<String, String>> result = new HashMap<>();
        if (context == null) {
            return result;
        }
        try (InputStream in = context.getAssets().open(DEV_INFO_ASSET)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getDepth() == 2) {
                    Map<String, String> values = new HashMap<>();
                    for (int i = 0; i < parser.getAttributeCount(); i++) {
                        values.put(parser.getAttributeName(i), parser.getAttributeValue(i));
                    }
                    result.put(parser.getName(), values);
                }
            }
        } catch (Exception e) {
            // no or unreadable ShareSDK.xml: no developer info
        }
        return result;
    }
}
