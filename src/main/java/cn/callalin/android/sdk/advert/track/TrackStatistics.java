/*
 * Sends tracking reports to two destinations. The mc URLs are built from the item's track data,
 * and their JSON reply must contain success true. The os outside-statistics URLs are fetched by
 * GET, with any error counting as a failure. A failed report is stored in the database: mc views
 * only when persistOffline is set, and os reports only when an offline URL exists. Each view,
 * click and video-play report then calls submitOfflineData, which posts the stored mc records as
 * one JSON array and replays the stored os URLs one at a time.
 */
package cn.callalin.android.sdk.advert.track;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.http.HttpClientWrapper;
import cn.callalin.android.core.utils.ListUtils;
import cn.callalin.android.core.utils.StringUtils;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.bean.AdItemOutsideStatistics;
import cn.callalin.android.sdk.advert.db.entity.OfflineStatisticsEntity;
import cn.callalin.android.sdk.advert.db.entity.OsOfflineStatistics;
import cn.callalin.android.sdk.advert.db.utils.AdvertDbUtils;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackStatistics {

    /**
     * submitMcOffline is synchronized, so a concurrent caller waits for the running submit, then
     * finds this flag cleared and runs its own submit.
     */
    private static boolean mcSubmitting;

    private static AdLogger logger = new AdLogger(TrackStatistics.class);

    /**
     * 提交MC和OS离线数据
     */
    static void submitOfflineData() {
        // The mc and os submits run one after the other on the calling thread.
        logger.info("Start submit mc and os offline data.");
        TrackStatistics.submitMcOffline();
        TrackStatistics.submitOsOffline();
    }

    /**
     * 广告展现统计
     */
    static synchronized void trackView(int adspaceId, boolean persistOffline, AdItem info) {
        trackMcView(adspaceId, persistOffline, info);
        // Views pass -1 as the time to decorateUrl.
        trackStatistics(info.getOutsideStatistics(), "view", -1, false);
        submitOfflineData();
    }

    /**
     * 广告点击数据
     */
    static synchronized void trackClick(AdItem info, long clickTime, boolean forcePostByNetwork) {
        trackStatistics(info.getOutsideStatistics(), "click", clickTime, forcePostByNetwork);
        submitOfflineData();
    }

    /**
     * 视频播放统计
     */
    static synchronized void trackPlay(AdItem info, long playTime) {
        // Only items whose media type is exactly "video" are tracked; any other item does nothing,
        // not even the offline submit.
        if (info.getContent() != null && info.getContent().getMedia() != null && "video".equals(info.getContent().getMedia().getType())) {
            trackMcPlay(info);
            // os play track
            trackStatistics(info.getOutsideStatistics(), "play", playTime, false);
            submitOfflineData();
        }
    }

    private static void trackStatistics(List<AdItemOutsideStatistics> outsideStatisticsList, String type, long time, boolean forcePostByNetwork) {
        // A null or empty list, or a null type, is only logged.
        if (ListUtils.isEmpty(outsideStatisticsList) || type == null) {
            logger.info("Os statistics " + type + " url is empty,forget it.");
            return;
        }

        logger.info("Start track " + type + " urls.");
        for (AdItemOutsideStatistics item : outsideStatisticsList) {
            // Types are matched ignoring case. Entries of other types are skipped, and every
            // matching entry is sent.
            if (type.equalsIgnoreCase(item.getType())) {
                // Both URLs are decorated with the same time and flag before the online attempt,
                // so a stored offline URL keeps the click time.
                String onlineUrl = AdUtils.decorateUrl(item.getOnlineTrack(), time, forcePostByNetwork);
                String offlineUrl = AdUtils.decorateUrl(item.getOfflineTrack(), time, forcePostByNetwork);
                if (StringUtils.isNotEmpty(onlineUrl)) {
                    try {
                        // 在线执行
                        logger.info("Track os online of " + type + ",url is:" + onlineUrl);
                        // Only an exception counts as failure here; unlike the mc reports, the
                        // response body is not checked.
                        getHttpClient().httpGet(onlineUrl);
                        logger.info("Track os online of " + type + " success");
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.info("Track os online of " + type + " fail,try to offline track.");
                        if (StringUtils.isNotEmpty(offlineUrl)) {
                            // 在线失败了，再离线保存起来
                            logger.info("Track os offline of " + type + " with url " + offlineUrl);
                            // Only the URL is stored; type appears only in the log.
                            saveOsOffline(type, offlineUrl);
                        } else {
                            logger.info("Track os offline of " + type + " fail, have no offline url.");
                        }
                    }
                } else {
                    logger.info("Track os offline of " + type + ",cause of empty online url");
                    if (StringUtils.isNotEmpty(offlineUrl)) {
                        saveOsOffline(type, offlineUrl);
                    } else {
                        logger.info("Track os offline of " + type + " abort, cause of empty offline url");
                    }
                }
            }
        }
    }

    private static void saveOsOffline(String type, String offlineUrl) {
        try {
            OsOfflineStatistics statistics = new OsOfflineStatistics();
            statistics.setTrackUrl(offlineUrl);
            AdvertDbUtils.insertOsOfflineData(statistics);
            logger.info("Insert os offline url of type " + type + " success.");
        } catch (Exception e) {
            e.printStackTrace();
            logger.info("Insert os offline url of type " + type + " fail.");
        }
    }

    private static void trackMcView(int adspaceId, boolean persistOffline, AdItem info) {
        try {
            // The URL is built from the item's track data with the View type, an empty string, -1,
            // false and null.
            String url = AdUtils.buildTrackUrl(info.getTrack(), TrackType.View, "", -1, false, null);
            logger.info("Start mc online view track,url:" + url);
            boolean result = executeUrl(url);
            if (result) {
                logger.info("Finish mc online view track with result success.");
            } else {
                // A false reply is turned into an exception so that it takes the same offline path
                // as a network error.
                throw new RuntimeException("Fail to mc online view track ,The server return false result.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 检测是否离线的
            if (persistOffline) {
                logger.info("Offline view track required,persist into database.");
                OfflineStatisticsEntity entity = new OfflineStatisticsEntity();
                entity.setSpaceId(adspaceId);
                entity.setResourceId(info.getResourceId() + "");
                entity.setAdvertId(info.getAdvertId() + "");
                entity.setOfflineTime(System.currentTimeMillis());
                AdvertDbUtils.insertOfflineEntity(entity);
            }
        }
    }

    private static void trackMcPlay(AdItem info) {
        try {
            String url = AdUtils.buildTrackUrl(info.getTrack(), TrackType.Play, "", -1, false, null);
            logger.info("Start mc online play track,url:" + url);
            boolean result = executeUrl(url);
            if (result) {
                logger.info("Finish mc online play track with result success.");
            } else {
                throw new RuntimeException("Fail to mc online view track ,The server return false result.");
            }
        } catch (Exception e) {
            // Play failures, including a false reply, are printed and never stored offline.
            e.printStackTrace();
        }

    }

    private static synchronized void submitMcOffline() {
        if (mcSubmitting) {
            logger.info("Mc offline is still executing,abort operation.");
            return;
        }

        mcSubmitting = true;
        logger.info("Start mc offline track.");
        try {
            List<OfflineStatisticsEntity> list = AdvertDbUtils.getOfflineEntityList();
            if (ListUtils.isNotEmpty(list)) {
                JSONArray jsonArray = new JSONArray();
                AdOptions options = new AdOptions();
                // The upload URL is built from a fresh AdOptions's interface domain and
                // offline-track path.
                String url = AdUtils.requestAdvertUrl(options.getInterfaceDomain() + options.getInterfaceOfflineTrack());
                for (OfflineStatisticsEntity data : list) {
                    JSONObject jsonObject = new JSONObject();
                    // Each record becomes an object such as
                    // {"time":…,"spaceid":3,"advertid":"42","resourceid":"7"}; the advert and
                    // resource ids are strings.
                    jsonObject.put("time", data.getOfflineTime());
                    jsonObject.put("spaceid", data.getSpaceId());
                    jsonObject.put("advertid", data.getAdvertId());
                    jsonObject.put("resourceid", data.getResourceId());
                    jsonArray.put(jsonObject);
                }

                logger.info("Mc offline data array will sent：" + jsonArray.toString());
                String result = getHttpClient().execute(getHttpClient().newRequestBuilder().url(url)
                        .post(RequestBody.create(MediaType.parse("application/json;charset=utf-8"), jsonArray.toString())));
                // Stored rows are cleared only when the reply has success true; otherwise they
                // stay for the next submit.
                if (parseSuccess(result)) {
                    int count = AdvertDbUtils.clearOfflineEntityData();
                    logger.info("Mc offline track success,clear all of data,effect " + count + " rows.");
                }
            } else {
                logger.info("Mc offline track fail(have no data).");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The flag is reset even after an exception, so the next call can submit again.
            mcSubmitting = false;
        }
    }

    /**
     * A reply that is not JSON or lacks the key yields false, because any parse exception is
     * caught and optBoolean defaults to false.
     */
    private static boolean parseSuccess(String respose) {
        boolean success = false;
        try {
            JSONObject json = new JSONObject(respose);
            success = json.optBoolean("success");
        } catch (Exception e) {
            AdLogger.debug(e.getMessage());
        }
        return success;
    }

    /**
     * This flag is set for the whole submitOsOffline run and cleared in finally; a call that reads
     * it as true returns without sending.
     */
    private static boolean osSubmitting;

    private static void submitOsOffline() {
        if (osSubmitting) {
            logger.info("Os offline is still executing,abort operation.");
            return;
        }

        osSubmitting = true;
        try {
            logger.info("Start to submit os offline statistic data(view and click).");
            List<OsOfflineStatistics> list = AdvertDbUtils.getOsOfflineTrackData();
            if (ListUtils.isNotEmpty(list)) {
                for (OsOfflineStatistics statistics : list) {
                    // Each URL has its own try block, so one failed GET leaves that row stored and
                    // the loop moves on. A row is deleted by id only after its GET succeeds.
                    try {
                        // for-each 发送OS-offline
                        getHttpClient().httpGet(statistics.getTrackUrl());
                        int effect = AdvertDbUtils.deleteOsOfflineData(statistics.getId());
                        logger.info("success to execute os offline,effect " + effect + " lines, url:" + statistics.getTrackUrl());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                logger.info("Os offline view and click track fail(have no data).");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            osSubmitting = false;
        }
    }

    public static boolean executeUrl(String url) throws IOException {
        // The response bytes are decoded as UTF-8 and must parse as JSON with success true. An
        // IOException from the request reaches the caller.
        String ret = new String(getHttpClient().requestBytes(url), "UTF-8");
        logger.info("execute url and get:" + ret);
        return parseSuccess(ret);
    }

    /**
     * The request runs on AppConfig.runTask; the result is only logged, and a failure is wrapped
     * and printed.
     */
    public static void executeUrlAsync(final String url) {
        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean ret = executeUrl(url);
                    logger.info("executeAsync and get:" + ret);
                } catch (Exception e) {
                    new RuntimeException("广告executeAsync异步跟踪", e).printStackTrace();
                }
            }
        });
    }

    private static HttpClientWrapper getHttpClient() {
        return HttpClientWrapper.getDefault();
    }
}
