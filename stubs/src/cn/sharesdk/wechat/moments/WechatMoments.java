// Stand-in for ShareSDK (Mob, not served by Maven Central): the WechatMoments platform; see Platform for what
// its actions do.
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    @Override
    public String getName() {
        return NAME;
    }
}
