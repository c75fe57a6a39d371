// Stand-in for ShareSDK (Mob, not served by Maven Central): the SinaWeibo platform; see Platform for what
// its actions do.
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    @Override
    public String getName() {
        return NAME;
    }
}
