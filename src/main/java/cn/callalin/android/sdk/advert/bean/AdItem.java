/*
 * Parses one ad entry from JSON into its fields. It also keeps per-instance runtime state as extra
 * objects, each read back with a default when absent: a unique id, the parent ad id, view, click
 * and download times, assorted flags, and a cached image file and image list. Every constructed
 * instance takes the next value of a shared atomic counter as its unique id. Image access goes
 * through AdImageCache: getImageUrl resolves a local cached file, while getAllImagesAndSizeFromNet
 * gathers the main and additional images, optionally measures them from loaded bitmaps, and caches
 * the list until a size is found invalid. cloneInstance rebuilds a copy by refilling it from the
 * JSON kept during fill.
 */
package cn.callalin.android.sdk.advert.bean;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.RestrictTo;

import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.util.AdImageCache;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;
import cn.callalin.android.sdk.advert.util.DurationTimer;
import cn.callalin.android.sdk.advert.exception.AdJsonParseException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdItem extends AdItemBaseModel implements JsonData<AdItem> {

    public static final String ADVERT_TYPE_MULTI_IMAGE = "multiImage";// 滚动广告
    public static final String ADVERT_TYPE_IMAGE = "image";// 单个图片
    public static final String ADVERT_TYPE_TEXT = "text";// 文本

    /**
     * Extra-object key for the image list built by getAllImagesAndSizeFromNet.
     */
    private static final String EXTRA_IMAGE_SIZE = "__image_size__";

    private int advertId;
    private int resourceId;
    private double errorClickRate;
    private int weight;     // 当前items中的权重
    private int displayOrder;//优先级
    //广告的基本信息
    private String type;             //广告类别 TEXT/IMAGE等
    private String title;            //广告的标题
    private String label;            //广告标签
    private String description;      //备注描述
    private String expiredTimeInfo;      // 服务器时间字段
    private long expiredTime;
    private String startTimeInfo;
    private long startTime;
    private AdItemCondition condition; //显示条件
    private boolean fetchDefaultAdvert;
    private AdItemContent content;      //广告其他信息
    private List<AdItemOutsideStatistics> outsideStatistics;//外部统计的监测
    private int showDuration; //显示时长

    private String track; // 广告跟踪参数
    private long adShowTime;
    private long adCreateTime;
    private String uniqKey;      // 唯一标识，用来区分同一广告不同item
    private RedDot redDot;       // 红点
    private String extra;

    /**
     * Shared by all instances and threads; incrementAndGet makes the first id 1, so a unique id of
     * 0 only appears when none was stored.
     */
    private static final AtomicInteger ids = new AtomicInteger();

    public AdItem() {
        // Runs for every instance, each clone included, so a clone gets a new unique id rather
        // than its source's.
        putExtraObject("__u_ad_item_id__", ids.incrementAndGet());// 分配唯一Id
    }

    /**
     * Reads back the counter value assigned in the constructor.
     */
    public int getAdItemUniqueId() {
        Integer uid = (Integer) getExtraObject("__u_ad_item_id__");
        return uid == null ? 0 : uid;
    }

    /**
     * A null object returns the item unchanged and caches nothing. Missing integers become
     * Integer.MIN_VALUE and missing longs the same value widened. A missing errorClickRate becomes
     * -2.147483648E09, which is the same value as a double.
     */
    @Override
    public AdItem fill(JSONObject jsonObject) {
        if (jsonObject == null) {
            return this;
        }

        // Kept so cloneInstance can replay this parse from the same object.
        cacheAdItemObj(jsonObject);

        setAdvertId(jsonObject.optInt("advertId", Integer.MIN_VALUE));
        setResourceId(jsonObject.optInt("resourceId", Integer.MIN_VALUE));
        setErrorClickRate(jsonObject.optDouble("errorClickRate", -2.147483648E09));
        setType(jsonObject.optString("type", null));
        setTitle(jsonObject.optString("title", null));
        setLabel(jsonObject.optString("label", null));
        setDescription(jsonObject.optString("description", null));
        setExpiredTimeInfo(jsonObject.optString("expiredTimeInfo", null));
        setExpiredTime(jsonObject.optLong("expiredTime", -2147483648L));
        setStartTimeInfo(jsonObject.optString("startTimeInfo", null));
        setUniqKey(jsonObject.optString("uniqKey", null));
        setStartTime(jsonObject.optLong("startTime", -2147483648L));

        // With no fallback given, a missing key reads as false.
        setFetchDefaultAdvert(jsonObject.optBoolean("fetchDefaultAdvert"));

        JSONObject conditionObj = jsonObject.optJSONObject("condition");
        if (conditionObj != null) {
            setCondition(new AdItemCondition().fill(conditionObj));
        }

        JSONObject contentObj = jsonObject.optJSONObject("content");
        if (contentObj != null) {
            setContent(new AdItemContent().fill(contentObj));
        }

        JSONArray outsideSatisticsObjArr = jsonObject.optJSONArray("outsideStatistics");
        if (outsideSatisticsObjArr != null && outsideSatisticsObjArr.length() != 0) {
            outsideStatistics = new ArrayList<>();
            for (int i = 0; i < outsideSatisticsObjArr.length(); i++) {
                try {
                    // getJSONObject throws for an element that is not an object, which aborts the
                    // fill. On a fresh item, an absent or empty array leaves outsideStatistics
                    // null.
                    outsideStatistics.add(new AdItemOutsideStatistics().fill(outsideSatisticsObjArr.getJSONObject(i)));
                } catch (JSONException e) {
                    throw new AdJsonParseException("Error throws when parsing outsideStatistics of " + getClass().getName(), e);
                }
            }
        }

        setShowDuration(jsonObject.optInt("showDuration", Integer.MIN_VALUE));
        setWeight(jsonObject.optInt("weight", Integer.MIN_VALUE));

        // track, adCreateTime and adShowTime are assigned without their setters; both times
        // default to Integer.MIN_VALUE as a long.
        track = jsonObject.optString("track", null);
        this.adCreateTime = jsonObject.optLong("adCreateTime", -2147483648L);
        this.adShowTime = jsonObject.optLong("adShowTime", -2147483648L);
        setDisplayOrder(jsonObject.optInt("displayOrder", 0));
        // Without a fallback, org.json's optString returns an empty string for a missing key, so
        // extra becomes "" rather than null.
        setExtra(jsonObject.optString("extra"));

        JSONObject defJsonObj = jsonObject.optJSONObject("redDot");
        if (defJsonObj != null) {
            setRedDot(new RedDot().fill(defJsonObj));
        }
        return this;
    }

    public String getUniqKey() {
        return uniqKey;
    }

    public void setUniqKey(String uniqKey) {
        this.uniqKey = uniqKey;
    }

    /**
     * A result of 0 means no click time was recorded.
     */
    public long getLastClickTime() {
        Long time = (Long) getExtraObject("__last_click_time__");
        return time == null ? 0 : time;
    }

    public void setLastClickTime(long lastClickTime) {
        putExtraObject("__last_click_time__", lastClickTime);
    }

    public long getLastViewTime() {
        Long lastViewTime = (Long) getExtraObject("__last_view_time__");
        return lastViewTime == null ? 0l : lastViewTime;
    }

    public void setLastViewTime(long lastViewTime) {
        putExtraObject("__last_view_time__", lastViewTime);
    }

    public RedDot getRedDot() {
        return redDot;
    }

    public void setRedDot(RedDot redDot) {
        this.redDot = redDot;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public long getAdShowTime() {
        return adShowTime;
    }

    public void setAdShowTime(long adShowTime) {
        this.adShowTime = adShowTime;
    }

    public long getAdCreateTime() {
        return adCreateTime;
    }

    public void setAdCreateTime(long adCreateTime) {
        this.adCreateTime = adCreateTime;
    }

    public boolean isFetchDefaultAdvert() {
        return fetchDefaultAdvert;
    }

    public void setFetchDefaultAdvert(boolean fetchDefaultAdvert) {
        this.fetchDefaultAdvert = fetchDefaultAdvert;
    }

    public int getAdvertId() {
        return advertId;
    }

    public void setAdvertId(int advertId) {
        this.advertId = advertId;
    }

    public int getResourceId() {
        return resourceId;
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public double getErrorClickRate() {
        return errorClickRate;
    }

    public void setErrorClickRate(double errorClickRate) {
        this.errorClickRate = errorClickRate;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpiredTimeInfo() {
        return expiredTimeInfo;
    }

    public void setExpiredTimeInfo(String expiredTimeInfo) {
        this.expiredTimeInfo = expiredTimeInfo;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public String getStartTimeInfo() {
        return startTimeInfo;
    }

    public void setStartTimeInfo(String startTimeInfo) {
        this.startTimeInfo = startTimeInfo;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public AdItemCondition getCondition() {
        return condition;
    }

    public void setCondition(AdItemCondition condition) {
        this.condition = condition;
    }

    public AdItemContent getContent() {
        return content;
    }

    public void setContent(AdItemContent content) {
        this.content = content;
    }

    public List<AdItemOutsideStatistics> getOutsideStatistics() {
        return outsideStatistics;
    }

    public void setOutsideStatistics(List<AdItemOutsideStatistics> outsideStatistics) {
        this.outsideStatistics = outsideStatistics;
    }

    public int getShowDuration() {
        return showDuration;
    }

    public void setShowDuration(int showDuration) {
        this.showDuration = showDuration;
    }

    /**
     * Uses int multiplication, so 5 seconds gives 5000. The Integer.MIN_VALUE default wraps to 0,
     * because 1000 is a multiple of 8 and the low 32 bits of the product are all zero.
     */
    public int getShowDurationMs() {
        return showDuration * 1000;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    /**
     * Returns -1 when the content, its style or the colour string is missing; otherwise the colour
     * string goes through AdUtils.parseColor. getBackgroundColor follows the same rule with the
     * background colour.
     */
    public int getTextColor() {
        return (getContent() == null || getContent().getStyle() == null || getContent().getStyle().getColor() == null) ? -1 : AdUtils.parseColor(getContent().getStyle().getColor());
    }

    /**
     * Opaque black; getDefaultBackgroundColor gives opaque white in the same way.
     */
    public int getDefaultTextColor() {
        return Color.parseColor("#FF000000");
    }

    public int getBackgroundColor() {
        return (getContent() == null || getContent().getStyle() == null || getContent().getStyle().getBackgroundColor() == null) ? -1 : AdUtils.parseColor(getContent().getStyle().getBackgroundColor());
    }

    public int getDefaultBackgroundColor() {
        return Color.parseColor("#FFFFFFFF");
    }

    /**
     * Returns -1 when the content or its style is missing, and otherwise the style's font size.
     */
    public double getTextSize() {
        return (getContent() == null || getContent().getStyle() == null) ? -1 : getContent().getStyle().getFontSize();
    }

    @Deprecated
    public String getImageUrl() {
        return getImageUrl(true);
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public String getImageUrl(boolean shouldUseCacheFile) {
        // No content gives null in both modes.
        if (getContent() == null) {
            return null;
        }

        String fileUrl = getContent().getImage();
        if (!shouldUseCacheFile) {
            return fileUrl;
        }

        File file = (File) getExtraObject("__cache_image_file__");
        if (file == null) {
            try {
                file = AdImageCache.getImageFile(fileUrl);
            } catch (Exception e) {
                e.printStackTrace();
                AdLogger.d(e.getMessage());
            }
        }

        // The length is checked again on every call, so a cached file that has since become empty
        // also yields null.
        if (file == null || file.length() == 0) {
            return null;
        } else {
            putExtraObject("__cache_image_file__", file);
            fileUrl = "file://" + file.getAbsolutePath();
        }
        return fileUrl;
    }

    public String getIconUrl() {
        return getContent() == null ? null : getContent().getIcon();
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public List<AdItemImages> getAllImages() {
        return getAllImagesAndSizeFromNet(false);
    }

    /**
     * 获取所有图片 和图片的宽高 当需要多请求一份图片获取宽高时 需要
     */
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public List<AdItemImages> getAllImagesAndSizeFromNet(boolean needSize) {
        // The duration is logged only when the list is rebuilt below.
        DurationTimer timer = new DurationTimer(getAdId(), 0).start();

        List<AdItemImages> result = (List<AdItemImages>) getExtraObject(EXTRA_IMAGE_SIZE);
        boolean isSizeError = false;
        // A cached list is reused only when it is non-empty and every entry has a positive width
        // and height. Otherwise it is rebuilt in full, and measured again if needSize is set.
        if (result != null) {
            for (AdItemImages tempItem : result) {
                if (tempItem.getWidth() <= 0 || tempItem.getHeight() <= 0) {
                    isSizeError = true;
                    break;
                }
            }
        }
        if (isSizeError || ListUtils.isEmpty(result)) {
            result = new ArrayList<>();

            // With no content, the empty list is returned without being cached, so the next call
            // tries again.
            if (getContent() == null) {
                return result;
            }

            String imageUrl = getContent().getImage();
            if (StringUtils.isNotEmpty(imageUrl)) {

                // The main image comes first, always at its raw remote URL; its size is set from
                // the bitmap only when needSize is true and a bitmap loads.
                AdItemImages itemImages = new AdItemImages();
                if (needSize) {
                    Bitmap bitmap = AdImageCache.loadBitmap(getAdId(), getAdvertId(), getImageUrl(false));
                    if (bitmap != null) {
                        itemImages.setHeight(bitmap.getHeight());
                        itemImages.setWidth(bitmap.getWidth());
                    }
                }

                itemImages.setImage(getImageUrl(false));
                result.add(itemImages);
            }

            if (!ListUtils.isEmpty(getContent().getImages())) {
                // Additional images with a non-empty URL follow in content order. These are the
                // content's own objects, so measured sizes are written into them, and a bitmap
                // with zero width or height leaves their old size in place.
                for (AdItemImages images : getContent().getImages()) {
                    if (StringUtils.isNotEmpty(images.getImage())) {
                        if (needSize) {
                            Bitmap bitmap = AdImageCache.loadBitmap(getAdId(), getAdvertId(), images.getImage());
                            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                                images.setWidth(bitmap.getWidth());
                                images.setHeight(bitmap.getHeight());
                            }
                        }
                        result.add(images);
                    }
                }
            }

            // Cached even if some entries lack positive sizes; such a list is rebuilt on the next
            // call.
            putExtraObject(EXTRA_IMAGE_SIZE, result);
            timer.logDuration("Total load image");
        }
        return result;
    }

    /**
     * The comparison ignores case, so "IMAGE" also matches, while a null type gives false.
     */
    public boolean isImageAd() {
        return ADVERT_TYPE_IMAGE.equalsIgnoreCase(getType());
    }

    // 内容的target是否为"_self"
    public boolean idl() {
        // True only when content exists and its target equals "_self" exactly.
        if (content == null || StringUtils.isEmpty(content.getTarget())) {
            return false;
        }
        return "_self".equals(content.getTarget());
    }

    /**
     * Stored as an extra object; getImageDownloadTime reads 0 when it was never set.
     */
    public void setImageDownloadTime(long imageDownloadTime) {
        putExtraObject("__image_download_time__", imageDownloadTime);
    }

    public long getImageDownloadTime() {
        Long time = (Long) getExtraObject("__image_download_time__");
        return time == null ? 0 : time;
    }

    /**
     * Called by Ad with the parent ad's id while parsing its list. getAdId reads 0 when the id was
     * never set, which is the case for clones.
     */
    public void setAdId(int id) {
        putExtraObject("__adid__", id);
    }

    public int getAdId() {
        Integer integer = (Integer) getExtraObject("__adid__");
        return integer == null ? 0 : integer;
    }

    // 标记为已展示
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void sv() {
        // Sets the shown flag and records the current time as the last view time.
        putExtraObject("__v__", true);
        setLastViewTime(System.currentTimeMillis());
    }

    // 标记为未展示
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void snv() {
        // Clears both the flag and the view time, because iv treats either one as proof of
        // display.
        putExtraObject("__v__", false);
        setLastViewTime(0l);
    }

    // 是否已展示
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public boolean iv() {
        // True when the flag is set or a positive last view time exists, for example after
        // setLastViewTime alone.
        Boolean v = (Boolean) getExtraObject("__v__");
        return (v != null && v) || (getLastViewTime() > 0);
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void atv() {
        // One-way flag: no method here sets it back to false, and iatv reads false until this is
        // called.
        putExtraObject("__atv__", true);
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public boolean iatv() {
        Boolean atv = (Boolean) getExtraObject("__atv__");
        return atv != null && atv;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public boolean hd() {
        // Reads false until sd stores a value.
        Boolean duang = (Boolean) getExtraObject("__duang__");
        return duang != null && duang;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void sd(boolean duang) {
        putExtraObject("__duang__", duang);
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public boolean shouldShow() {
        // Defaults to true when never set, unlike the other flags here, which default to false.
        Boolean flag = (Boolean) getExtraObject("__should_show__");
        return flag == null ? true : flag;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void setShouldShow(boolean shouldShow) {
        putExtraObject("__should_show__", shouldShow);
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void setCacheViewCount(boolean cacheViewCount) {
        putExtraObject("__cached_view_count__", cacheViewCount);
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public boolean isCacheViewCount() {
        // Reads false when never set; hadProcessed and isEC below follow the same rule.
        Boolean isCacheViewCount = (Boolean) getExtraObject("__cached_view_count__");
        return isCacheViewCount == null ? false : isCacheViewCount;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void setProcessed(boolean processed) {
        putExtraObject("__processed__", processed);
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public boolean hadProcessed() {
        Boolean processed = (Boolean) getExtraObject("__processed__");
        return processed == null ? false : processed;
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public void setEC(boolean isEC) {
        putExtraObject("__ec_fk__", isEC);
    }

    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public boolean isEC() {
        Boolean ec = (Boolean) getExtraObject("__ec_fk__");
        return ec == null ? false : ec;
    }

    // START: 为了缓存JSON, 使用了扩展字段 -----------------------

    private void cacheAdItemObj(JSONObject jsonObject) {
        putExtraObject("__cached_ad_item_obj__", jsonObject);
    }

    /**
     * Builds a new item from the cached JSON only. The copy gets a new unique id and carries no ad
     * id, view, click or image state. An item never filled with a non-null object yields a blank
     * item.
     */
    @RestrictTo(RestrictTo.Scope.GROUP_ID)
    public AdItem cloneInstance() {
        JSONObject jsonObject = (JSONObject) getExtraObject("__cached_ad_item_obj__");
        return new AdItem().fill(jsonObject);
    }


    // END: 为了缓存JSON, 使用了扩展字段 -----------------------
}
