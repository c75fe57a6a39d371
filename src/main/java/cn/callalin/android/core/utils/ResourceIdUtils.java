/*
 * Looks up resource IDs by name and type within the app's package through Resources.getIdentifier.
 * The Resources object and package name are cached in static fields on first use.
 */
package cn.callalin.android.core.utils;

import android.content.res.Resources;

import cn.callalin.android.core.config.AppConfig;

@SuppressWarnings({"UnusedDeclaration"})
public class ResourceIdUtils {

    private static Resources resources;

    private static String packageName;

    public final static int getStringId(String name) {
        return getResourceId(name, "string");
    }

    public final static int getViewId(String name) {
        return getResourceId(name, "id");
    }

    public final static int getLayoutId(String name) {
        return getResourceId(name, "layout");
    }

    public static Resources getResources() {
        if (resources == null) {
            resources = AppConfig.getApplication().getResources();
        }
        return resources;
    }

    private static final String getPackageName() {
        if (packageName == null) {
            packageName = AppConfig.getPackageName();
        }
        return packageName;
    }

    // getIdentifier returns 0 when no resource of that name and type exists, so callers must check
    // for 0. Both branches use the same Resources; the null test only skips the getter call once
    // the field is cached.
    private final static int getResourceId(String name, String resType) {
        return resources != null ? resources.getIdentifier(name, resType, getPackageName()) : getResources().getIdentifier(name, resType, getPackageName());
    }
}
