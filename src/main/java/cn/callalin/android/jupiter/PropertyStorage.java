package cn.callalin.android.jupiter;

import java.util.Map;

/**
 * Local store of one namespace's properties.
 */
public interface PropertyStorage {

    Map<String, JupiterProperties.JupiterProperty> load(String namespace);

    void save(String namespace, Map<String, JupiterProperties.JupiterProperty> properties);
}
