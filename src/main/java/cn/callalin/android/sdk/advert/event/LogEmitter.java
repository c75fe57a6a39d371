package cn.callalin.android.sdk.advert.event;

import cn.callalin.android.sdk.advert.bean.Ad;
import cn.callalin.android.sdk.advert.bean.AdItem;
import cn.callalin.android.sdk.advert.event.target.EventLog;
import cn.callalin.android.sdk.advert.util.AdLogger;

/**
 * Puts log events on the shared bus and into the SDK log.
 */
public class LogEmitter {

    public static void fire(EventLog eventLog) {
        if (eventLog == null) {
            return;
        }
        AdLogger.logError("[" + (eventLog.getSender() == null ? "-" : eventLog.getSender().getClass().getSimpleName()) + "]"
                + eventLog.getMessage());
        EventBusFactory.getBus().fireEvent(eventLog);
    }

    public static void fire(Object sender, Ad ad, AdItem item, String message, Throwable error) {
        String prefix = (ad == null ? "" : "ad " + ad.getId()) + (item == null ? "" : ",item " + item.getAdvertId()) + ":";
        fire(new EventLog(sender, prefix + message + (error == null ? "" : "(" + error + ")"), error));
    }
}
