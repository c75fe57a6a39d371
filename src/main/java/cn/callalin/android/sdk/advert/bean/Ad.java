/*
 * Turns an ad's JSON, given directly or as text stored in an AdvertEntity, into this ad's settings
 * plus a list of AdItem entries. fill first hands the object to the parent model, then reads the
 * top-level cache and check times, and then fillDataPart reads the nested "data" object, building
 * style, size and items. Each item is stamped with the ad id parsed just before it. The raw
 * JSONObject is kept as an extra object so cloneInstance can build an independent copy by parsing
 * it again, and the from-net flag is kept beside it as another extra object.
 */
package cn.callalin.android.sdk.advert.bean;

import android.support.annotation.RestrictTo;

import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.util.DurationTimer;
import cn.callalin.android.sdk.advert.db.entity.AdvertEntity;
import cn.callalin.android.sdk.advert.exception.AdJsonParseException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ad extends AdBaseModel implements JsonData<Ad> {

    /**
     * True only when this ad's own id passes isStartUp.
     */
    public boolean isStartup() {
        return isStartUp(getId());
    }

    private int id;                  //广告Id 用于请求广告参数
    private String show;             //开放程度
    private AdStyle style;           //广告的风格:主要针对text字体的色彩、大小等
    private long cacheTime;          //缓存时间
    private long checkTime = 0;     //检查时间
    private boolean closeable;       //是否可关闭
    private boolean offlineStatistics;   // 是否需要本地进行展示统计
    private boolean closeAfterClick; // 点击后关闭广告
    private int showLogType;
    private AdSize size;             //广告大小
    private List<AdItem> list;       //广告条目
    /**
     * Raw text of the "extra" field; getDialogAdExtra parses it anew on every call.
     */
    private String extra;

    public static final int CACHE_VIEW_COUNT = 1;   // 1: 需要缓存广告被展示的次数

    public Ad() {
    }

    /**
     * A null entity or blank advert data yields an ad with every field at its default. Malformed
     * JSON is rethrown as AdJsonParseException, which this constructor declares no throws clause
     * for, so it reaches the caller unchecked.
     */
    public Ad(AdvertEntity advertEntity) {
        this();
        if (advertEntity == null) {
            return;
        }

        String adStr = advertEntity.getAdvertData();
        if (adStr == null || adStr.trim().length() == 0) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(advertEntity.getAdvertData());
            fill(jsonObject);
        } catch (JSONException e) {
            throw new AdJsonParseException(e);
        }
    }

    @Override
    public Ad fill(JSONObject jsonObject) {

        // Cached before the null check, so an ad filled with null stores null, and its clones are
        // blank ads too.
        cacheJsonObject(jsonObject);

        if (jsonObject == null) {
            return this;
        }

        super.fill(jsonObject);

        // Missing times become Integer.MIN_VALUE widened to long, so the initial checkTime of 0 is
        // replaced by that value when the key is absent.
        setCacheTime(jsonObject.optLong("cacheTime", -2147483648L));
        setCheckTime(jsonObject.optLong("checkTime", -2147483648L));

        if (fillDataPart(jsonObject.optJSONObject("data"))) {

        }

        return this;
    }

    // 返回true表示没有data部分
    private boolean fillDataPart(JSONObject jsonObject) {
        // With no data object, the id, items and every other data-backed field keep their
        // defaults.
        if (jsonObject == null) {
            return true;
        }
        setShowLogType(jsonObject.optInt("showLogType", 0));
        // The id must be set before the item loop below, because each item copies this.id as its
        // ad id.
        setId(jsonObject.optInt("id", Integer.MIN_VALUE));
        setShow(jsonObject.optString("show", null));
        setExtra(jsonObject.optString("extra", null));

        // The style is read as text and parsed on its own, so malformed style text aborts the
        // whole fill with AdJsonParseException.
        String styleJson = jsonObject.optString("style", null);
        if (styleJson != null) {
            try {
                JSONObject styleJsonObj = new JSONObject(styleJson);
                setStyle(new AdStyle().fill(styleJsonObj));
            } catch (JSONException e) {
                throw new AdJsonParseException("Error throws when parsing style of " + getClass().getName(), e);
            }
        }

        setCloseable(jsonObject.optBoolean("closeable", false));
        setOfflineStatistics(jsonObject.optBoolean("offlineStatistics", false));
        setCloseAfterClick(jsonObject.optBoolean("closeAfterClick", false));

        JSONObject savedObj = jsonObject.optJSONObject("size");
        if (savedObj != null) {
            setSize(new AdSize().fill(savedObj));
        }

        JSONArray listJsonObj = jsonObject.optJSONArray("list");
        // An absent or empty "list" leaves the list null rather than empty, so callers of getList
        // must handle null.
        if (listJsonObj != null && listJsonObj.length() != 0) {

            setList(new ArrayList<AdItem>());
            for (int i = 0; i < listJsonObj.length(); i++) {
                try {
                    // getJSONObject throws for an element that is not an object, and that aborts
                    // the fill; the null check only covers a null return.
                    JSONObject tempObj = listJsonObj.getJSONObject(i);
                    if (tempObj == null) {
                        continue;
                    }
                    AdItem adItem = new AdItem().fill(tempObj);
                    adItem.setAdId(this.id);
                    getList().add(adItem);
                } catch (JSONException e) {
                    throw new AdJsonParseException("Error throws when parsing list of " + getClass().getName(), e);
                }
            }
        }
        return false;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public long getCheckTime() {
        return checkTime;
    }

    public void setCheckTime(long checkTime) {
        this.checkTime = checkTime;
    }

    public String getShow() {
        return show;
    }

    public void setShow(String show) {
        this.show = show;
    }

    public AdStyle getStyle() {
        return style;
    }

    public void setStyle(AdStyle style) {
        this.style = style;
    }

    public boolean isCloseable() {
        return closeable;
    }

    public void setCloseable(boolean closeable) {
        this.closeable = closeable;
    }

    public boolean isOfflineStatistics() {
        return offlineStatistics;
    }

    public void setOfflineStatistics(boolean offlineStatistics) {
        this.offlineStatistics = offlineStatistics;
    }

    public boolean isCloseAfterClick() {
        return closeAfterClick;
    }

    public void setCloseAfterClick(boolean closeAfterClick) {
        this.closeAfterClick = closeAfterClick;
    }

    public int getShowLogType() {
        return showLogType;
    }

    public void setShowLogType(int showLogType) {
        this.showLogType = showLogType;
    }

    public AdSize getSize() {
        return size;
    }

    public void setSize(AdSize size) {
        this.size = size;
    }

    public List<AdItem> getList() {
        return list;
    }

    public void setList(List<AdItem> list) {
        this.list = list;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Returns the "notice" object of extra parsed as AdItemDialogExtra. It returns null when extra
     * is empty, is not valid JSON, lacks "notice", or when parsing throws anything.
     */
    public AdItemDialogExtra getDialogAdExtra() {
        if (!StringUtils.isEmpty(extra)) {
            try {
                JSONObject extraObj = new JSONObject(extra).optJSONObject("notice");
                if (extraObj != null) {
                    return new AdItemDialogExtra().fill(extraObj);
                }
            } catch (Exception e) {
                //  ignore.
            }
        }
        return null;
    }

    // START: 为了缓存JSON, 使用了扩展字段 -----------------------
    private void cacheJsonObject(JSONObject jsonObject) {
        putExtraObject("__cache_json_obj__", jsonObject);
    }

    /**
     * Rebuilds a separate Ad by refilling it from the cached JSON, so new style, size and item
     * objects are created. Among extra objects, only the from-net flag is copied over, and the
     * time taken is logged under the ad id.
     */
    public Ad cloneInstance() {
        DurationTimer timer = new DurationTimer(getId(), 0).start();
        Ad ad = new Ad();
        JSONObject jsonObject = (JSONObject) getExtraObject("__cache_json_obj__");
        ad.fill(jsonObject);
        ad.setFromNet(isFromNet());
        timer.logDuration("cloneAdInstance");
        return ad;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public boolean isFromNet() {
        // An absent flag reads as false.
        Boolean isFromNet = (Boolean) getExtraObject("__is_from_net__");
        return isFromNet != null && isFromNet;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void setFromNet(boolean isFromNet) {
        putExtraObject("__is_from_net__", isFromNet);
    }

    /**
     * Compares against the single id 52; no other id counts.
     */
    public static boolean isStartUp(int adId) {
        return adId == 52;
    }
    // END: 为了缓存JSON, 使用了扩展字段 -----------------------

}
