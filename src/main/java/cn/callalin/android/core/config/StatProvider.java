/*
 * Names a page and its extra properties for the page start and end statistics events.
 */
package cn.callalin.android.core.config;

import java.util.Map;

public interface StatProvider {
    String getStatName();

    Map<String, Object> getProperties();
}
