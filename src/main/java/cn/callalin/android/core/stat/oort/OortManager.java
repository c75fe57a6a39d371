/*
 * Holds one process-wide OortLogger. The first init call whose provider has a non-empty product id
 * creates it, and later init calls return that same logger. getInstance returns it, or null if
 * init has not yet succeeded.
 */
package cn.callalin.android.core.stat.oort;

import cn.callalin.android.core.stat.oort.product.ProductProvider;
import cn.callalin.android.core.utils.StringUtils;

public class OortManager {

    private static OortLogger instance;

    public static synchronized OortLogger init(ProductProvider productProvider) {
        // Once the logger exists, any provider passed later is ignored, so the first provider's
        // product id stays in effect.
        if (instance != null) {
            return instance;
        } else {
            // The id check only runs on first creation, and an empty id leaves instance null, so a
            // later init can still succeed.
            if (StringUtils.isEmpty(productProvider.getProductId())) {
                throw new IllegalArgumentException("profile name should not be null");
            }
            instance = new OortLogger(productProvider);
            return instance;
        }
    }

    public static synchronized OortLogger getInstance() {
        return instance;
    }
}
