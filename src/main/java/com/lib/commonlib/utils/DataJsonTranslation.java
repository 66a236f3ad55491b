/*
 * Serializes any object to a JSON string through one shared Gson instance.
 */
package com.lib.commonlib.utils;

import com.google.gson.Gson;

/**
 * 对象转 JSON
 */
public class DataJsonTranslation {
    private static final Gson gson = new Gson();

    public static String objectToJson(Object object) {
        return gson.toJson(object);
    }
}
