/*
 * Returns the product ID read from the app's string resource named "product", looked up by name on
 * each call.
 */
package cn.callalin.android.core.stat.oort.product;

import cn.callalin.android.core.utils.ResourceIdUtils;
import cn.callalin.android.core.utils.StringUtils;

public abstract class AbstractProductProvider implements ProductProvider {

    @Override
    public String getProductId() {
        return StringUtils.getStringResource(ResourceIdUtils.getStringId("product"));
    }
}
