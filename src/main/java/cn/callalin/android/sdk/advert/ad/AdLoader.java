/*
 * Loads the advert data for one ad slot from the local database cache or from the server, then
 * reports the outcome both on the event bus and to an optional listener. loadDataAsync runs
 * loadDataSync on the AdExecutor pool. loadDataSync holds a per-slot lock from AD_LOCK and calls
 * doLoadData, which passes the result of requestFromNetOrCache through AdDataProcessor.process,
 * then calls notifySuccess or notifyFail. requestFromNetOrCache purges expired rows, reads the
 * cached entity by slot id and tag hash, and goes to the server when the cache is missing, past
 * its check time or unparsable. A successful server answer is written back through cacheAd.
 */
package cn.callalin.android.sdk.advert.ad;

import cn.callalin.android.core.api.ApiResponse;
import cn.callalin.android.core.ui.DialogUtils;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.NetworkUtils;
import cn.callalin.android.core.utils.ToastUtils;
import cn.callalin.android.sdk.advert.api.AdApiRequest;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.db.entity.AdvertEntity;
import cn.callalin.android.sdk.advert.db.utils.AdvertDbUtils;
import cn.callalin.android.sdk.advert.egglog.DebugLogStore;
import cn.callalin.android.sdk.advert.event.EventBusFactory;
import cn.callalin.android.sdk.advert.event.target.EventAdLoadFail;
import cn.callalin.android.sdk.advert.event.target.EventAdLoaded;
import cn.callalin.android.sdk.advert.exception.AdJsonParseException;
import cn.callalin.android.sdk.advert.exception.AdListNotFoundException;
import cn.callalin.android.sdk.advert.util.AdExecutor;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdStatistics;
import cn.callalin.android.sdk.advert.util.AdUtils;
import cn.callalin.android.sdk.advert.util.DurationTimer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 广告数据加载器
 * <p/>
 * 负责广告拉取、持久化等
 */
class AdLoader {

    /**
     * Shared by every load. loadDataSync synchronizes on whatever lock(adId) returns and calls
     * unlock(adId) in finally, so each lock call is paired with an unlock even when loading
     * throws.
     */
    private static final AdLock AD_LOCK = new AdLock();

