package cn.callalin.android.sdk.advert.ad;

import java.io.Serializable;
import java.util.HashMap;

/**
 * The serializable part of an ad slot's options: ids, server interfaces, tags and display
 * settings. AdOptions adds the parts that cannot travel (filters, factories, animation).
 */
public class AdOption implements Serializable {

    /**
     * Host of the advert service (a placeholder host; HttpClientWrapper sends *.example hosts to the
     * stand-in server).
     */
    public static final String DEFAULT_INTERFACE_DOMAIN = "http://advert.sdkhost.example";

    private int adId = -1;
    private String interfaceDomain = AdDomainManager.getDomain();
    private String interfaceAd = "/api/open/v3/advert-sdk/get.htm";
    private String interfaceDefaultAd;
    private String interfaceResource = "/api/open/v3/advert-sdk/resource.htm";
    private String interfaceOfflineTrack = "/api/open/v3/advert-sdk/offline-track.htm";

    private HashMap<String, String> tags;
    private int tagMaxCount = 10;
    private int tagKeyMaxLength = 32;
    private int tagValueMaxLength = 128;

    private boolean clearMemoryCacheBeforeLoad;
    private int adDotNormalColor = 0x88FFFFFF;
    private int adDotSelectedColor = 0xFFFFFFFF;
    private boolean adDotGone;
    private int adDotSizeInDp = 6;
    private boolean enableStartUpBottom = true;
    private float imageTextThreshold;
    private int adItemScrollDurationMs = AdOptions.DEFAULT_SCROLL_DURATION;
    private AdOptions.Style style;
    private int defaultImageId;
    private boolean gifOneShot;
    private float maxAspectRatioDif;
    private float aspectRatio;

    // flags kept under their short names: sv = mark shown items, sd = "duang" item, d = alias flag
    // sent as the parity of adStatus, cd = clear cache data, dmc = debug mode cache
    private boolean sv;
    private boolean sd;
    private boolean d;
    private boolean cd;
    private boolean dmc;

    /**
     * Copies these options into opts.
     */
    public void copy(AdOptions opts) {
        cn.callalin.android.sdk.advert.util.AdOptionCopier.copy(this, opts);
    }

    public int getAdId() {
        return adId;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public String getInterfaceDomain() {
        return interfaceDomain;
    }

    public void setInterfaceDomain(String interfaceDomain) {
        this.interfaceDomain = interfaceDomain;
    }

    public String getInterfaceAd() {
        return interfaceAd;
    }

    public void setInterfaceAd(String interfaceAd) {
        this.interfaceAd = interfaceAd;
    }

    public String getInterfaceDefaultAd() {
        return interfaceDefaultAd;
    }

    public void setInterfaceDefaultAd(String interfaceDefaultAd) {
        this.interfaceDefaultAd = interfaceDefaultAd;
    }

    public String getInterfaceResource() {
        return interfaceResource;
    }

    public void setInterfaceResource(String interfaceResource) {
        this.interfaceResource = interfaceResource;
    }

    public String getInterfaceOfflineTrack() {
        return interfaceOfflineTrack;
    }

    public void setInterfaceOfflineTrack(String interfaceOfflineTrack) {
        this.interfaceOfflineTrack = interfaceOfflineTrack;
    }

    public HashMap<String, String> getTags() {
        return tags;
    }

    public void setTags(HashMap<String, String> tags) {
        this.tags = tags;
    }

    public int getTagMaxCount() {
        return tagMaxCount;
    }

    public int getTagKeyMaxLength() {
        return tagKeyMaxLength;
    }

    public int getTagValueMaxLength() {
        return tagValueMaxLength;
    }

    public boolean isClearMemoryCacheBeforeLoad() {
        return clearMemoryCacheBeforeLoad;
    }

    public void setClearMemoryCacheBeforeLoad(boolean clearMemoryCacheBeforeLoad) {
        this.clearMemoryCacheBeforeLoad = clearMemoryCacheBeforeLoad;
    }

    public int getAdDotNormalColor() {
        return adDotNormalColor;
    }

    public void setAdDotNormalColor(int adDotNormalColor) {
        this.adDotNormalColor = adDotNormalColor;
    }

    public int getAdDotSelectedColor() {
        return adDotSelectedColor;
    }

    public void setAdDotSelectedColor(int adDotSelectedColor) {
        this.adDotSelectedColor = adDotSelectedColor;
    }

    public boolean isAdDotGone() {
        return adDotGone;
    }

    public void setAdDotGone(boolean adDotGone) {
        this.adDotGone = adDotGone;
    }

    public int getAdDotSizeInDp() {
        return adDotSizeInDp;
    }

    public void setAdDotSizeInDp(int adDotSizeInDp) {
        this.adDotSizeInDp = adDotSizeInDp;
    }

    public boolean isEnableStartUpBottom() {
        return enableStartUpBottom;
    }

    public void setEnableStartUpBottom(boolean enableStartUpBottom) {
        this.enableStartUpBottom = enableStartUpBottom;
    }

    public float getImageTextThreshold() {
        return imageTextThreshold;
    }

    public void setImageTextThreshold(float imageTextThreshold) {
        this.imageTextThreshold = imageTextThreshold;
    }

    public int getAdItemScrollDurationMs() {
        return adItemScrollDurationMs;
    }

    public void setAdItemScrollDurationMs(int adItemScrollDurationMs) {
        this.adItemScrollDurationMs = adItemScrollDurationMs;
    }

    public AdOptions.Style getStyle() {
        return style;
    }

    public void setStyle(AdOptions.Style style) {
        this.style = style;
    }

    public int getDefaultImageId() {
        return defaultImageId;
    }

    public void setDefaultImageId(int defaultImageId) {
        this.defaultImageId = defaultImageId;
    }

    public boolean isGifOneShot() {
        return gifOneShot;
    }

    public void setGifOneShot(boolean gifOneShot) {
        this.gifOneShot = gifOneShot;
    }

    public float getMaxAspectRatioDif() {
        return maxAspectRatioDif;
    }

    public void setMaxAspectRatioDif(float maxAspectRatioDif) {
        this.maxAspectRatioDif = maxAspectRatioDif;
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    public boolean isSv() {
        return sv;
    }

    public void sv(boolean sv) {
        this.sv = sv;
    }

    public boolean isSd() {
        return sd;
    }

    public void sd(boolean sd) {
        this.sd = sd;
    }

    public boolean isDAlias() {
        return d;
    }

    public void setD(boolean d) {
        this.d = d;
    }

    public boolean isCd() {
        return cd;
    }

    public void setCd(boolean cd) {
        this.cd = cd;
    }

    public boolean isDmc() {
        return dmc;
    }

    public void setDmc(boolean dmc) {
        this.dmc = dmc;
    }

    @Override
    public String toString() {
        return "adId=" + adId + "\r\ndomain=" + interfaceDomain + "\r\ninterfaceAd=" + interfaceAd
                + "\r\ntags=" + tags + "\r\nstyle=" + style + "\r\naspectRatio=" + aspectRatio;
    }
}
