package cn.callalin.android.core.activity.tracker;

/**
 * 网页加载的事件，TrackReporter 据此计算每个页面的停留时长
 */
public enum Event {
    PAGE_START,
    PAGE_FINISHED
}