    /**
     * Runs loadDataSync on the AdExecutor pool with calledInPool=true. Listener callbacks are then
     * handed to ToastUtils.post and not run on the pool thread.
     */
    static void loadDataAsync(final int adViewInnerId, final AdOptions adOptions, final AdLoadListener listener) {
        AdExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadDataSync(adViewInnerId, adOptions, listener, true);
            }
        });
    }

    /**
     * calledInPool only decides whether listener callbacks are posted through ToastUtils.post or
     * run on the calling thread. Any exception from loading or processing, including
     * AdListNotFoundException, goes to notifyFail. So does one thrown inside notifySuccess, such
     * as one from a listener that is called directly.
     */
    static void loadDataSync(int adViewInnerId, AdOptions adOptions, AdLoadListener listener, boolean calledInPool) {
        synchronized (AD_LOCK.lock(adOptions.getAdId())) {
            try {
                AdRequestResult requestResult = doLoadData(adOptions);
                notifySuccess(adViewInnerId, adOptions, listener, calledInPool, requestResult);
            } catch (Exception e) {
                e.printStackTrace();
                notifyFail(adViewInnerId, listener, calledInPool, adOptions.getAdId(), e);
            } finally {
                AD_LOCK.unlock(adOptions.getAdId());
            }
        }
    }

    /**
     * The EventAdLoaded event, which carries the ad and whether the network path was taken, is
     * always fired before the listener is told; the timer measures only the event dispatch.
     */
    private static void notifySuccess(int adViewInnerId,
                                      AdOptions adOptions,
                                      final AdLoadListener listener,
                                      boolean calledInPool,
                                      final AdRequestResult reqResult) {
        DurationTimer durationTimer = new DurationTimer(adOptions.getAdId(), 0).start();
        // 通知已加载
        EventBusFactory.getBus().fireEvent(new EventAdLoaded(reqResult.ad, adViewInnerId, adOptions, reqResult.isFromNet));
        durationTimer.logDuration("Fire loaded event finish");
        if (listener != null) {
            // Started before posting, so its log shows how long the posted runnable waited before
            // it ran.
            final DurationTimer postTimer = new DurationTimer(adOptions.getAdId(), 0).start();
            if (calledInPool) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        postTimer.logDuration("Post loaded callback");
                        listener.onLoaded(reqResult.ad);
                    }
                });
            } else {
                listener.onLoaded(reqResult.ad);
            }
        }
    }

    /**
     * Mirrors notifySuccess: EventAdLoadFail carries the view id and the exception, the error is
     * logged, and then onFailure is posted or called directly depending on calledInPool.
     */
    private static void notifyFail(int adViewInnerId,
                                   final AdLoadListener listener,
                                   boolean calledInPool,
                                   int adId,
                                   final Exception ex) {
        // 通知加载失败
        EventBusFactory.getInstance().getEventBus().fireEvent(new EventAdLoadFail(adViewInnerId, ex));
        AdLogger.logError(adId, "Fire ad load fail exception :" + ex);
        if (listener != null) {
            if (calledInPool) {
                ToastUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(ex);
                    }
                });
            } else {
                listener.onFailure(ex);
            }
        }
    }

    /**
     * Synchronized on the AdLoader class, so loads for different slots, which hold different
     * per-slot locks in loadDataSync, still run here one at a time. The caller reports whatever
     * AdAdDataProcessor.process returns, not the raw request result.
     */
    private static synchronized AdRequestResult doLoadData(final AdOptions options) {
        return AdDataProcessor.process(options, requestFromNetOrCache(options));
    }

    /**
     * 从本地缓存或服务器取广告，无可用广告时抛出 AdListNotFoundException
     */
    private static AdRequestResult requestFromNetOrCache(AdOptions options) {
        int adId = options.getAdId();
        AdStatistics.record("开屏广告-开始展示", adId);

        boolean fetchFromNet = false;
        Ad ad = null;
        // Expired rows are removed before the lookup, so the lookup below never returns an entry
        // that has already expired.
        deleteExpireData(adId);
        // 检查本地是否存在广告
        AdvertEntity advertEntity = AdvertDbUtils.getAdvertEntity(adId, AdUtils.computeTagsHash(options));

        // A fetch is needed when nothing is cached or the stored check time has passed. A check
        // time stored as 0, which happens when the server sent 0, is always below
        // currentTimeMillis, so such an entry is re-fetched on every load.
        if (advertEntity == null) {
            // 本地没有，需要去服务器请求
            fetchFromNet = true;
        } else {
            // 通过了检测日期，需要去服务器请求
            fetchFromNet = System.currentTimeMillis() > advertEntity.getCheckTime();
        }
        // A cached entity that fails to parse forces a fetch and leaves ad null.
        try {
            ad = new Ad(advertEntity);
        } catch (AdJsonParseException e) {
            // 解析失败，去服务器请求
            fetchFromNet = true;
        }
        if (fetchFromNet) {
            advertEntity = requestAdFromNet(adId, options);
            // On network failure, ad keeps whatever the cache parsed, so an older cached ad can
            // still be shown.
            if (advertEntity == null) {
                AdLogger.log(adId, "Request ad fail");
                // 请求失败,但ad!=null说明有上次成功加载的
                // ad==null则表示无ad可显示
            } else {
                try {
                    ad = new Ad(advertEntity);
                    // In debug mode only, an empty list from the server triggers a visible toast;
                    // an empty list still fails below.
                    if (DebugLogStore.getInstance().isDebugEnabled() && ListUtils.isEmpty(ad.getList())) {
                        DialogUtils.showToast("广告位" + adId + "，服务器返回空列表(测试模式可见)");
                    }
                    //请求是成功的，更新持久化数据库
                    cacheAd(adId, advertEntity, options);
                } catch (AdJsonParseException e) {
                    AdStatistics.record("开屏广告-关闭-解析数据失败", adId);
                    // Fresh server data that cannot be parsed is never cached and aborts the load,
                    // even if a cached ad had parsed.
                    throw new AdJsonParseException("Fail to parse new data from server,please contact with server developer about "
                            + Ad.class.getName() + "'s json format.", e);
                }
            }
        } else {
            AdLogger.log(adId, "Ad not updated,use local cached ad.");
        }
        // No ad or an empty item list ends the load here; loadDataSync then reports the failure.
        if (ad == null || ListUtils.isEmpty(ad.getList())) {
            throw new AdListNotFoundException();
        }
        // This stays true whenever a fetch was attempted, including the case where the request
        // failed and the cached ad is used.
        ad.setFromNet(fetchFromNet);
        return new AdRequestResult(fetchFromNet, ad);
    }

    /**
     * Marks the row as not the default ad and stores the same tag hash used by the lookup, so a
     * later load with matching options finds it. Write errors are only printed, so the load still
     * succeeds when persistence fails.
     */
    private static void cacheAd(int adId, AdvertEntity advertEntity, AdOptions options) {
        DurationTimer durationTimer = new DurationTimer(adId, 0).start();
        // The timer is already started, but a null entity returns without logging a duration.
        if (advertEntity == null) {
            return;
        }
        try {
            advertEntity.setDefaultAd(false);
            advertEntity.setTagMd5(AdUtils.computeTagsHash(options));
            AdvertDbUtils.insertOrUpdateAdvertEntity(advertEntity);
            AdLogger.log(adId, "Persist " + adId + " finish");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            durationTimer.logDuration("persisAd " + adId);
        }
    }

    /**
     * The delete call takes no slot id, so the rows it removes are not limited to adId; adId is
     * only used for logging.
     */
    private static void deleteExpireData(int adId) {
        DurationTimer durationTimer = new DurationTimer(adId, 0).start();
        // 删除已经超时的数据库广告信息
        int deleteExpiredDataCount = AdvertDbUtils.deleteExpiredData();
        if (deleteExpiredDataCount > 0) {
            AdLogger.log(adId, "Delete all ad of " + adId + " that expired,effect " + deleteExpiredDataCount);
        }
        durationTimer.logDuration("deleteExpireData count " + deleteExpiredDataCount);
    }

    /**
     * Returns null when the response is not successful or when anything throws. Otherwise it
     * returns a fully built entity that still has to be parsed by Ad.
     */
    private static AdvertEntity requestAdFromNet(final int adId, final AdOptions adOptions) {
        AdStatistics.record("开屏广告-请求数据", adId);
        final DurationTimer durationTimer = new DurationTimer(adId, 0).start();
        AdLogger.logDebug(adId, "request origin ad:" + adId);
        AdvertEntity advertEntity = null;
        final AdApiRequest apiRequest = new AdApiRequest(adOptions);
        try {
            ApiResponse apiResponse = apiRequest.fetchAd();
            AdLogger.logError(adId + " ApiResponse：" + JSON.toJSONString(apiResponse));
            if (!apiResponse.isSuccess()) {
                AdLogger.logDebug(adId, "请求广告失败，success=false");
                return null;
            }
            JSONObject responseObj = apiResponse.getJsonObject();
            long currentTime = System.currentTimeMillis();
            // Seconds become milliseconds. The 1000L factor makes the product a long, so large int
            // values cannot overflow. Positive values become absolute times: cacheTime 3600 at now
            // T gives T + 3,600,000. Zero or negative values are stored unchanged.
            long expireTime = responseObj.getIntValue("cacheTime") * 1000L;
            long checkTime = responseObj.getIntValue("checkTime") * 1000L;
            expireTime = expireTime > 0 ? expireTime + currentTime : expireTime;
            checkTime = checkTime > 0 ? checkTime + currentTime : checkTime;
            // 全部字段设置完成后才作为结果，构建中途失败时返回null
            AdvertEntity entity = new AdvertEntity();
            entity.setSpaceId(adId);
            // The whole response object is re-serialized and stored; this string is what Ad later
            // parses from the cache.
            entity.setAdvertData(JSON.toJSONString(apiResponse.getJsonObject()));
            entity.setCheckTime(checkTime);
            entity.setCreateTime(currentTime);
            entity.setExpiredTime(expireTime);
            advertEntity = entity;
            AdLogger.logError(adId + " full ad Json(witch persisted to database)：" + advertEntity.getAdvertData());
            AdLogger.logDebug(adId, "请求广告成功");
        } catch (Exception e) {
            e.printStackTrace();
            // The statistic name records whether the device had a network connection when the
            // request failed.
            AdLogger.logDebug(adId, "请求广告失败(发生异常):" + e);
            AdStatistics.record("开屏广告-关闭-请求数据超时-"
                    + (NetworkUtils.isConnected() ? "有" : "无") + "网络", adId);
        } finally {
            durationTimer.logDuration("net fetch ad " + adId);
        }
        return advertEntity;
    }

    /**
     * Pairs the ad with whether a network fetch was attempted; notifySuccess passes both into
     * EventAdLoaded.
     */
    static class AdRequestResult {
        final boolean isFromNet;
        final Ad ad;

        AdRequestResult(boolean isFromNet, Ad ad) {
            this.isFromNet = isFromNet;
            this.ad = ad;
        }
    }

}
