package cn.callalin.android.core.activity.share;

import cn.callalin.android.framework.core.R;

/**
 * 网页分享面板里的渠道（图标与名称）；ShareDialog 把它换成分享模块的渠道
 */
public enum ShareChannel {
    WEIXIN_FRIEND(R.drawable.core__share_channel_weixin, "微信好友"),
    WEIXIN_MOMENT(R.drawable.core__share_channel_moment, "朋友圈"),
    QQ(R.drawable.core__share_channel_qq, "QQ好友"),
    Q_ZONE(R.drawable.core__share_channel_qzone, "QQ空间"),
    SINA(R.drawable.core__share_channel_sina, "新浪微博");

    public final int drawableRes;
    public final String title;

    ShareChannel(int drawableRes, String title) {
        this.drawableRes = drawableRes;
        this.title = title;
    }
}
