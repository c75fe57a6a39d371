/*
 * Public entry point for event logging that wraps a logger client built from a product provider
 * and passes every tracked event straight to it. A short overload covers events that carry no
 * properties and no duration.
 */
package cn.callalin.android.core.stat.oort;

import cn.callalin.android.core.stat.oort.product.ProductProvider;

import java.util.Map;

public class OortLogger {

    private final cn.callalin.android.core.stat.oort.logger.OortLogger client;

    /**
     * Package-private, so outside this package instances come from OortManager, which keeps one
     * shared logger.
     */
    OortLogger(ProductProvider productProvider) {
        client = new cn.callalin.android.core.stat.oort.logger.OortLogger(productProvider);
    }

    public void track(String category, String event) {
        // Events without extras are forwarded with null properties and a zero duration.
        track(category, event, null, 0L);
    }

    public void track(String category, String event, Map<String, Object> properties, long duration) {
        client.logEvent(category, event, properties, duration);
    }

}
