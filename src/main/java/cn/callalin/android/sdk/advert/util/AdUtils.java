/*
 * Static helpers for the ad SDK: checks that decide whether an ad item is active by time, day and
 * hour, building of tracking URLs, and checks on views, activities and the network. Tracking URLs
 * go from buildTrackUrl through appendParams and decorateUrl. decorateUrl adds creation and update
 * times and an adver flag only to URLs that RemoteConfig treats as internal, then routes them
 * through requestAdvertUrl. Color and size strings from ad configuration are parsed with
 * fallbacks, and bad colors are sent to ErrorReporter. Every caller shares two static fields: the
 * formatter used by formatTime and the location array that isViewOnScreen fills.
 */
package cn.callalin.android.sdk.advert.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RestrictTo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import cn.callalin.android.core.api.request.builder.UrlBuilder;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.config.RemoteConfig;
import cn.callalin.android.core.utils.DateUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.MiscUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.core.utils.UrlUtils;
import cn.callalin.android.sdk.advert.ad.AdItemHandler;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.ad.RedDotInfo;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.track.TrackType;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RestrictTo(RestrictTo.Scope.GROUP_ID)
public final class AdUtils {

    /**
     * All formatTime calls share this one formatter, built with the default locale when the class
     * loads.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Every isViewOnScreen call reuses this public array, so it holds the screen position from the
     * most recent call.
     */
    public static int[] viewLocation = new int[2];

    public static boolean isNavUrl(String url) {
        // Matches case-insensitively anywhere in the string; null or empty input gives false.
        return StringUtils.isEmpty(url) ? false : url.toLowerCase().contains(".nav.sdkhost.example");
    }

