// Stand-in for ShareSDK (Mob, not served by Maven Central): the QQ platform; see Platform for what
// its actions do.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    @Override
    public String getName() {
        return NAME;
    }
}
