// Stand-in for the Baidu Map SDK (not served by Maven Central): what to draw on a map; BaiduMap
// turns options into an Overlay.
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class OverlayOptions {

    int zIndex;
    boolean visible = true;
    Bundle extraInfo;

    abstract Overlay createOverlay();
}
