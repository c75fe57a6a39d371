/*
 * Process-wide singleton that remembers which ad ids should have their images preloaded and
 * periodically fetches and caches those images. Ids are stored as a JSON array in private
 * SharedPreferences and are wiped by init whenever the app version code differs from the one last
 * seen. slowCheck or quickCheck schedules a check on a main-looper handler; when it fires, the
 * handler starts doPreload on AdExecutor and schedules the next slow check, so checks repeat until
 * stop is called. List reads and writes are synchronized on the manager.
 */
package cn.callalin.android.sdk.advert.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.api.AdResourceRequest;
import cn.callalin.android.sdk.advert.util.AdExecutor;
import cn.callalin.android.sdk.advert.util.AdImageCache;
import cn.callalin.android.sdk.advert.util.AdLogger;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class ResourceManager {
    private static final int MSG_PRELOAD_CHECK = 1988;
    public static final String SEE_WHAT_SEE = "__see_what_see__";
    private static final String SEE_JSON = "__see_json__";
    private static final String SEE_VERSION = "__see_version__";
    /**
     * Delay in milliseconds used by quickCheck.
     */
    public static final int DELAY_SHORT = 3000;
    /**
     * Slow-check delay in milliseconds, 3600000 ms being one hour; static, so
     * setPreloadCheckDuration changes it for the whole process.
     */
    private static int DELAY_DEFAULT = 3600000;

    private static ResourceManager instance;

    public static synchronized ResourceManager getInstance() {
        if (instance == null) {
            instance = new ResourceManager();
        }
        return instance;
    }

    private final AdLogger logger = new AdLogger(this);
    /**
     * Options for ad id -1, used only for the resource URL request.
     */
    private final AdOptions opt = new AdOptions.Builder(-1).build();
    private final SharedPreferences preferences = AppConfig.getApplication().getSharedPreferences(SEE_WHAT_SEE, Context.MODE_PRIVATE);
    private final WeakReference<Handler> handlerRef;
    private final Handler handler;

    private ResourceManager() {
        handlerRef = new WeakReference<>(handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_PRELOAD_CHECK) {
                    doPreload();
                    // Reschedules after each check, so the slow interval repeats until stop.
                    slowCheck(); //重新启动
                }
            }
        });
    }

    public void addToPreload(final long adId) {
        AdExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Holds the same monitor as the synchronized loadAdIds and persist, so the
                // read-modify-write of the id list is not interleaved with other callers; an id
                // already present leaves the stored list untouched.
                synchronized (ResourceManager.this) {
                    List<Long> inCache = loadAdIds();
                    if (inCache == null) {
                        inCache = new ArrayList<>();
                    }
                    if (!inCache.contains(adId)) {
                        logger.log("add ad id:" + adId);
                        inCache.add(adId);
                        persist(inCache);
                    }
                }
            }
        });
    }

    public void init() {
        clearIdsByVersion();
    }

    private void clearIdsByVersion() {
        int versionLast = preferences.getInt(SEE_VERSION, -1);
        int versionNow = getVersionCode();
        // On a version change the stored ids are cleared and the new version is recorded; if the
        // version lookup fails the code is -1.
        if (versionNow != versionLast) {
            preferences.edit().putString(SEE_JSON, null).apply();
            preferences.edit().putInt(SEE_VERSION, versionNow).apply();
            logger.logWarn("remove all preload ids cause of version different,current:" + versionNow + ",lastTime:" + versionLast);
        } else {
            logger.log("version same.");
        }
    }

    private int getVersionCode() {
        int ret = -1;
        try {
            ret = AppConfig.getApplication().getPackageManager().
                    getPackageInfo(AppConfig.getApplication().getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public void slowCheck() {
        // Removing pending messages first keeps at most one scheduled check.
        stop();
        newDelayCheckAction(DELAY_DEFAULT);
        logger.log("started.");
    }

    public void quickCheck() {
        stop();
        newDelayCheckAction(DELAY_SHORT);
        logger.log("quickCheck.");
    }

    private void newDelayCheckAction(int delay) {
        Handler handler = handlerRef.get();
        if (handler != null) {
            logger.log("delay new check action for " + delay);
            Message msg = handler.obtainMessage(MSG_PRELOAD_CHECK);
            handler.sendMessageDelayed(msg, delay);
        }
    }

    public void stop() {
        Handler handler = handlerRef.get();
        if (handler != null) {
            handler.removeMessages(MSG_PRELOAD_CHECK);
            logger.log("clear");
        }
    }

    /**
     * Returns null when nothing is stored or the JSON cannot be parsed.
     */
    private synchronized List<Long> loadAdIds() {
        String saved = preferences.getString(SEE_JSON, null);
        List<Long> ret = null;
        if (!StringUtils.isEmpty(saved)) {
            try {
                List<Long> load = JSON.parseArray(saved, Long.class);
                logger.log("loaded:" + load);
                ret = load;
            } catch (Exception e) {
            }
        }
        return ret;
    }

    private synchronized void persist(List<Long> data) {
        // An empty list writes nothing, so the stored ids stay as they were.
        if (!ListUtils.isEmpty(data)) {
            String json = JSON.toJSONString(data);
            if (!StringUtils.isEmpty(json)) {
                preferences.edit().putString(SEE_JSON, json).apply();
                logger.log("persist:" + data);
            }
        }
    }

    private void doPreload() {
        logger.log("slowCheck to preload...");
        AdExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Long> ad_ids = loadAdIds();
                    List<String> resources = new AdResourceRequest(opt).fetchResourceUrls(ad_ids);
                    if (!ListUtils.isEmpty(resources)) {
                        logger.log("get " + resources.size() + " images");
                        long lastTime = System.currentTimeMillis();
                        long total = 0L;
                        // Images are preloaded one after another on the executor thread; total
                        // sums the per-image times.
                        for (String url : resources) {
                            logger.log("preload image synchronized:" + url);
                            AdImageCache.preload(url);
                            long now = System.currentTimeMillis();
                            long dif = now - lastTime;
                            logger.log("preload success within " + dif + " ms");
                            total += dif;
                            lastTime = now;
                        }
                        logger.log("preload done within " + total + " ms");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setPreloadCheckDuration(int second) {
        // Seconds are converted to milliseconds, with values below 1 clamped to 1000 ms. Example:
        // 30 gives 30000 ms and getPreloadCheckDuration then returns 30; 0 gives 1000 ms and
        // returns 1. The new interval applies at once because slowCheck replaces any pending
        // check.
        DELAY_DEFAULT = second < 1 ? 1000 : second * 1000;
        slowCheck();
    }

    public int getPreloadCheckDuration() {
        return DELAY_DEFAULT / 1000;
    }
}
