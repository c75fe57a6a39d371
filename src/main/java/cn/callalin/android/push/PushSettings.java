/*
 * Holds the user's push preferences: whether to accept pushes, notification sound, vibration,
 * lights, and a daily accept window. load reads them from SharedPreferences, and
 * PushManager.applySettings uses them to configure the push platform.
 */
package cn.callalin.android.push;

import android.content.SharedPreferences;

public class PushSettings {

    private final SharedPreferences preferences;
    private boolean acceptEnabled = true;

    private boolean soundEnabled = true;
    private boolean vibrateEnabled = true;
    private boolean lightsEnabled = true;

    /**
     * All four stay -1 until load runs; load then defaults the window to 0:00 through 23:59.
     */
    private int startHour = -1;
    private int startMinute = -1;
    private int endHour = -1;
    private int endMinute = -1;

    public PushSettings(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public boolean isAccepted() {
        return acceptEnabled;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    /**
     * Every flag defaults to enabled when its key is missing.
     */
    public void load() {
        acceptEnabled = preferences.getBoolean("__accept", true);
        soundEnabled = preferences.getBoolean("__sound", true);
        vibrateEnabled = preferences.getBoolean("__vibrate", true);
        lightsEnabled = preferences.getBoolean("__lights", true);
        startHour = preferences.getInt("__start_hour", 0);
        startMinute = preferences.getInt("__start_minute", 0);
        endHour = preferences.getInt("__end_hour", 23);
        endMinute = preferences.getInt("__end_minute", 59);
    }

    /**
     * Bit flags: sound is 1, vibrate 2 and lights 4. All enabled gives 7, and vibrate and lights
     * only gives 6.
     */
    public int getStyleFlags() {
        int flags = 0;
        if (soundEnabled)
            ++flags;
        if (vibrateEnabled)
            flags += 2;
        if (lightsEnabled)
            flags += 4;
        return flags;
    }

}
