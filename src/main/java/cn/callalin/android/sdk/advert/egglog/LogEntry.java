/*
 * Holds one parsed log key and its value: the slot (0 for keys without one), the hour read from
 * the key and the concatenated text stored under it.
 */
package cn.callalin.android.sdk.advert.egglog;

import java.util.Date;

public class LogEntry {

    private int slot;
    private Date time;
    private String content;

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }

    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
