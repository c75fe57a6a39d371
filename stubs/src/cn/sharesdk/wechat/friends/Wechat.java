// Stand-in for ShareSDK (Mob, not served by Maven Central): the Wechat platform; see Platform for what
// its actions do.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
