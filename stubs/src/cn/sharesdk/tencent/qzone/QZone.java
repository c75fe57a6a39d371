// Stand-in for ShareSDK (Mob, not served by Maven Central): the QZone platform; see Platform for what
// its actions do.
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

public class QZone extends Platform {

    public static final String NAME = "QZone";

    @Override
    public String getName() {
        return NAME;
    }
}
