// Stand-in for the Baidu Mob Stat SDK's companion module (not served by Maven Central): Erised.init
// remembers the application and the device id it was started with.
package com.baidu.bottom.erised;

import android.content.Context;

public class Erised {

    private static volatile Context appContext;
    private static volatile String deviceId;

    public static void init(Context context, String id) {
        appContext = context == null ? null : context.getApplicationContext();
        deviceId = id;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    public static String getDeviceId() {
        return deviceId;
    }
}
