package cn.solnetro.branch;

import android.os.Looper;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The wait every test uses: the app's background tasks and the stand-in server answer on other
 * threads, so the main looper runs until what the test waits for is there, up to 10 s.
 */
public final class MainLooperWaits {

    private MainLooperWaits() {
    }

    /** Runs the main looper until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitForValue(() -> Boolean.TRUE.equals(condition.call()) ? Boolean.TRUE : null);
    }

    /** Runs the main looper until the check gives a value, and returns it. */
    public static <T> T waitForValue(Callable<T> check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = check.call();
            if (value != null) {
                return value;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
