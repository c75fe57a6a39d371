package cn.callalin.android.account;

import android.content.Context;
import android.content.pm.PackageManager;

import cn.callalin.android.core.config.AppConfig;
import cn.callalin.android.core.utils.StringUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 第三方登录平台
 */
public enum ThirdLoginPlatform {

    QQ(QZone.NAME, "qq-space", "正在使用QQ登录"),
    WECHAT(Wechat.NAME, "weixin", "正在使用微信登录");

    public final String platform;
    public final String thirdPartyValue;
    public final String loginMessage;

    ThirdLoginPlatform(String platform, String thirdPartyValue, String loginMessage) {
        this.platform = platform;
        this.thirdPartyValue = thirdPartyValue;
        this.loginMessage = loginMessage;
    }


    public static ThirdLoginPlatform from(String str) {
        try {
            return valueOf(str);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isWechatEnable() {
        boolean ret = false;
        try {
            Platform weChat = ShareSDK.getPlatform(WECHAT.platform);
            if (weChat != null && !StringUtils.isEmpty(weChat.getDevinfo("AppId")) && !StringUtils.isEmpty(weChat.getDevinfo("AppSecret"))) {
                Class.forName(AppConfig.getPackageName() + ".wxapi.WXEntryActivity");
                ret = true;
            }
        } catch (ClassNotFoundException ignore) {
        }
        return ret;
    }

    public static boolean isWechatInstalled(Context context) {
        boolean ret = false;
        try {
            context.getPackageManager().getApplicationInfo("com.tencent.mm", 0);
            ret = true;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return ret;
    }
}
