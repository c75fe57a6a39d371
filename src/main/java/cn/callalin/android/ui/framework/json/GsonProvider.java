/*
 * Holds one Gson instance, built once at class load and shared by callers such as JsonCopier.
 */
package cn.callalin.android.ui.framework.json;

import com.google.gson.Gson;

/**
 * Gson提供类
 *
 */
public class GsonProvider {

    private static final Gson gson;

    static {
        gson = new Gson();
    }

    public static Gson getGson() {
        return gson;
    }

}
