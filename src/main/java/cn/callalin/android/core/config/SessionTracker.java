package cn.callalin.android.core.config;

/**
 * 一次使用会话的起止时间（毫秒）
 */
public class SessionTracker {

    private long startTime;
    private long endTime;

    public void start() {
        startTime = System.currentTimeMillis();
        endTime = 0;
    }

    public void end() {
        endTime = System.currentTimeMillis();
    }

    public long getDuration() {
        return (endTime > 0 ? endTime : System.currentTimeMillis()) - startTime;
    }
}
