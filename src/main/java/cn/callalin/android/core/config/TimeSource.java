/*
 * Supplies the program's base time in milliseconds; SystemTimeSource returns the wall clock
 * through one shared instance.
 */
package cn.callalin.android.core.config;

/**
 * 提供程序的基准时间
 */
public interface TimeSource {
    long getTime();

    class SystemTimeSource implements TimeSource {
        public final static SystemTimeSource INSTANCE = new SystemTimeSource();
        private SystemTimeSource() {
        }
        
        @Override
        public long getTime() {
            return System.currentTimeMillis();
        }
    }
}
