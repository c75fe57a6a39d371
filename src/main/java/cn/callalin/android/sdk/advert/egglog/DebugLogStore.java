/*
 * Persists debug log text and debug switches in two private SharedPreferences files and reads the
 * logs back grouped by group id. appendLog files text under a key built from the group id, an
 * optional slot and the current hour. loadLogGroups splits those keys back apart, and deleteGroup
 * rebuilds them from the parsed entries to remove them, so all three depend on the same key layout
 * and the one shared time format. The trace flag lives only in memory and resets with the process,
 * while the debug, time-log and domain settings survive restarts.
 */
package cn.callalin.android.sdk.advert.egglog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DebugLogStore {
    /**
     * Created eagerly when the class loads, so the constructor reads AppConfig.getApplication() on
     * the first use of this class.
     */
    private static DebugLogStore instance = new DebugLogStore();

    private boolean traceEnabled = false;

    private final SharedPreferences logPrefs;
    private final SharedPreferences flagPrefs;
    /**
     * Hour-level pattern: every appendLog call for the same group and slot within one clock hour
     * lands on the same key and is concatenated. The pattern holds no underscore, which keeps the
     * key split in loadLogGroups at two or three parts.
     */
    private final SimpleDateFormat timeFormat;

    private DebugLogStore() {
        logPrefs = AppConfig.getApplication().getSharedPreferences("__debug_log__", Context.MODE_PRIVATE);
        flagPrefs = AppConfig.getApplication().getSharedPreferences("__debug_flag__", Context.MODE_PRIVATE);
        timeFormat = new SimpleDateFormat("yy-MM-dd:HH", Locale.getDefault());
    }

    public static DebugLogStore getInstance() {
        return instance;
    }

    public boolean isTraceEnabled() {
        return traceEnabled;
    }

    public void setTraceEnabled(boolean traceEnabled) {
        this.traceEnabled = traceEnabled;
    }

    public boolean isDebugEnabled() {
        return flagPrefs.getBoolean("_dbe_", false);
    }

    public void setDebugEnabled(boolean enabled) {
        flagPrefs.edit().putBoolean("_dbe_", enabled).apply();
    }

    public void setTimeLogEnabled(boolean enabled) {
        flagPrefs.edit().putBoolean("_time_log_enable_", enabled).apply();
    }

    public boolean isTimeLogEnabled() {
        return flagPrefs.getBoolean("_time_log_enable_", false);
    }

    public void setDebugDomain(String debugDomain) {
        flagPrefs.edit().putString("__debug_domain__", debugDomain).apply();
    }

    public String getDebugDomain() {
        // The stored domain is exposed only in debug builds; elsewhere callers get null even if
        // setDebugDomain wrote one.
        if (AppConfig.isDebug()) {
            return flagPrefs.getString("__debug_domain__", null);
        }

        return null;
    }

    public void clearLogs() {
        logPrefs.edit().clear().apply();
    }

    public void appendLog(int groupId, int slot, String logText) {
        // Text that StringUtils.isEmpty rejects writes nothing and creates no key.
        if (!StringUtils.isEmpty(logText)) {
            String logKey = buildLogKey(groupId, slot, new Date());

            String currentLogs = logPrefs.getString(logKey, "");
            // Each append adds a CRLF and a "[groupId,slot]" tag, so group 7, slot 2, text "load"
            // adds "\r\n[7,2]load" to whatever the key already held.
            String newLogs = currentLogs + "\r\n[" + groupId + "," + slot + "]" + logText;

            logPrefs.edit().putString(logKey, newLogs).apply();
        }
    }

    @NonNull
    private String buildLogKey(int groupId, int slot, Date time) {
        String timeStr = timeFormat.format(time);
        // Slots of zero or below are left out of the key, giving two underscore-separated parts
        // instead of three; loadLogGroups reads such keys back with slot 0, and rebuilding with
        // slot 0 yields the same two-part key.
        if (slot > 0) {
            return groupId + "_" + slot + "_" + timeStr;
        }

        return groupId + "_" + timeStr;
    }

    List<LogGroup> loadLogGroups() {
        // key : groupId_slot_time
        Map<String, ?> logs = logPrefs.getAll();
        // 接下来，进行分组
        List<LogGroup> logGroups = new ArrayList<>();

        Set<String> allKeys = logs.keySet();
        // Group and entry order follows the map's iteration order, which SharedPreferences does
        // not fix.
        for (String key : allKeys) {
            String[] parts = key.split("_");

            int groupId = 0;
            int slot = 0;
            Date time = null;

            // Three parts are read as groupId_slot_time and any other count as groupId_time; a key
            // not built by buildLogKey can make parseInt throw.
            if (parts.length == 3) {
                groupId = Integer.parseInt(parts[0]);
                slot = Integer.parseInt(parts[1]);
                try {
                    // Parsing the hour string gives the start of that hour, which formats back to
                    // the same string, so deleteGroup can rebuild the exact key.
                    time = timeFormat.parse(parts[2]);
                } catch (ParseException e) {
                    e.printStackTrace();
                    time = new Date();
                }
            } else {
                groupId = Integer.parseInt(parts[0]);
                try {
                    time = timeFormat.parse(parts[1]);
                } catch (ParseException e) {
                    e.printStackTrace();
                    time = new Date();
                }
            }

            // The value is cast to String; within this class only appendLog writes to these
            // preferences, and it stores strings.
            String log = (String) logs.get(key);

            LogEntry logEntry = new LogEntry();
            logEntry.setSlot(slot);
            logEntry.setContent(log);
            logEntry.setTime(time);

            LogGroup expectedGroup = null;
            // A linear search by id merges keys of the same group from different slots and hours
            // into one LogGroup.
            for (LogGroup logGroup : logGroups) {
                if (logGroup.getGroupId() == groupId) {
                    expectedGroup = logGroup;
                    break;
                }
            }

            if (expectedGroup == null) {
                LogGroup logGroup = new LogGroup();
                logGroup.setGroupId(groupId);
                logGroup.getEntries().add(logEntry);

                logGroups.add(logGroup);
            } else {
                expectedGroup.getEntries().add(logEntry);
            }
        }

        return logGroups;
    }

    void showLogDialog() {
        // Does nothing without a current activity; EggLogDialog is a framework DialogFragment,
        // hence the activity's non-support fragment manager.
        Activity activity = AppConfig.getActivity();
        if (activity != null) {
            EggLogDialog dialog = new EggLogDialog();
            dialog.show(activity.getFragmentManager(), "logDialog");
        }
    }

    void deleteGroup(LogGroup group) {
        if (group != null) {
            List<LogEntry> entries = group.getEntries();
            for (LogEntry entry : entries) {
                // Each entry's key is recomputed from the group id, slot and parsed time rather
                // than kept, and each removal gets its own apply.
                String logKey = buildLogKey(group.getGroupId(), entry.getSlot(), entry.getTime());
                logPrefs.edit().remove(logKey).apply();
            }
        }
    }

    /**
     * Shared with EggLogHolder so displayed times use the same hour pattern as the keys.
     */
    SimpleDateFormat getTimeFormat() {
        return timeFormat;
    }
}