    /**
     * Builds a debug report of each item's red-dot state, one line per item, prefixed with the
     * item's position. Returns null when the ad or options are null or the ad has no items.
     */
    public static String buildRedDotDebugInfo(Ad ad, AdOptions options) {
        if (ad == null || options == null) {
            return null;
        }
        List<AdItem> adItems = ad.getList();
        if (ListUtils.isNotEmpty(adItems)) {
            StringBuilder content = new StringBuilder();
            content.append("==cacheTime:").append(ad.getCacheTime()).append("\r\n");
            content.append("==checkTime:").append(ad.getCheckTime()).append("\r\n");
            SimpleDateFormat f = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault());
            int index = 0;
            for (AdItem adItem : adItems) {
                AdItemHandler handler = new AdItemHandler(0, ad, adItem, options);
                RedDotInfo redDotInfo = handler.getRedDotInfo();
                if (redDotInfo != null) {
                    // Seconds since the last click, truncated, so a click 90,500 ms ago gives 90.
                    int skipSecond = (int) ((System.currentTimeMillis() - redDotInfo.getLastClickTime()) / 1000);
                    // A last-click time of 0 means no click was recorded, so the time and elapsed
                    // seconds print a placeholder instead of values counted from the epoch.
                    content.append(index)
                            .append("，show：").append(redDotInfo.shouldShow())
                            .append("，interval：").append(redDotInfo.getIntervalSecond())
                            .append("，label:").append(redDotInfo.getText())
                            .append("，lastClick:").append(redDotInfo.getLastClickTime() == 0 ? "无" : f.format(redDotInfo.getLastClickTime()))
                            .append("，skipSecond:").append(redDotInfo.getLastClickTime() == 0 ? "无" : skipSecond)
                            .append("\r\n");
                } else {
                    content.append(index).append("，无红点").append("\r\n");
                }
                index++;
            }
            return content.toString();
        }
        return null;
    }

    /**
     * True when the view is shown, has a parent, and its top-left corner lies left of the screen's
     * right edge and above its bottom edge. A position past the left or top edge still counts.
     */
    public static boolean isViewOnScreen(View view) {
        if (view == null || !view.isShown()) {
            return false;
        }
        View parent = (View) view.getParent();
        if (parent == null)
            return false;
        // For a page inside a ViewPager the pager's position is tested instead, so every page
        // counts as on screen whenever the pager does.
        if (parent instanceof ViewPager) {
            parent.getLocationOnScreen(viewLocation);
        } else {
            view.getLocationOnScreen(viewLocation);
        }
        int screenWidth = AppConfig.getApplication().getResources().getDisplayMetrics().widthPixels;
        int screenHeight = AppConfig.getApplication().getResources().getDisplayMetrics().heightPixels;
        if (viewLocation[0] < screenWidth && viewLocation[1] < screenHeight) {
            return true;
        }
        return false;
    }

    public static boolean isActivityInvalid(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17, so older devices rely on the finishing check alone.
        if (Build.VERSION.SDK_INT >= 17) {
            return activity.isDestroyed();
        }
        return false;
    }

    /**
     * Draws a filled circle of the given color on a transparent ARGB_4444 bitmap, as a rounded
     * rectangle whose corner radius is half the diameter. diameter / 2 is integer division, so 21
     * gives a radius of 10.0.
     */
    public static Bitmap createCircleBitmap(int color, int diameter) {
        float radius = diameter / 2;
        Bitmap circleBitmap = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(circleBitmap);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, diameter, diameter);
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        return circleBitmap;
    }

    /**
     * Returns a copy of the ad whose item list holds only adItem. If the copy's list is empty, the
     * copy is returned as is, without adItem. Null for either argument gives null.
     */
    public static Ad cloneWithItem(Ad ad, AdItem adItem) {
        if (ad == null || adItem == null) {
            return null;
        }
        Ad clone = ad.cloneInstance();
        if (ListUtils.isNotEmpty(clone.getList())) {
            clone.getList().clear();
            clone.getList().add(adItem);
        }
        return clone;
    }

    public static String requestAdvertUrl(String url) {
        return UrlBuilder.build("", url, "advert.sdkhost.example", null);
    }

    /**
     * 打开一个外部链接
     */
    public static boolean openUrlExternally(String url) {
        // Succeeds only when some installed activity can handle the VIEW intent and AppConfig has
        // a current activity that is not finishing. Otherwise nothing is launched and false is
        // returned.
        boolean launchSuccessfully = false;
        if (!StringUtils.isEmpty(url)) {
            // 寻找系统中可以打开这个Uri的Activity
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (intent.resolveActivity(AppConfig.getApplication().getPackageManager()) != null) {
                Activity targetAvailableCaller = AppConfig.getActivity();
                if (targetAvailableCaller != null && !targetAvailableCaller.isFinishing()) {
                    // Starting from an Activity rather than the application context means the
                    // intent needs no FLAG_ACTIVITY_NEW_TASK.
                    targetAvailableCaller.startActivity(intent);
                    launchSuccessfully = true;
                }
            }
        }
        return launchSuccessfully;
    }

    /**
     * Copies only width and height, so margins and other fields are dropped. Null input gives
     * WRAP_CONTENT in both directions.
     */
    public static ViewPager.LayoutParams toPagerLayoutParams(ViewGroup.LayoutParams layoutParams) {
        ViewPager.LayoutParams pagerLayoutParams = new ViewPager.LayoutParams();
        if (layoutParams == null) {
            pagerLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pagerLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            pagerLayoutParams.width = layoutParams.width;
            pagerLayoutParams.height = layoutParams.height;
        }
        return pagerLayoutParams;
    }

    public static String formatTime(long timeMillis) {
        return dateFormat.format(new Date(timeMillis));
    }

    /**
     * 获取字符串的 MD5 值
     */
    public static String md5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            // Signum 1 makes BigInteger read the digest as a positive number, so toString(16)
            // gives lowercase hex with no minus sign. Any exception, including one from a null
            // input, returns null.
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Hashes the tag map so equal tag sets give equal hashes whatever the map's iteration order.
     * Returns null when there are no tags.
     */
    public static String computeTagsHash(AdOptions options) {
        String tagsHash = null;
        if (options.getTags() != null && options.getTags().size() != 0) {
            List<String> tagNames = new ArrayList<>();
            tagNames.addAll(options.getTags().keySet());
            // Sorting by natural string order fixes the concatenation order.
            Collections.sort(tagNames, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    return compareTags(o1, o2);
                }

                public int compareTags(String s1, String s2) {
                    return s1.compareTo(s2);
                }
            });

            StringBuffer sb = new StringBuffer();
            for (String name : tagNames) {
                // Names and values are joined with no separator, so tags {b=2, a=1} become "a1b2"
                // before hashing.
                sb.append(name).append(options.getTags().get(name));
            }
            tagsHash = md5(sb.toString());
        }
        return tagsHash;
    }

    /**
     * Uses reflection to replace ViewPager's private mScroller field with a PagerScroller, so page
     * changes animate over the given duration. Any reflection failure is printed and leaves the
     * pager's scroller as it was.
     */
    public static void setPagerScrollDuration(int duration, ViewPager viewPager) {
        try {
            Field viewPagerField = ViewPager.class.getDeclaredField("mScroller");
            viewPagerField.setAccessible(true);
            PagerScroller scroller = new PagerScroller(viewPager.getContext(), new AccelerateInterpolator());
            viewPagerField.set(viewPager, scroller);
            // Setting the duration after installation works because the pager holds this same
            // scroller instance.
            scroller.setDuration(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析rgba(R,G,B,A)格式的色值，无法解析时返回默认值
     */
    public static int parseRgbaColor(String colorFormatString, int defaultColor) {
        if (StringUtils.isNotEmpty(colorFormatString) && colorFormatString.startsWith("rgba")) {
            // Takes the text between the first "(" and the final character, so "rgba(255,0,0,0.5)"
            // gives "255,0,0,0.5".
            String c = colorFormatString.substring(colorFormatString.indexOf("(") + 1, colorFormatString.length() - 1);
            String[] values = c.split(",");
            if (values.length == 4) {
                // Each component goes to Integer.parseInt or Float.parseFloat exactly as split, so
                // any text they reject is reported and the default is returned.
                try {
                    int red = Integer.parseInt(values[0]);
                    int green = Integer.parseInt(values[1]);
                    int blue = Integer.parseInt(values[2]);
                    float alpha = Float.parseFloat(values[3]);
                    // Alpha is a 0–1 fraction scaled to 0–255 and truncated, so 0.5 becomes 127
                    // and the example above yields 0x7FFF0000.
                    return Color.argb((int) (alpha * 255), red, green, blue);
                } catch (Exception e) {
                    ErrorReporter.reportError(null, new RuntimeException("Parse color '" + colorFormatString + "' error,one of color component value incorrect! Please follow web color format:rgba(R,G,B,A).", e));
                }
            } else {
                ErrorReporter.reportError(null, new RuntimeException("Parse color '" + colorFormatString + "' error,length of color component is not 4.Please follow web color format:rgba(R,G,B,A)."));
            }
        }
        return defaultColor;
    }

    public static int parseColor(String colorFormatString) {
        // A default of -1 is 0xFFFFFFFF, opaque white, returned for empty, non-rgba or malformed
        // input.
        return parseRgbaColor(colorFormatString, -1);
    }

    /**
     * "auto" gives WRAP_CONTENT and a percentage scales containerSize. Anything else is parsed as
     * an integer, with containerSize passed to MiscUtils as the fallback.
     */
    public static int parseSize(String sizeDesc, int containerSize) {
        if (!sizeDesc.contains("%") && !sizeDesc.contains("％")) {
            return "auto".equals(sizeDesc) ? ViewGroup.LayoutParams.WRAP_CONTENT : MiscUtils.parseIntOrDefault(sizeDesc, containerSize);
        }
        // Accepts both ASCII and full-width percent signs, so "50%" of 400 gives 200. An
        // unparsable number falls back to 100, the full container.
        double percent = MiscUtils.parseDoubleOrDefault(sizeDesc.replace("%", "").replace("％", ""), 100);
        return (int) (percent / 100 * containerSize);
    }

    /**
     * Scroller in which every scroll runs for the duration field, 1500 ms by default, along its
     * own fixed ease-out curve.
     */
    public static class PagerScroller extends Scroller {
        private int duration = 1500;

        public PagerScroller(Context context, Interpolator interpolator) {
            super(context, new Interpolator() {
                @Override
                public float getInterpolation(float v) {
                    // The curve is f(v) = (v-1)^5 + 1, with f(0)=0, f(1)=1 and f(0.5)=0.96875, so
                    // most of the distance is covered early.
                    float x = v - 1.0f;
                    return (x * x * x * x * x + 1.0f);
                }
            });
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // Replaces the caller's duration argument with the configured one, so ViewPager's own
            // timing cannot override it.
            super.startScroll(startX, startY, dx, dy, this.duration);
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy) {
            super.startScroll(startX, startY, dx, dy, duration);
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }
    }

    /**
     * An item without a condition is always active, even outside its start and expiry times.
     * Otherwise it must lie within those times and match both the day list and the hour list.
     */
    public static boolean isItemActive(AdItem item) {
        if (item.getCondition() == null) {
            return true;
        } else {
            // A non-positive expiry means there is no end: expiredTime 0 becomes Long.MAX_VALUE.
            long expiredTime = item.getExpiredTime() > 0 ? item.getExpiredTime() : Long.MAX_VALUE;
            return !(System.currentTimeMillis() < item.getStartTime() || System.currentTimeMillis() > expiredTime)
                    && isTodayInDayList(item.getCondition().getDaylist()) && isCurrentHourInList(item.getCondition().getHourlist());
        }
    }

    // 默认如果没有指定任何时间，那肯定是当前时间符合要求
    private static boolean isTodayInDayList(List<String> daylist) {
        if (daylist == null || daylist.size() == 0) {
            return true;
        } else {
            boolean isInDayList = false;
            Date today = Calendar.getInstance().getTime();
            for (int i = 0; i < daylist.size(); i++) {
                // Entries are "yyyy-MM-dd" dates and DateUtils.isSameDay compares calendar days,
                // so any time today matches today's entry.
                Date dayInList = DateUtils.parseDate(daylist.get(i), "yyyy-MM-dd");
                if (DateUtils.isSameDay(today, dayInList)) {
                    isInDayList = true;
                    break;
                }
            }
            return isInDayList;
        }
    }

    /**
     * A null or empty list sets no limit. Otherwise the current 0–23 hour must equal an entry, so
     * 14:30 matches an entry of 14.
     */
    private static boolean isCurrentHourInList(List<Integer> hourList) {
        if (hourList == null || hourList.size() == 0) {
            return true;
        }
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        boolean isHourInList = false;
        for (int i = 0; i < hourList.size(); i++) {
            if (hour == hourList.get(i)) {
                isHourInList = true;
                break;
            }
        }
        return isHourInList;
    }

    /**
     * Fills a tracking URL template. A null or empty url is returned unchanged, and a click track
     * with no target URL gives an empty string.
     */
    public static String buildTrackUrl(String url, TrackType trackType, String extraUrl, long createTime,
                                       boolean needAppendUpdateTime, List<AdItemHandler.KeyValue> params) {
        if (StringUtils.isNotEmpty(url)) {
            if (StringUtils.isEmpty(extraUrl) && trackType == TrackType.Click) {
                url = "";
            } else {
                // The target URL is encoded before it goes into ${url}, but params are appended
                // after encoding, so their keys and values stay unencoded.
                String extraParameter = UrlUtils.encodeUrl(extraUrl, "UTF-8");
                // In the template, ${action} takes the track type's value and ${url} takes this
                // parameter, and "&${hostinfo}" is removed together with its ampersand.
                extraParameter = appendParams(extraParameter, params);
                // 处理上报URL的模板参数
                url = decorateUrl(url.replace("${action}", trackType.getType())
                        .replace("${url}", extraParameter).replace("&${hostinfo}", ""), createTime, needAppendUpdateTime);
            }
        }
        return url;
    }

    /**
     * Appends each non-null key=value pair joined by "&", starting with "?" or "&" depending on
     * whether the URL already has a query. For example, "a?x=1" with k1=v1 and k2=v2 gives
     * "a?x=1&k1=v1&k2=v2". An empty url or empty list leaves the URL unchanged.
     */
    public static String appendParams(String url, List<AdItemHandler.KeyValue> params) {
        if (!StringUtils.isEmpty(url) && !ListUtils.isEmpty(params)) {
            StringBuilder builder = new StringBuilder();
            for (AdItemHandler.KeyValue keyValue : params) {
                if (keyValue != null) {
                    builder.append(keyValue.getKey()).append("=").append(keyValue.getValue());
                    builder.append("&");
                }
            }
            // Drops the "&" left after the last pair.
            String paramContent = builder.substring(0, builder.length() - 1);
            if (url.contains("?")) {
                url += "&" + paramContent;
            } else {
                url += "?" + paramContent;
            }
        }
        return url;
    }

    /**
     * Order matters here: the time parameters go on first, then internal URLs get the adver flag
     * and are wrapped by requestAdvertUrl. Both steps test isInternalUrl on the URL as extended so
     * far.
     */
    public static String decorateUrl(String url, long createTime, boolean needAppendUpdateTime) {
        url = appendCreateUpdateTime(createTime, needAppendUpdateTime, url);
        if (RemoteConfig.getInstance().isInternalUrl(url)) {
            url = AdUtils.requestAdvertUrl(appendAdverFlag(url));
        }
        return url;
    }

    private static String appendAdverFlag(String url) {
        if (url.contains("?")) {
            url += "&adver=3";
        } else {
            url += "?adver=3";
        }
        return url;
    }

    /**
     * Only internal URLs with a positive createTime are changed.
     */
    private static String appendCreateUpdateTime(long createTime, boolean needAppendUpdateTime, String url) {
        if (RemoteConfig.getInstance().isInternalUrl(url)) {
            if (createTime > 0) {
                if (url.contains("?")) {
                    url += "&adCreateTime=" + createTime;
                } else {
                    url += "?adCreateTime=" + createTime;
                }
                if (needAppendUpdateTime) {
                    // "&" is correct here because adCreateTime was just added. The current time is
                    // rounded down to a multiple of 6 ms, so 1003 becomes 1002.
                    url += "&adUpdateTime=" + System.currentTimeMillis() / 6L * 6L;
                }
            }
        }
        return url;
    }

    /**
     * Check if wifi is available.
     */
    public static boolean isWifiAvailable(Context context) {
        if (context != null) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Reports whether Wi-Fi is available, not whether it is connected. A null context or
            // missing Wi-Fi info gives false.
            NetworkInfo netInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (netInfo != null) {
                return netInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Checks for the presence of a data connection.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // Uses the currently active network of any type; with no active network the result is
            // false.
            NetworkInfo netInfo = conn.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isAvailable();
            }
        }
        return false;
    }
}
