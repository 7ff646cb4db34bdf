/*
 * Wraps one shared Gson instance for JSON conversion and turns empty input or parse failures into
 * null instead of exceptions.
 */
package com.melladex.puzzle.utils;

import android.text.TextUtils;

import com.google.gson.Gson;

public class GsonUtils {

    private static final Gson gson = new Gson();

    /**
     * 空串或无法解析时返回 null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }
}
