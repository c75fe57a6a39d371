package cn.solnetro.branch.util;

import com.alibaba.fastjson.JSON;

/**
 * JSON text to and from beans (fastjson).
 */
public class JsonUtil {

    public static String toJson(Object object) {
        return JSON.toJSONString(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
