/*
 * Converts between JSON and objects through one shared default Gson instance. Gson is thread-safe,
 * so callers on different threads can share it. The default settings leave null fields out of the
 * output.
 */
package cn.dorsania.util;

import com.google.gson.Gson;

/**
 * @Title: LjGsonHelper
 * @Description: json与对象互转
 */
public class LjGsonHelper {
    private static final Gson GSON = new Gson();

    public static <T> T jsonToBean(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static String objToGson(Object obj) {
        return GSON.toJson(obj);
    }
}
