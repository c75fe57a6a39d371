package cn.callalin.android.message.api.data;

import java.util.List;

/**
 * Answer of /api/open/message/receive.htm: the message groups since the cursor sent, the
 * next cursor, and how many seconds to wait before asking again.
 */
public class MessageRootData implements java.io.Serializable {
    private List<MessageGroupData> itemList;
    private String cursor;
    private int sleepTime;

    public List<MessageGroupData> getItemList() {
        return itemList;
    }

    public void setItemList(List<MessageGroupData> itemList) {
        this.itemList = itemList;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

}
