/*
 * Static pass-throughs that hand each call and its arguments to the matching static method on
 * Riddle and return its result.
 */
package cn.callalin.android.core.jni;

public class RiddleBridge {

    public static void clearFaster(int what, Object arg) {
        Riddle.nativeFasterClear(what, arg);
    }

    public static boolean isAdExpired(Object target, String key) {
        return Riddle.isAdExpired(target, key);
    }
}
