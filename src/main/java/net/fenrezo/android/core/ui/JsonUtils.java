/*
 * Wraps one shared Gson instance to write JSON and to read it into an object, a list of a given
 * element class, or an ordered map of a type the caller gives. Each reader logs any parse failure
 * and returns null instead of throwing.
 */
package net.fenrezo.android.core.ui;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * JSON 工具，基于 Gson
 */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            Logger2.verboseThrowable(e);
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        try {
            // Builds List<clazz> at run time, so the elements come out as clazz rather than Gson's
            // default maps.
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (Exception e) {
            Logger2.verboseThrowable(e);
            return null;
        }
    }

    public static <K, V> LinkedHashMap<K, V> parseOrderedMap(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            Logger2.verboseThrowable(e);
            return null;
        }
    }
}
