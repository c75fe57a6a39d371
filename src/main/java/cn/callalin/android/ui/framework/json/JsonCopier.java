/*
 * Copies an object by writing it to JSON with the shared Gson and reading it back as the given
 * class; null gives null.
 */
package cn.callalin.android.ui.framework.json;

/**
 * 基于Json的深拷贝工具类
 *
 */
public class JsonCopier {

    public static <T> T deepCopy(T source, Class<T> clazz) {
        if (source == null) {
            return null;
        } else {
            String json = GsonProvider.getGson().toJson(source);
            return GsonProvider.getGson().fromJson(json, clazz);
        }
    }

}
