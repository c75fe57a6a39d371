/*
 * Lists the share targets, each paired with a fixed channel string. parseByChannel maps a string
 * back to its constant, ignoring case, and returns null when nothing matches, including for a null
 * argument. ShareManager.Params writes these ordinals into parcels, so reordering the constants
 * changes what earlier parcels decode to.
 */
package cn.callalin.android.share.refactor;

/**
 * 分享渠道
 */
public enum ShareChannel {
    WEIXIN("weixin_friend"),
    WEIXIN_MOMENT("weixin_moment"),
    SINA("sina"),
    QQ("qq"),
    QQ_ZONE("q_zone");

    private String channel;

    ShareChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelString() {
        return channel;
    }

    public static ShareChannel parseByChannel(String channel) {
        for (ShareChannel shareChannel : values()) {
            if (shareChannel.getChannelString().equalsIgnoreCase(channel)) {
                return shareChannel;
            }
        }
        return null;
    }
}
