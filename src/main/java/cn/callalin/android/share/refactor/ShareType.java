package cn.callalin.android.share.refactor;

import cn.sharesdk.framework.Platform;

/**
 * 分享类型，type 为 ShareSDK Platform.ShareParams#setShareType 的取值。
 * Params 按序号打包，常量顺序不能改。
 */
public enum ShareType {
    SHARE_TEXT(Platform.SHARE_TEXT),
    SHARE_IMAGE(Platform.SHARE_IMAGE),
    SHARE_WEBPAGE(Platform.SHARE_WEBPAGE),
    SHARE_MUSIC(Platform.SHARE_MUSIC),
    SHARE_VIDEO(Platform.SHARE_VIDEO),
    SHARE_APPS(Platform.SHARE_APPS);

    private final int type;

    ShareType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * 未知的类型按网页分享处理。
     */
    public static ShareType parseType(int type) {
        for (ShareType shareType : values()) {
            if (shareType.type == type) {
                return shareType;
            }
        }
        return SHARE_WEBPAGE;
    }
}
