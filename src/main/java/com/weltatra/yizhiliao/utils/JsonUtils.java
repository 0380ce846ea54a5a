/*
 * Serialises and parses through one shared Gson instance, which Gson allows across threads; parse
 * failures are caught and turned into null.
 */
package com.weltatra.yizhiliao.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * JSON through one Gson. Parsing gives null for empty or malformed text.
 */
public class JsonUtils {

    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            // Null input also gives null, because Gson returns null for it.
            return gson.fromJson(json, type);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
