/*
 * Records ad view, click and play events through one process-wide instance. track queues
 * dispatchTrack on AdExecutor; dispatchTrack first deletes illegal track data and then branches on
 * the track type. A view writes the stored view time and reports only if that time was written,
 * holding a per-advert lock and marking its track key as viewing while it reports. A click writes
 * the click time and queues a TrackAction. A 500 ms main-looper poll runs queued clicks whose key
 * is not marked as viewing at that moment. viewingKeys and clickActions are guarded by the
 * instance monitor.
 */
package cn.callalin.android.sdk.advert.track;

import android.os.Handler;
import android.os.Looper;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.sdk.advert.ad.AdLock;
import cn.callalin.android.sdk.advert.ad.AdOptions;
import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.db.entity.AdItemEntity;
import cn.callalin.android.sdk.advert.db.utils.AdvertDbUtils;
import cn.callalin.android.sdk.advert.util.AdExecutor;
import cn.callalin.android.sdk.advert.util.AdLogger;
import cn.callalin.android.sdk.advert.util.AdUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 广告追踪统计服务
 */
public class TrackManager {
    /**
     * This handler is bound to the main looper, so the pending-click poll runs on the main thread
     * whichever thread queued the click.
     */
    private Handler handler;
    /**
     * This is a List, not a set, so a key added twice stays present until it has been removed
     * twice.
     */
    private List<String> viewingKeys;
    private List<TrackAction> clickActions;
    private static TrackManager instance;
    /**
     * A static lock shared by every view report; trackView keys it by advert id.
     */
    private static final AdLock adLock = new AdLock();

