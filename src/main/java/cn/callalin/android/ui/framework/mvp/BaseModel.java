package cn.callalin.android.ui.framework.mvp;

import java.io.Serializable;

/**
 * Marker for the data beans the UI binds. The beans travel in Bundles and Intents, so they are
 * Serializable.
 */
public interface BaseModel extends Serializable {
}
