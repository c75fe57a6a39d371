/*
 * Collects the log entries that share one group id; loadLogGroups fills it and deleteGroup reads
 * it back to rebuild the keys.
 */
package cn.callalin.android.sdk.advert.egglog;

import java.util.ArrayList;
import java.util.List;

public class LogGroup {

    private int groupId;
    private List<LogEntry> entries;

    public LogGroup() {
        // The list is created here and never reassigned, so getEntries never returns null and
        // callers add to it directly.
        this.entries = new ArrayList<>();
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public List<LogEntry> getEntries() {
        return entries;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LogGroup logGroup = (LogGroup) o;

        // Equality and hash use only groupId, so two groups with the same id are equal whatever
        // their entries.
        return groupId == logGroup.groupId;
    }

    @Override
    public int hashCode() {
        return groupId;
    }
}