    private TrackManager() {
        viewingKeys = new ArrayList<String>();
        clickActions = new ArrayList<TrackAction>();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance. The
     * constructor can run on any thread because the Handler uses getMainLooper.
     */
    public static synchronized TrackManager getInstance() {
        if (instance == null) {
            instance = new TrackManager();
        }
        return instance;
    }

    /**
     * 进行统计.
     *
     * @param ad             广告
     * @param adspaceId      广告位
     * @param persistOffline 如果网络无法连接,是否使用持久化.
     * @param adItem         广告item
     * @param trackType      统计类型：展现，点击...
     * @param clickTime      点击发生时间，对于view的发起参数可以随意写一个
     */
    public void track(final Ad ad, final int adspaceId, final boolean persistOffline, final AdItem adItem, final TrackType trackType,
                      final long clickTime, final boolean needMonitor, final AdOptions adOptions) {
        // The method returns at once; dispatchTrack runs on AdExecutor with the captured final
        // arguments.
        AdExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                dispatchTrack(ad, adspaceId, persistOffline, adItem, trackType, clickTime, needMonitor, adOptions);
            }
        });
    }

    /**
     * 执行统计
     */
    public void dispatchTrack(Ad ad, int adspaceId, boolean persistOffline, AdItem adItem, TrackType trackType,
                              long clickTime, boolean needMonitor, AdOptions adOptions) {
        // 过滤非法的统计数据
        AdvertDbUtils.deleteIllegalTrackData();
        // A null trackType throws NullPointerException here. Any other enum value that is not
        // listed does nothing.
        switch (trackType) {
            case View:
                trackView(ad, adspaceId, persistOffline, adItem, adOptions);
                break;
            case Click:
                trackClick(ad, adspaceId, adItem, clickTime, needMonitor, adOptions);
                break;
            case Play:
                // For plays, clickTime is passed on as the playback start time.
                trackPlay(adspaceId, adItem, clickTime);
                break;
        }
    }

    private void trackPlay(int adspaceId, AdItem adItem, long adStartPlayTime) {
        // Any exception, including one from a missing item field, is logged with the space id and
        // swallowed.
        try {
            AdLogger.debug("Track play, adspaceId：" + adspaceId + "，adId:" + adItem.getAdvertId() + "," + "resourceId：" + adItem.getResourceId());
            TrackStatistics.trackPlay(adItem, adStartPlayTime);
        } catch (Exception e) {
            AdLogger.debug(adspaceId, e.getMessage());
        }
    }

    private void trackView(Ad ad, int adspaceId, boolean persistOffline, AdItem adItem, AdOptions adOptions) {
        // Views of the same advert id are serialized by synchronizing on what adLock.lock returns;
        // the finally block calls unlock with the same id.
        synchronized (adLock.lock(adItem.getAdvertId())) {
            try {
                // On this early return the finally block still runs unmarkViewing. That removes
                // nothing, because markViewing has not yet been called.
                boolean updated = updateViewTime(adspaceId, adItem, adOptions);
                if (!updated) {
                    return;
                }
                String key = buildTrackKey(ad, adItem);
                // Marking the key before reporting lets the click poll hold back a click with the
                // same key until the finally block unmarks it.
                markViewing(ad, adItem);
                AdLogger.debug("Track view start:" + key);
                TrackStatistics.trackView(adspaceId, persistOffline, adItem);
                AdLogger.debug("Track view finish:" + key);
            } catch (Exception e) {
                AdLogger.debug(adspaceId, e.getMessage());
            } finally {
                // 无论如何要解锁哦亲~
                unmarkViewing(ad, adItem);
                adLock.unlock(adItem.getAdvertId());
            }
        }
    }

    private void trackClick(final Ad ad, final int adspaceId, final AdItem adItem,
                            final long clickTime, final boolean needMonitor, AdOptions adOptions) {
        // The stored click time is written only when clickTime is 0 or negative.
        updateClickTime(adspaceId, adItem, clickTime, adOptions);
        // The key uses the same format as for views, which is how the poll links a click to an
        // in-flight view.
        final String key = buildTrackKey(ad, adItem);
        synchronized (this) {
            clickActions.add(new TrackAction(key, new Runnable() {
                @Override
                public void run() {
                    // The poll only hands the report to AppConfig.runTask, so the main thread does
                    // not wait for the network.
                    AppConfig.runTask(new Runnable() {
                        @Override
                        public void run() {
                            AdLogger.debug("Track click start:" + key);
                            TrackStatistics.trackClick(adItem, clickTime, needMonitor);
                            AdLogger.debug("Track click end:" + key);
                        }
                    });
                }
            }));
        }
        AdLogger.debug("add click track action:" + key);
        // Each call posts its own poll chain. A chain re-posts itself after each pass and stops on
        // a pass that finds the queue empty.
        checkPendingClicks();
    }

    private void updateClickTime(int adspaceId, AdItem adItem, long clickTime, AdOptions adOptions) {
        // A positive clickTime, such as 1500, leaves both the item and the stored entity
        // untouched.
        if (clickTime <= 0) {
            // The tags hash of the options is the same key updateViewTime uses, so the view time
            // and the click time land on one entity per adId, advertId and hash.
            String key = AdUtils.computeTagsHash(adOptions);
            // Reading the old time, querying and writing run as one step relative to other
            // click-time updates.
            synchronized (this) {
                // 在这里强制更新时间，因为这里是点击发出的时间啊亲
                long now = System.currentTimeMillis();
                long lastClickTime = adItem.getLastClickTime();
                adItem.setLastClickTime(now);

                AdItemEntity adItemEntity = AdvertDbUtils.queryAdItemEntity(adItem.getAdId(), adItem.getAdvertId(), key);

                // A new entity gets only the advert id, tag hash and space id; the click time is
                // set below for both new and existing entities.
                if (adItemEntity == null) {
                    adItemEntity = new AdItemEntity();
                    adItemEntity.setAdvertId(adItem.getAdvertId());
                    adItemEntity.setTagMd5(key);
                    adItemEntity.setSpaceId(adspaceId);
                }

                adItemEntity.setClickTime(now);
                AdvertDbUtils.insertOrUpdateAdItemEntity(adItemEntity);

                AdLogger.debug(adspaceId, "update click time: from:" + AdUtils.formatTime(lastClickTime) + ",to:" + AdUtils.formatTime(now));
            }
        }
    }

    /**
     * 更新广告中的view时间
     *
     * @return boolean 是否更新了view时间（数据库中已有view记录且不缓存view次数时为false）
     */
    private boolean updateViewTime(int adspaceId, AdItem adItem, AdOptions adOptions) {
        boolean result;
        String key = AdUtils.computeTagsHash(adOptions);
        AdItemEntity adItemEntity = AdvertDbUtils.queryAdItemEntity(adItem.getAdId(), adItem.getAdvertId(), key);
        // With cacheViewCount true, the view time is always written. With it false, the view time
        // is written only if there is no entity or its stored view time is 0 or below. For
        // example, a stored value of 5000 makes the method skip and return false.
        boolean shouldLoad = (adItem.isCacheViewCount()) || (adItemEntity == null || adItemEntity.getViewTime() <= 0);
        if (shouldLoad) {
            long lastViewTime = adItem.getLastViewTime();
            long now = System.currentTimeMillis();
            adItem.setLastViewTime(now);
            if (adItemEntity == null) {
                adItemEntity = new AdItemEntity();
                adItemEntity.setAdvertId(adItem.getAdvertId());
                adItemEntity.setTagMd5(key);
                adItemEntity.setSpaceId(adspaceId);
            }

            adItemEntity.setViewTime(now);
            AdvertDbUtils.insertOrUpdateAdItemEntity(adItemEntity);

            AdLogger.debug(adspaceId, "update view time: from:" + AdUtils.formatTime(lastViewTime) + ",to:" + AdUtils.formatTime(now));
            result = true;
        } else {
            // 这里将数据库中的viewTimeget出来
            adItem.setLastViewTime(adItemEntity.getViewTime());
            AdLogger.debug(adspaceId, "update view time fail(had View in db):" + adspaceId + ",itemId:" + adItem.getAdvertId());
            result = false;
        }
        return result;
    }

    /**
     * 检查延迟的点击数据(待处理队列)
     */
    private void checkPendingClicks() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is the same monitor used by markViewing, unmarkViewing and click queuing,
                // so viewingKeys cannot change during the scan.
                synchronized (TrackManager.this) {
                    if (clickActions.size() == 0) {
                        return;
                    }
                    Iterator<TrackAction> iterator = clickActions.iterator();
                    TrackAction action;
                    while (iterator.hasNext()) {
                        action = iterator.next();
                        // A held-back action stays queued for the next pass 500 ms later.
                        if (!viewingKeys.contains(action.key)) {
                            AdLogger.debug("Not viewing!! Do click:" + action.key);
                            action.action.run();
                            // Removing through the iterator avoids ConcurrentModificationException
                            // during the scan.
                            iterator.remove();
                        } else {
                            AdLogger.debug("In viewing..not click:" + action.key);
                        }
                    }
                }
                // The re-post happens only after a pass that found queued actions; the empty-queue
                // return above ends the chain.
                checkPendingClicks();
            }
        }, 500);
    }

    /**
     * 标记某个广告正处于view状态中
     */
    private void markViewing(Ad ad, AdItem adItem) {
        synchronized (this) {
            String trackKey = buildTrackKey(ad, adItem);
            viewingKeys.add(trackKey);
            AdLogger.debug("add tracking view：" + trackKey);
        }
    }

    /**
     * 取消标记某个广告正处于view中
     */
    private void unmarkViewing(Ad ad, AdItem adItem) {
        synchronized (this) {
            String trackKey = buildTrackKey(ad, adItem);
            viewingKeys.remove(trackKey);
            AdLogger.debug("remove tracking view：" + trackKey);
        }
    }

    /**
     * For example, unique id u1, ad id 7, advert id 42 and resource id 3 give
     * "=unique:u1=,id:7,adverId:42,resId:3".
     */
    private String buildTrackKey(Ad ad, AdItem adItem) {
        return "=" + "unique:" + adItem.getAdItemUniqueId() + "=,"
                + "id:" + ad.getId() + ","
                + "adverId:" + adItem.getAdvertId() + ","
                + "resId:" + adItem.getResourceId();
    }

    /**
     * 执行离线数据的统计(包括了MC离线数据和OS离线数据)
     * 注意：execute offline data of MC and OS
     */
    public void submitOfflineTracks() {
        // The cleanup runs on the caller's thread before the upload is queued on AdExecutor.
        AdvertDbUtils.deleteIllegalTrackData();

        AdExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                TrackStatistics.submitOfflineData();
            }
        });
    }

    /**
     * 记录点击事件：动作以及定位
     */
    private static class TrackAction {
        /**
         * equals and hashCode use the key alone, but clickActions.add does not check for
         * duplicates, so two clicks with the same key are both queued and both run.
         */
        Runnable action;
        String key;

        TrackAction(String key, Runnable action) {
            this.action = action;
            this.key = key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TrackAction that = (TrackAction) o;
            return key != null ? key.equals(that.key) : that.key == null;
        }

        @Override
        public int hashCode() {
            return key != null ? key.hashCode() : 0;
        }
    }
}
