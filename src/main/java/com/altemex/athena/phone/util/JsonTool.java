/*
 * Wraps one shared Gson instance. toJson writes any object, and the two fromJson methods read
 * either text or an already parsed tree, returning null instead of throwing on bad input.
 */
package com.altemex.athena.phone.util;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson in one place.
 */
public class JsonTool {
    /**
     * A single Gson can be shared, since Gson instances are thread-safe.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Null for null or malformed text.
     */
    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T fromJson(JsonElement json, Class<T> type) {
        // A missing or JSON-null element yields null without calling Gson.
        if (json == null || json.isJsonNull()) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (JsonParseException e) {
            // A tree that does not fit the target type also gives null.
            return null;
        }
    }
}
