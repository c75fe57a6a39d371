// Stand-in for Mob's tools library (not served by Maven Central): reads a raw response body.
package com.mob.tools.network;

import java.io.InputStream;

public interface RawNetworkCallback {
    void onResponse(InputStream body) throws Throwable;
}
