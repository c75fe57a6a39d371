/*
 * Buffers page start and finish events in a FIFO queue. On report(), it turns them into timed
 * Track records and posts them on a background task. Each Track carries status 200 if the page
 * reached PAGE_FINISHED before the next start, or 302 if it was left while still loading. Its
 * duration runs to the next PAGE_START, or to report time for the last event. The queue is a plain
 * LinkedList with no locking.
 */
package cn.callalin.android.core.activity.tracker;

import cn.callalin.android.core.activity.tracker.http.TrackStatApi;
import cn.callalin.android.core.activity.tracker.http.model.Track;
import cn.callalin.android.core.api.exception.ApiException;
import cn.callalin.android.core.api.exception.HttpException;
import cn.callalin.android.core.api.exception.InternalException;
import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.LogUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 负责事件队列管理
 */
public class TrackReporter {

    private static final String TAG = TrackReporter.class.getSimpleName();

    private Queue<TrackEntry> eventQueue;

    public TrackReporter() {
        this.eventQueue = new LinkedList<>();
    }

    public void enqueue(TrackEntry entry) {
        LogUtils.info(TAG, String.format("%s: startMs=%s, url=%s.)", entry.getEvent(), entry.getStartMs(), entry.getUrl()));

        // The size is checked before adding, so the queue can reach 1025 entries; after that, new
        // events are dropped with only a debug log.
        if(eventQueue.size() > 1024) {
            LogUtils.debug(TAG, "queue is full.");
            return;
        }

        eventQueue.add(entry);
    }

    public void report() {
        final List<Track> tracks = buildTracks();

        for (Track track : tracks) {
            LogUtils.debug(TAG, track.toString());
        }

        // buildTracks has already polled the queue empty; clearing here keeps report() leaving an
        // empty queue regardless.
        eventQueue.clear();

        AppConfig.runTask(new Runnable() {
            @Override
            public void run() {
                // Only these three failures are caught and logged; the tracks are not re-queued,
                // so a failed post loses them.
                try {
                    new TrackStatApi().postTracks(tracks);
                } catch (InternalException e) {
                    LogUtils.debug(TAG, "report fail.");
                } catch (ApiException e) {
                    LogUtils.debug(TAG, "report fail.");
                } catch (HttpException e) {
                    LogUtils.debug(TAG, "report fail.");
                }
            }
        });

    }

    /**
     * Example: START a at 0, FINISHED a at 500, START b at 800, report at 1000. START b sees pre =
     * FINISHED a and adds Track(a, 200, 300), so the duration is measured from the finish event.
     * The leftover START b becomes Track(b, 302, 200).
     */
    private List<Track> buildTracks() {
        List<Track> tracks = new ArrayList<Track>();

        // poll所有的项，组成一对一对的元素.

        TrackEntry head = eventQueue.poll();
        TrackEntry pre = null;
        while (head != null) {
            Event e = head.getEvent();
            switch (e) {
                case PAGE_START:
                    if (pre != null) {
                        // 耗时计算.
                        long consumed = head.getStartMs() - pre.getStartMs();
                        // A negative duration is only logged, and the track is still added with
                        // that negative value.
                        if (consumed < 0) { // 事件顺序错误
                            LogUtils.warn(TAG, "wrong raw event order. must check code immediately!!!");
                        }
                        // pre为PAGE_STARTED事件，说明在PAGE_STARTED后，没投递PAGE_FINISHED事件，说明未加载完成
                        if (pre.getEvent() == Event.PAGE_START) {
                            tracks.add(new Track(pre, 302, consumed));
                        } else if (pre.getEvent() == Event.PAGE_FINISHED) { // 正常记录
                            tracks.add(new Track(pre, 200, consumed));
                        }
                    }
                    pre = head;
                    break;
                case PAGE_FINISHED:
                    // PAGE_FINISHED事件不处理，只保留最新的事件.
                    if (pre == null) {
                        LogUtils.warn(TAG, "PAGE_FINISHED should always has a PAGE_START before it.");
                    } else {
                        LogUtils.info(TAG, "pre " + pre.getEvent() + " head " + head.getEvent());
                    }
                    pre = head;
                    break;
            }

            // poll next.
            head = eventQueue.poll();
        }

        // 处理最后一个事件
        if (pre != null) {
            if (pre.getEvent() == Event.PAGE_FINISHED) {
                long consumed = System.currentTimeMillis() - pre.getStartMs();
                tracks.add(new Track(pre, 200, consumed));
            } else if (pre.getEvent() == Event.PAGE_START) {
                long consumed = System.currentTimeMillis() - pre.getStartMs();
                tracks.add(new Track(pre, 302, consumed));
            }
        }

        return tracks;
    }

}
