/*
 * Entry point for retention tracking: record builds the recorder lazily, reloads the cached groups
 * from remote config when the cache has expired, then passes the event on.
 */
package cn.callalin.android.core.stat.remain;

import android.content.Context;

import cn.callalin.android.core.config.RemoteConfig;

import com.alibaba.fastjson.JSON;

/**
 * 计算残留率统计
 */
public class RemainStats {

    private static RemainRecorder recorder;
    private static RemainCache cache = new RemainCache();
    private static RemoteConfig config = RemoteConfig.getInstance();

    /**
     * Synchronized, so lazy creation, the cache refresh and the shared date formatter are used by
     * one thread at a time.
     */
    public static synchronized void record(Context context, String actId, String actName) {
        if (recorder == null) { // 延迟初始化
            recorder = RemainRecorder.create(context, cache);
        }

        if (cache.isExpired()) {
            String remainConfig = config.getRemainConfig();
            // Groups refresh at most once per hour (3600 * 1000 ms); if parsing yields null, the
            // cache stays expired and every call retries.
            cache.update(3600 * 1000, JSON.parseArray(remainConfig));
        }
        recorder.record(actId, actName);
    }

}
