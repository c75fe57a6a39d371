// Stand-in for the Baidu Location SDK (not served by Maven Central): receives the fixes a
// LocationClient delivers.
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
