package cn.callalin.android.message.view;

/**
 * What the message badge shows: a number (unread messages of the signed-in user), a dot (only
 * messages for everyone are unread) or nothing.
 */
public class MessageUnreadInfo {
    public enum ShowStyle {
        Digital, Dot, NONE
    }

    private ShowStyle showStyle = ShowStyle.NONE;
    private int showCount;
    private int totalCount;

    public ShowStyle getShowStyle() {
        return showStyle;
    }

    public void setShowStyle(ShowStyle showStyle) {
        this.showStyle = showStyle;
    }

    public int getShowCount() {
        return showCount;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }
}
