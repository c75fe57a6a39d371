// Stand-in for the Baidu Mob Stat SDK (not served by Maven Central): when collected logs are sent.
package com.baidu.mobstat;

public enum SendStrategyEnum {
    APP_START,
    ONCE_A_DAY,
    SET_TIME_INTERVAL
}
