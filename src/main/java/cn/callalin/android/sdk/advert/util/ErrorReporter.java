/*
 * Wraps an error and its optional sender in an EventLog and fires it through LogEmitter.
 */
package cn.callalin.android.sdk.advert.util;

import cn.callalin.android.sdk.advert.event.LogEmitter;
import cn.callalin.android.sdk.advert.event.target.EventLog;

public class ErrorReporter {

    public static void reportError(Object sender, RuntimeException error) {
        LogEmitter.fire(new EventLog(sender, error));
    }
}
